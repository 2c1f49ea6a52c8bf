/*
 * Error notification for an unrecognized protocol, offering to quit or retry. A static shown flag,
 * set by onShow and showIfNotShown and cleared by onHide or init, lets showIfNotShown skip showing
 * when one is already marked visible. Cancel, from the button or through onCancel, stops the app.
 * Refresh sets execHttp and hides, and onHide then posts an HTTP request on the connection thread
 * through GUIFactory.postAction.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.dialogs.PCDialogs;

/**
 * Implementation of unknown protocol notification
 * 
 * 
 */
public class UnknownProtocolNotification extends NotificationView implements View.OnClickListener {
	/**
	 * Shared by every instance and read through isVisible, so it tracks whether any instance is
	 * up.
	 */
	private static boolean shown = false;	
	
	/**
	 * Set only by the refresh button and cleared once onHide has posted the request, so each
	 * refresh posts at most one request.
	 */
	private boolean execHttp = false;
	
	/**
	 * Constructor
	 * @param context context
	 */
	public UnknownProtocolNotification(Context context) {
		super(context, R.layout.notification_ne);
		fill();
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(context.getResources().getString(R.string.unknown_protocol));
	}

	private void fill() {
		setHeaderText(getResources().getString(R.string.error));
	}
	
    @Override
    protected boolean onCancel() {
		ActivityUtils.stopApp();
    	return true;
    }
    
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			hide();
			ActivityUtils.stopApp();
		} else if (v.getId() == R.id.btn_refresh) {
			hide();
			execHttp = true;
		}
	}    
    
    @Override
    protected void onHide() {
    	super.onHide();
		shown = false;
		if (execHttp) {
			final Context ctx = getContext();
			GUIFactory.postAction(ctx, new Runnable() {			
				public void run() {
					ApplicationFacade.getInst().getConnectionThread().httpRequest();				
				}
			});
			execHttp = false;
		}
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
			// The flag is set before show(), so a second call arriving before onShow runs already
			// sees the notification as visible.
			shown = true;
			PCDialogs.hideAllDialogs(ctx);
			show();
		}
	}

}
