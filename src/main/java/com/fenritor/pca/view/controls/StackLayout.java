/*
 * Keeps a stack of screens as the children of a ViewAnimator, with the last child as the visible
 * top. addView pushes a view with a forward slide, and pop removes the top with a backward slide
 * but never removes the bottom view. Around each change, hideTopView and restoreTopView move the
 * message target (topHandler) and tell chat, profile and thread views whether they are current.
 * They also call notifyHide or notifyRestored on StackItem views and rebuild the shared activity
 * header through updateRootView. While the top is a chat in dialog mode, only help views may be
 * pushed.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.ads.Ads;
import com.fenritor.pca.utils.Animator;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.HelpContentView;
import com.fenritor.pca.view.HelpItemView;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.NotificationView;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

public class StackLayout extends ViewAnimator implements PCHandler {

    public StackLayout(Context context) {
        super(context);
        
        // The stack fills its parent frame in both directions.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }    
    
    /**
     * Deactivates the current top child before the stack changes: it stops forwarding messages to
     * it when it is a handler, marks it not current and calls notifyHide on a StackItem. Returns
     * that child, or null when the stack is empty.
     */
    private View hideTopView() {
        MainActivity.hideKeyboard();
        View result = null;
        int childCount = getChildCount();
        if (childCount > 0) {
            result = getChildAt(childCount - 1);
        	if(result instanceof PCHandler) {
        		topHandler = null;
        	}
        	notifySetCurrent(result, false);
        	if(result instanceof StackItem){
        		((StackItem)result).notifyHide();
        	}
        }
        return result;
    }
    
    /**
     * Does the reverse of hideTopView once the stack has changed: the new top becomes the message
     * target when it is a PCHandler, the header is rebuilt for it and it is marked current. On an
     * empty stack the else branch calls top(), which yields null, and the header is left alone.
     */
    private View restoreTopView(){
    	MainActivity.hideKeyboard();
    	View result = null;
        int childCount = getChildCount();
        if (childCount > 0) {
            result = getChildAt(childCount - 1);
        	if(result instanceof PCHandler) {
        		topHandler = (PCHandler)result;
        	}

        	updateRootView(result);            
        	notifySetCurrent(result, true);
        } else {    	
            result = top();
        }
        return result;
    }
    
    
    
    /**
     * Rebuilds the activity-wide header for the given view: option button, title or logo, the
     * right and left custom slots, and the back button's image and listeners. Most visibility and
     * content changes are made only when the new value differs from the current one, so repeated
     * calls for the same view leave those widgets as they are.
     */
    protected void updateRootView(View lastView) {
		View hv = MainActivity.getInstance().findViewById(R.id.header);
    	final ViewGroup rl = (ViewGroup)hv.findViewById(R.id.right_layout);
    	final ViewGroup ll = (ViewGroup)hv.findViewById(R.id.left_layout);
    	TextView vTitle = (TextView) hv.findViewById(R.id.text);
    	ImageView btnOption = (ImageView) hv.findViewById(R.id.btn_option);
    	
    	// This first choice can be overridden below: the HeaderOption branch makes the button
    	// visible when no notification supplies a right view, and the other branch sets it to
    	// GONE.
    	if(lastView instanceof SceneFinderView) {
    		btnOption.setVisibility(View.INVISIBLE);
    	}else {    		
    		btnOption.setVisibility(View.VISIBLE);
    	}
		
    	// The old title is kept so that setText runs only when the title really changes.
    	String otitle = null;
    	if(vTitle.getText() != null)
    		otitle = vTitle.getText().toString();
   	
    	

    	updateTopAdViewVisibility(lastView);    		
    	
    	
		if (lastView instanceof StackItem) {
			updateTopRip(lastView);
			String title = ((StackItem)lastView).getTitle();
			// The comparison is null-safe: old "Chat" and new "Chat" skip setText, null and null
			// skip it, and old "Chat" with new null calls setText(null).
			if((otitle == null && title != null) || (otitle != null && !otitle.equals(title))) {
				vTitle.setText(title);
			}
			
			// A non-empty title shows the text and hides the logo. A null or "" title shows the
			// logo instead, and views that are not StackItem show neither.
			if(title != null && !("".equals(title))) {
				hv.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
				vTitle.setVisibility(View.VISIBLE);
			}else {
				hv.findViewById(R.id.logo).setVisibility(View.VISIBLE);
				vTitle.setVisibility(View.INVISIBLE);
			}
		} else {
			hv.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
			vTitle.setVisibility(View.INVISIBLE);
		}
		
		
		
		if(lastView instanceof HeaderOption) {
			View[] views = null;
			// A notification's right view takes the place of the view's own right content
			NotificationView not = MainActivity.getInstance().topNotification();
			if(not != null){
				View v = not.getRightView();
				if(v != null)
					views = new View[]{ v };
			}
			
			// With no notification view, the option button takes the top view's listener and
			// drawable, and the view's right custom content fills the slot. Otherwise the button
			// image is cleared and the notification view is used.
			if (views == null) {
				if(btnOption.getVisibility() != View.VISIBLE) btnOption.setVisibility(View.VISIBLE);
			    btnOption.setOnClickListener(((HeaderOption)lastView).getRightButtonClickListener());
			    Drawable rDravable = ((HeaderOption)lastView).getRightButtonDrawable();
			    if(btnOption.getDrawable() != rDravable) btnOption.setImageDrawable(rDravable);
				views = ((HeaderOption)lastView).getRightCustomContent();
			} else {
				btnOption.setImageDrawable(null);
			} 
			
			
			if (views == null || views.length == 0 ) {
				if (rl.getVisibility() != View.INVISIBLE) rl.setVisibility(View.INVISIBLE);
			} else {
				if (rl.getVisibility() != View.VISIBLE) rl.setVisibility(View.VISIBLE);
			}
			
			
			// The slot's children are rebuilt only when the count or the identity of any element
			// differs. The same two views in the same order are kept, while an equal-length array
			// with one different element clears the slot and re-adds every view with wrap-content
			// width and fill-parent height.
			boolean replaceViews = false;
			if (views != null){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				if (rl.getChildCount() != views.length) {
					replaceViews = true;
				} else {
					for (int i = 0; i < views.length; ++i) {
						if (views[i] != rl.getChildAt(i))
							replaceViews = true;
					}
				}

				if (replaceViews) {
					rl.removeAllViews();
					 
					int length = views.length;
					for (int i = 0; i < length; ++i) {
						View view = views[i];				
						view.setLayoutParams(lp);																							
						rl.addView(view);
					}					
				}
			} else if (rl.getChildCount() > 0)
				rl.removeAllViews();
			
			// The left slot follows the same rules as the right one, but has no notification
			// override.
			views = ((HeaderOption)lastView).getLeftCustomContent();
			
			if (views == null || views.length == 0 ) {
				if (ll.getVisibility() != View.INVISIBLE) ll.setVisibility(View.INVISIBLE);
			} else {
				if (ll.getVisibility() != View.VISIBLE) ll.setVisibility(View.VISIBLE);
			}
						
			
			replaceViews = false;
			if (views != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				if (ll.getChildCount() != views.length) {
					replaceViews = true;
				} else {
					for (int i = 0; i < views.length; ++i) {
						if (views[i] != ll.getChildAt(i))
							replaceViews = true;
					}
				}

				if (replaceViews) {
					ll.removeAllViews();
					 
					int length = views.length;
					for (int i = 0; i < length; ++i) {
						View view = views[i];				
						view.setLayoutParams(lp);																							
						ll.addView(view);
					}					
				}
			} else if (ll.getChildCount() > 0)
				ll.removeAllViews();	
		} else {
			if(rl.getVisibility() != View.INVISIBLE) rl.setVisibility(View.INVISIBLE);
			if(ll.getVisibility() != View.INVISIBLE) ll.setVisibility(View.INVISIBLE);
			if(btnOption.getVisibility() != View.GONE) btnOption.setVisibility(View.GONE);
		}
		
		// A drawable supplied by the view wins. Otherwise the image depends on stack depth: three
		// or more children get the back drawable, two get home, and one or none get logout.
		if (lastView instanceof HeaderOption && ((HeaderOption)lastView).getLeftButtonDrawable() != null) {
			((ImageView)hv.findViewById(R.id.btn_back)).setImageDrawable(((HeaderOption)lastView).getLeftButtonDrawable());
        } else {
			if(getChildCount()>2){
				((ImageView)hv.findViewById(R.id.btn_back)).setImageResource(R.drawable.back);
			}else if(getChildCount()>1){
				((ImageView)hv.findViewById(R.id.btn_back)).setImageResource(R.drawable.home);
			}else{
				((ImageView)hv.findViewById(R.id.btn_back)).setImageResource(R.drawable.logout);
			}
        }
			
		// By default a click goes back one level through TabNavigator.back(true), which leaves a
		// dialog chat instead of popping when one is on top.
		if (lastView instanceof HeaderOption && ((HeaderOption)lastView).getLeftButtonClickListener() != null) {
			hv.findViewById(R.id.btn_back).setOnClickListener(((HeaderOption)lastView).getLeftButtonClickListener());
        } else {
        	hv.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TabNavigator.back(true);
				}
			});
        }
		
		
		// By default a long click jumps back to home, and returning true consumes the event.
		if (lastView instanceof HeaderOption && ((HeaderOption)lastView).getLeftButtonLongClickListener() != null) {
			hv.findViewById(R.id.btn_back).setOnLongClickListener(((HeaderOption)lastView).getLeftButtonLongClickListener());
        } else {
        	hv.findViewById(R.id.btn_back).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {					
					MainActivity.hideKeyboard();
					TabNavigator.backToHome(true);
					return true;
				}
			});
        }
		
	}
	
    /**
     * The decision about top ad visibility is delegated to the Ads singleton.
     */
    private void updateTopAdViewVisibility(View lastView) {
		Ads.getInstance().topAdViewVisibility();
	} 
    
    /**
     * Returns GONE for the scene finder and VISIBLE for every other view; updateTopRip uses it to
     * decide whether the rip may show.
     */
    private int topAdViewVisibility(View lastView) {
	    	if(lastView instanceof SceneFinderView)	{
	    		return View.GONE;
	    	} else {
	    		return View.VISIBLE;
	    	} 
    }
    
    /**
     * Called only for StackItem views, which the cast in topRipVisibility requires. Because the ad
     * counts as visible for every view except the scene finder, the rip ends up GONE for every
     * other view and takes the StackItem's own value only for the scene finder.
     */
    private void updateTopRip(View lastView) {
    	View topRip = MainActivity.getInstance().findViewById(R.id.top_rip);
    	int topRipVisibility = topRipVisibility(lastView);
    	int topAdVisibility = topAdViewVisibility(lastView);
    	// The top rip is hidden whenever the top ad is shown
    	if(topAdVisibility == View.VISIBLE) 
    		topRipVisibility = View.GONE;
    	topRip.setVisibility(topRipVisibility);
	} 
    
    private int topRipVisibility(View lastView) {
    	return ((StackItem)lastView).getTopRipVisibility();    	
    }
    
    /**
     * Never removes the bottom view. With one or no children it returns null, which TabNavigator
     * treats as nothing left to go back to.
     */
    public View pop(boolean animate) {
    	if (getChildCount() <= 1)
    		return null;
    	
    	return popView(animate);    	
    }
    
    /**
     * The order is: deactivate the old top, choose backward animations, showPrevious to display
     * the child below, then remove the old top and activate the new one. Returns the removed view.
     */
    private View popView(boolean animate) {
        int childCount = getChildCount();
        View result = null;
        if (childCount > 1) {
        	result = getChildAt(childCount - 1);       	        	        
        	hideTopView();
        	notifySetCurrent(result, false);
        	
            if (animate) {
                setInAnimation(Animator.SLIDE_IN_PREVIOUS);
                setOutAnimation(Animator.SLIDE_OUT_PREVIOUS);
            } else {
                setInAnimation(null);
                setOutAnimation(null);
            }
            
            showPrevious();
            removeView(result);            
            View subView = restoreTopView();
            if(subView instanceof StackItem){
        		((StackItem)subView).notifyRestored();
        	}
        }
        return result;
    }

    /**
     * Pushes a view. Unless the child is a help view, the push is refused with a toast while a
     * dialog chat is on top.
     */
    @Override
    public void addView(View child) {
    	if (isDialog() && !isHelp(child)){
    		PCDialogs.toast(top().getContext(), top().getContext().getResources().getString(R.string.leave_dialog_first));
    		return;
    	}
        View lastView = hideTopView();
       
    	super.addView(child);
        

        // Only the first view appears without animation; any later view slides in. showNext moves
        // the display from the old last child to the new one.
        if (getChildCount() > 1) {
            setInAnimation(Animator.SLIDE_IN_NEXT);
            setOutAnimation(Animator.SLIDE_OUT_NEXT);
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        showNext();
        // A new chat replaces the previous chat instead of stacking on it
        if(lastView != null && lastView instanceof ChatView){
        	if(child instanceof ChatView){
            	removeView(lastView);
            }
        }
        
        // This runs after the chat replacement so that the header's back button is chosen from the
        // final child count.
        restoreTopView();
        
    }
    
    
    /**
     * The views that may still be pushed while a dialog chat is on top.
     */
    private boolean isHelp(View view) {
    	return view instanceof HelpContentView ||
    		   view instanceof HelpItemView ||
    		   view instanceof HelpView;
	}

	/**
	 * Refreshes the header for the current top; it does nothing on an empty stack.
	 */
	public void updateRootView(){
    	int childCount = getChildCount();
        if (childCount > 0) { 
        	View lastView = getChildAt(childCount - 1);
        	updateRootView(lastView);
    	}
    }
	
	/**
	 * Set by restoreTopView and cleared by hideTopView. handleMessage forwards to it and drops the
	 * message while it is null.
	 */
	private PCHandler topHandler = null;
	@Override
	public void handleMessage(Message msg) {
		if(topHandler != null) {
			topHandler.handleMessage(msg);
		}
	}
	
	/**
	 * Returns the last child, or null when the stack is empty.
	 */
	public View top(){
		 int childCount = getChildCount();
	     return childCount > 0 ? getChildAt(childCount - 1) : null;
	}

	/**
	 * Only chat, profile and message-thread views are told; other views are ignored.
	 */
	private void notifySetCurrent(View view, boolean active){
		if(view instanceof ChatView){
			((ChatView)view).notifyCurrentRoom(active);
		}else if(view instanceof ProfileView){
			((ProfileView)view).notifyCurrentProfile(active);
		}else if(view instanceof MessageThreadView){
			((MessageThreadView)view).notifyCurrentThread(active);
		}
	}
	
	/**
	 * True with zero or one child, the depth at which pop refuses to go further.
	 */
	public boolean atHome(){
		return getChildCount() < 2;
	}
	
	/**
	 * True only when the top is a ChatView that reports dialog mode; an empty stack gives false.
	 */
	public boolean isDialog(){
		View view = top();		
		return view instanceof ChatView ? ((ChatView)view).isDialogView() : false;
	}
	
}
