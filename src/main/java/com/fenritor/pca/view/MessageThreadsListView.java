/*
 * Shows the inbox as a list of mail threads inside a full-size frame, one row per MyIMail. init
 * inflates the list layout and registers this view with a PCListAdapter as the row filler, so the
 * adapter calls fillView for each row. fillVIew pulls the thread array from ChatData and hands it
 * to the adapter. handleMessage reacts to mediator messages either by refilling the list or by
 * asking the adapter to update, and notifyRestored refills it too. Tapping a row opens the
 * sender's thread, the row's delete button asks before deleting it, and init, the help button and
 * onLayout all share the help overlay held in helpView.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.PCListAdapter;
import com.fenritor.pca.datamodel.ViewFiller;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.ContextMenuFactory;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.notification.DialogAskDeleteThread;

import java.util.List;

public class MessageThreadsListView extends FrameLayout implements View.OnClickListener, 
ViewFiller<MyIMail>, PCHandler, StackItem, View.OnCreateContextMenuListener {
	
	/**
	 * Feature id that isNeedBuy looks for in the credits feature list; when it is present, new
	 * messages in ordinary threads show as blocked.
	 */
	final String featureId= "read_inbox";
	
    public MessageThreadsListView(Context context) 
    {
        super(context);
        init();
    }
    /**
     * Field initializers run after super(context) and before the constructor body, so this null is
     * in place before init runs and possibly replaces it with a shown HelpView.
     */
    HelpView helpView= null;
    private void init()
    {
        
    	this.setLayoutParams(
    			new LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
    	
    	View view = View.inflate(this.getContext(), R.layout.sv_userlist, null);
    	this.addView(view);
		TextView emptyInbox = (TextView)view.findViewById(R.id.empty_list_message);
		// Guarded so a layout without this text view is simply left alone.
		if (emptyInbox != null) {
			emptyInbox.setText(this.getContext().getResources().getString(R.string.empty_list_inbox));
		}
    	ListView list = (ListView)this.findViewById(R.id.ulist);
    	list.setEmptyView(view.findViewById(R.id.empty));
    	
    	// Passes this view as the ViewFiller, so each row built from li_inbox is bound by
    	// fillView.
    	adapter.registerContext(list,R.layout.li_inbox,R.id.title,this);
    	
    	setHelp(this);
    	fillVIew();
    	
    	// The help appears only while its id is not yet marked used; any earlier overlay is hidden
    	// first, so only one stays up.
    	if(!ChatData.isHelpUsed("" + R.array.inboxlist_help_msg))
    	{
    		if(helpView!=null)
    			helpView.hide();
    		helpView=new HelpView(getContext(),R.array.inboxlist_help_msg);
    		helpView.show();
    	}
    }

    /**
     * Final and set by its initializer, which runs before the constructor calls init, so init can
     * already register it.
     */
    private final PCListAdapter<MyIMail> adapter = new PCListAdapter<MyIMail>();
    
	@Override
	public void fillView(View view, MyIMail data, int position) {
	    try {
            view.setTag(data);
            
            ((TextView)view.findViewById(R.id.li_roommessage_time)).setTextColor(getResources().getColor(R.color.sf_gray));
            ImageView iv = (ImageView)view.findViewById(R.id.img);
            iv.setVisibility(View.VISIBLE);
            
            Profile profile=ChatData.getInstance().getProfileById(data.getFrom());
            profile.getAge();
            
            view.setOnClickListener(this);
            // Picture index 0; until it is loaded, a progress indicator fills the image, and
            // handleMessage calls adapter.update on PICTURE_LOADED.
            Bitmap upic = profile.getUpicImage(0);
            if (upic != null) {
            	GUIFactory.fillImageWithBitmap(iv, upic);
            } else {
            	GUIFactory.showProgress(iv);
            }
            
            if(profile.isEmpty()) {
            	this.showEmptyView(view);
            	return;
            } else {
            	// Any sex value other than exactly male or female, null included, gets the neutral
            	// icon.
            	if("male".equals(profile.getSex())) {
            		((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.men);
	    		} else if ("female".equals(profile.getSex())) {
	    			((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.women);
	    		} else {
	    			((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.nogender);
	    		}
	            ((ImageView) view.findViewById(R.id.online)).setImageResource(profile.isIsOnline() ?         
	            			R.drawable.userlist_on :
	            			R.drawable.userlist_off);
	            
	            ImageView msgStatus = (ImageView)view.findViewById(R.id.img_msg_status);
	            // Unread marker: a thread with getNewInThread() of 3 shows it, while one with 0
	            // hides it but keeps its space.
	            msgStatus.setVisibility(data.getNewInThread() > 0? View.VISIBLE : View.INVISIBLE);
	            
	    		final ImageView btnAction = (ImageView) view.findViewById(R.id.img_delete);
	    		// The sender id rides on the button's tag and is read back in the click handler to
	    		// build the delete dialog.
	    		btnAction.setTag(profile.getId());	
	    		
            	btnAction.setImageResource(R.drawable.delete_inbox);
            	btnAction.setVisibility(View.VISIBLE);
            	btnAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogAskDeleteThread dialog = new DialogAskDeleteThread(getContext(), (String)v.getTag());
						dialog.show();
					}
            	});
	            
	            TextView tv = (TextView) view.findViewById(R.id.txt_age);
	            tv.setText(String.format(getResources().getString(R.string.userlist_age),profile.getAge()));
	            tv.setTextColor(getResources().getColor(R.color.black_text));
	            
	            String mt=ViewUtils.formatMessageTime(data.getMailDate()); 
	            
	            TextView time=(TextView)view.findViewById(R.id.li_roommessage_time);
	            time.setText(mt);
	            
	            ImageView flag=(ImageView)view.findViewById(R.id.flag);
	            if(flag!=null)
	            	flag.setImageDrawable(ChatData.getInstance().getCountries().getFlagUserList(profile.getCountry()));
	        	
	            tv = (TextView) view.findViewById(R.id.motto);
	            tv.setTextColor(getResources().getColor(R.color.black_text));
	            tv.setText(data.getSubject());
	            
	            // System mails shift the title left by the motto's padding; gender collapses with
	            // GONE, while age, online and flag only turn INVISIBLE and so keep their space.
	            if(data.isSystem())
	            {
	                ((TextView)view.findViewById(R.id.title)).setPadding(
	                        (int)view.findViewById(R.id.motto).getPaddingLeft(), 0, 0, 0);
	                view.findViewById(R.id.gender).setVisibility(View.GONE);
	                int val=View.INVISIBLE;
		            			            
	                view.findViewById(R.id.txt_age).setVisibility(val);
	                view.findViewById(R.id.online).setVisibility(val);
	                view.findViewById(R.id.flag).setVisibility(val);
	            }
	            else
	            {
	            	// Example: with read_inbox in the feature list and two new messages, the
	            	// subject set just above is overwritten with the blocked notice.
	            	if(isNeedBuy() && data.getNewInThread()>0)
	            	{
	            		PCAUtils.log("MESSAGETHREADLIST","USER="+profile.getNick()+" is new MSG in thread = "+data.getNewInThread());
	            		tv.setText(getResources().getString(R.string.thread_message_blocked));
	            	}
	            	showView(view);
	            }
            }
        } catch(Throwable e)
        {
            // Any failure while binding, such as a null profile from getProfileById, is logged
            // here, and the row stays partly filled.
            PCAUtils.log(e);
        }
	}

	/**
	 * Each press of the help button hides the current overlay, if any, and shows a fresh one with
	 * the inbox help text.
	 */
	protected void setHelp(View view) {
		View btnHelp = view.findViewById(R.id.img_help);
		btnHelp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(helpView!=null)
					helpView.hide();
				helpView=new HelpView(getContext(),R.array.inboxlist_help_msg);
				helpView.show();
			}});
	}
	/**
	 * INVISIBLE rather than GONE, so a row with an empty profile keeps its layout size.
	 */
	protected void showEmptyView(View view) {
		showView(view, View.INVISIBLE);
	}
	
	protected void showView(View view) {
		showView(view, View.VISIBLE);
	}

	/**
	 * Applies the same visibility to the button box and the five detail views together.
	 */
	protected void showView(View view, int visability) {
		 view.findViewById(R.id.button_box).setVisibility(visability);
         view.findViewById(R.id.gender).setVisibility(visability);
         view.findViewById(R.id.txt_age).setVisibility(visability);
         view.findViewById(R.id.online).setVisibility(visability);
         view.findViewById(R.id.motto).setVisibility(visability);
         view.findViewById(R.id.flag).setVisibility(visability);
	}

	public String getTitle() {
		return getResources().getString(R.string.see_scenefinder_item_myinbox);
	}

	public void handleMessage(Message msg) {
		// arg1 carries an error code; only CREDITS_GET_ACL_LOADED checks it, and 0 counts as
		// success.
		int error=msg.arg1;
		// A newly loaded thread list needs a refill from ChatData, while profile, picture and
		// new-mail messages only need the existing rows updated.
		if(msg.what == MainScreenMediator.IMAILS_LOADED) {
			fillVIew();
		} else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			adapter.update();
		} else if (msg.what == MainScreenMediator.MY_PROFILE_LOADED) {
			adapter.update();
		} else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			adapter.update();
		} else if (msg.what == MainScreenMediator.THERE_ARE_NEW_IMAILS) {
			adapter.update();
		} else if(msg.what==MainScreenMediator.CREDITS_GET_ACL_LOADED) {
			if(error==0) {
				adapter.update();
			}
		}
	}


	/**
	 * A null thread array leaves the adapter as it was.
	 */
	private void fillVIew() {
		MyIMail[] list = ChatData.getInstance().getThreadList();
		if(list != null) {
			adapter.fillOrderAdapter(list);
		}
	}

	public void notifyHide() {
	}

	public void notifyRestored() {
		fillVIew();
	}
	/**
	 * True only when the feature list exists and contains read_inbox; a null list gives false.
	 */
	boolean isNeedBuy() {
	    List<String> lstFeature=ChatData.getInstance().getCredits().getFeatureList();
	    return lstFeature==null?false:lstFeature.contains(featureId)?true:false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    // The row's tag is the MyIMail set in fillView; the menu offers open, delete and user
	    // options for its sender, in that order.
	    String userId= ((MyIMail)v.getTag()).getFrom();
		ContextMenuFactory c = new ContextMenuFactory(v, menu,
				R.string.pca_email_thread_menu_title,
				ChatData.getInstance().getProfileById(userId));
		c.openMailThread(userId);
		c.deleteMailThread(userId);
		c.userOptions(userId);
	}
	@Override
	public void onClick(View v) {
	    PCAUtils.log("MessageThreadList", "OnClick is activated");
	    // Reads the MyIMail that fillView stored on the row and opens the thread with its sender.
	    MyIMail data =  (MyIMail)v.getTag();
	    NavigationController.openMailThread(this.getContext(), data.getFrom());
	}
	@Override
	public int getTopRipVisibility() {
		return View.VISIBLE;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Runs on layout passes while the help id is unused, and only shows the help when the
		// field shared with setHelp and init holds none yet.
		if(helpView==null && !ChatData.isHelpUsed("" + R.array.inboxlist_help_msg))
		{
			helpView=new HelpView(getContext(),R.array.inboxlist_help_msg);
			helpView.show();
		}
	}
}
