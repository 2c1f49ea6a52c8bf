/*
 * Wraps a SlidingDrawer so that a touch released over its img_help_profile child opens help
 * instead of reaching the drawer. The help shown depends on TabNavigator's current view. Chat and
 * profile screens get a HelpView built from a string array, and any other view opens
 * HelpContentView as a screen.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.fenritor.pca.R;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.HelpContentView;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.MediaView;
import com.fenritor.pca.view.ProfileView;

public class ProfileViewSlider extends SlidingDrawer {

    public ProfileViewSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProfileViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		boolean consumed = false;
		
		// The hit test runs only on ACTION_UP, using raw screen coordinates against the button's
		// screen location with a 5 px margin. There is no right bound: a button at (300, 100) with
		// height 40 matches any x ≥ 295 with 95 ≤ y ≤ 145.
		if (event.getAction() == MotionEvent.ACTION_UP){
			int location[] = new int[2];
			// Requires the drawer to contain img_help_profile, since its height is read without a
			// null check.
			int help_button_h = findViewById(com.fenritor.pca.R.id.img_help_profile).getHeight();
			findViewById(com.fenritor.pca.R.id.img_help_profile).getLocationOnScreen(location);
			int x  = (int)event.getRawX();
			int y = (int)event.getRawY();
			
			if ( (location[0]-5 <= x) && 
				 (location[1]-5 <= y) &&
				 (location[1]+help_button_h+5 >= y))
			{
				click();
				
				// Returns false, so the touch is reported as not consumed, yet super never sees it
				// and the drawer does not react.
				return consumed;
				
			}
		}
		
		consumed = super.onTouchEvent( event);
		
		return consumed;
	}	
		
	private void click(){		
		// The help screen is built inside a Runnable handed to GUIFactory.postAction rather than
		// during touch dispatch.
		GUIFactory.postAction(( getContext()), new Runnable(){
			public void run(){				

				HelpView helpView;

				if (TabNavigator.currentView() instanceof ChatView){
					
					helpView = new HelpView(getContext(), R.array.flat_help_msg);
				} else if (TabNavigator.currentView() instanceof ProfileView) {
					if (((ProfileView)TabNavigator.currentView()).isMy()) { // it's my profile
						helpView = new HelpView(getContext(), R.array.myprofile_help_msg);
					} else {
						helpView = new HelpView(getContext(), R.array.profile_help_msg);	
					}				
				} else if (TabNavigator.currentView() instanceof MediaView) {
					View av = new HelpContentView(getContext());
					TabNavigator.openView(av);
					return;
				} else {
					View av = new HelpContentView(getContext());
					TabNavigator.openView(av);
					return;
				}

				helpView.show();
			}
		});
	}	
}
