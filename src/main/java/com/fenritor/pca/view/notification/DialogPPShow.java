/*
 * Reports a payment result. Codes 0 and 508 show the success text with the current powerplay
 * balance from ChatData and hide the cancel button. Any other code is used as a string resource id
 * for the message and shows cancel. On failure, accept also opens DialogCoinsShop through
 * TabNavigator.openView.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.DialogCoinsShop;
import com.fenritor.pca.view.controls.TabNavigator;

public class DialogPPShow extends NotificationView {

	int errorCode;

	public DialogPPShow(Context context, int error) {
		super(context, R.layout.dialog_result_payment);
		errorCode = error;
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// Must stay in step with the success test below; only a failed result sends the
				// user on to the coin shop.
				if(errorCode != 0 && errorCode != 508){
					DialogCoinsShop dlg = new DialogCoinsShop(v.getContext());
					TabNavigator.openView(dlg);
				}
			}
		});

		TextView tv = (TextView) findViewById(R.id.txt_msg);
		// codes 0 and 508 are shown as a successful purchase
		if(error == 0 || error == 508){
			tv.setText(getResources().getString(R.string.message_purchase_succes, ChatData.getInstance().getCredits().getBalancePowerplays()));
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}else{
			// A failing code is read as a string resource id, so callers must pass a valid
			// R.string id for every non-success result.
			tv.setText(getResources().getString(errorCode));
			findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
		}
	}
}
