/*
 * Shows a ban notice that overrides cancelable() to return false. Its button hides the notice and
 * then stops the app through ActivityUtils.stopApp. A static shown flag lets callers check
 * visibility and keeps showIfNotShown from stacking copies.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class BanNotification extends NotificationView implements View.OnClickListener {
	/**
	 * Shared across instances; set before show() and in onShow, cleared in onHide and init.
	 */
	private static boolean shown = false;

	public BanNotification(Context context) {
		super(context, R.layout.notification_ban);
		fill();
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected boolean cancelable() {
		return false;
	}

	private void fill() {
		setHeaderText("Ban");
	}

	@Override
	public void onClick(View v) {
		// Hidden first so the notice is removed before the stop is requested.
		hide();
		if (v.getId() == R.id.btn_cancel) {
			ActivityUtils.stopApp();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		shown = false;
	}
	
	/**
	 * Resets the static flag, leaving it false for the next showIfNotShown.
	 */
	public static void init(){
		shown = false;
	}
	
	public synchronized static boolean isVisible() {
		return shown;
	}

	@Override
	protected void onShow() {
		// The flag becomes true here, and also in showIfNotShown() before show().
		shown = true;
	}

	public void showIfNotShown(Context context) {
		if(!isVisible()){
			// The flag is raised before show() because show only posts its work. A second call
			// arriving before that work runs sees true and does nothing. Progress dialogs tracked
			// by PCDialogs are hidden so the notice is not covered.
			shown = true;
			PCDialogs.hideAllDialogs(context);
			show();
		}
	}
}
