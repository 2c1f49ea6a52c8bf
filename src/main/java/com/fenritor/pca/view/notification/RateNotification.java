/*
 * Shows a prompt to rate the app: the constructor inflates the rate layout, sets the header and
 * routes both buttons to onClick. Cancel only hides it, while open sends a view intent for the
 * app's own store page and then hides it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenritor.pca.R;

/**
 * Implementation of rate notification
 * 
 * 
 */
public class RateNotification extends NotificationView implements View.OnClickListener {
	/**
	 * Constructor
	 * @param context context
	 */
	public RateNotification(Context context) {
		super(context, R.layout.notification_showrate);
		setHeaderText("RATE POWERCHAT");
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_open).setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			hide();
		} else if (v.getId() == R.id.btn_open) {
			Uri marketUri = Uri.parse("market://details?id="+getContext().getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, marketUri );
			getContext().startActivity(goMarket);
			hide();
		}
	}
}
