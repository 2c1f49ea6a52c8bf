/*
 * Builds the billing alert from the current MainActivity: an id picks the title and message, the
 * message goes into an inflated custom view, and the alert offers OK and Learn more.
 */
package com.fenritor.pca.billing.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;

/**
 * Billing alerts: 1 is "cannot connect", any other id "billing not supported". Learn more opens
 * the help page.
 */
public class PowerchatInappDialog {
	/**
	 * The same activity instance is the context for inflating the view and for starting the Learn
	 * more intent; only id 1 switches to the cannot-connect strings, so ids 0 or 2 both keep the
	 * billing-not-supported pair.
	 */
	public static Dialog createDialog(int id) {
		final Activity activity = MainActivity.getInstance();
		int titleId = R.string.billing_not_supported_title;
		int messageId = R.string.billing_not_supported_message;
		if (id == 1) {
			titleId = R.string.cannot_connect_title;
			messageId = R.string.cannot_connect_message;
		}
		View view = View.inflate(activity, R.layout.billing_not_supported, null);
		((TextView) view.findViewById(R.id.message)).setText(messageId);
		return new AlertDialog.Builder(activity)
			.setTitle(titleId)
			.setView(view)
			.setPositiveButton(R.string.ok, null)
			.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.help_url))));
				}
			})
			.create();
	}
}
