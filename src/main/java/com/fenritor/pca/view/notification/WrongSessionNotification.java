/*
 * Error notification for an invalid session, whose accept button sends navigation back home and
 * then hides it. A static shown flag is set by onShow and showIfNotShown and cleared by onHide or
 * init. With it, showIfNotShown hides all other dialogs and shows this one only when none is
 * already marked visible.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

/**
 * Implementation of invalid session notification
 * 
 * 
 */
public class WrongSessionNotification extends NotificationView implements View.OnClickListener {
	/**
	 * Shared across instances, so a second instance will not show while one is marked visible.
	 */
	private static boolean shown = false;
	
	/**
	 * Constructor
	 * @param context context
	 */
	public WrongSessionNotification(Context context) {
		super(context, R.layout.notification_wrong_session);
		fill();
		findViewById(R.id.btn_accept).setOnClickListener(this);
	}

    @Override
    protected boolean cancelable() {
    	return true;
    }

	private void fill() {
		setHeaderText("ERROR");
	}
	
	public void onClick(View v) {
		TabNavigator.backToHome(false);
		hide();
	}    
    
    @Override
    protected void onHide() {
    	super.onHide();
		shown = false;
    }
    
	public static void init() {
		shown = false;
	}	
    
	public static synchronized boolean isVisible() {
		return shown;
	}
	
    @Override
    protected void onShow() {
    	shown = true;
    }
    
	public void showIfNotShown(Context ctx) { 
		if (!isVisible()) {
			// Marked shown before other dialogs are hidden and show() runs, so a repeated call in
			// between is ignored.
			shown = true;
			PCDialogs.hideAllDialogs(ctx);
			show();
		}
	}
}
