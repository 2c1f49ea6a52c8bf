/*
 * Tells the user a chat request expired, with one accept button that hides the notice. A static
 * dialogIsActive flag lets showIfNotShown display only one copy at a time; accept clears it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class DialogRequestExpiredNotification extends NotificationView implements View.OnClickListener {
	public DialogRequestExpiredNotification(Context context) {
		super(context, R.layout.notification_dialog_request_expired);
		fill();
		findViewById(R.id.btn_accept).setOnClickListener(this);
	}

	@Override
	protected boolean cancelable() {
		return true;
	}

	private void fill() {
		setHeaderText("Chat Request");
	}

	@Override
	public void onClick(View v) {
		hide();
		// Clearing the flag lets the next showIfNotShown display the notice again.
		dialogIsActive = false;
	}

	private static boolean dialogIsActive = false;

	public synchronized static boolean isVisible() {
		return dialogIsActive;
	}

	/**
	 * Returns false and raises the flag only when it was clear, so the caller shows the notice
	 * just once until accept clears it; any later call returns true.
	 */
	private synchronized boolean shown() {
		boolean result = true;
		if (!dialogIsActive) {
			dialogIsActive = true;
			result = false;
		}
		return result;
	}

	public void showIfNotShown(Context context) {
		if (!shown()) {
			// Tracked progress dialogs are hidden first so they do not cover the notice.
			PCDialogs.hideAllDialogs(context);
			show();
		}
	}

}
