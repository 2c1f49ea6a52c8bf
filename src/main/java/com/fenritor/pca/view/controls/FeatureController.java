/*
 * A process-wide singleton that asks the credits model to use a feature and then reacts to the
 * reply message. showView first shows a waiting dialog tied to CREDITS_FEATURE_USE_LOADED and then
 * sends the request. handleMessage receives that message, logs result codes 0 and 508, and turns
 * any other code into a toast.
 */
package com.fenritor.pca.view.controls;

import android.os.Message;
import android.view.View;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class FeatureController implements PCHandler {

	private static FeatureController instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized FeatureController getInstance() {
		if (instance == null) {
			instance = new FeatureController();
		}
		return instance;
	}

	public void showView(View caller, String featureId) {
		PCDialogs.wait(caller.getResources().getString(R.string.wait), MainScreenMediator.CREDITS_FEATURE_USE_LOADED);
		PCAUtils.log("FEATURECONTROLLER", "featureId = " + featureId + "send request");
		ChatData.getInstance().getCredits().useFeature(featureId);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.CREDITS_FEATURE_USE_LOADED) {
			PCAUtils.log("FEATURECONTROLLER", "featureId receive response");
			// Codes 0 and 508 take this branch, and msg.obj is then read as the CreditsFeature
			// that was used.
			if (msg.arg1 == 0 || msg.arg1 == 508) {
				PCAUtils.log("FEATURECONTROLLER", "featureId " + ((CreditsFeature) msg.obj).getId() + " response");

			} else {
				// Codes not listed below, and code 100, show the unknown-error text.
				int alert = R.string.unknown_error;

				switch (msg.arg1) {
					case 98:
						alert = R.string.not_logged_in;
						break;
					case 100:
						alert = R.string.unknown_error;
						break;
					case 500:
						alert = R.string.network_error;
						break;
					case 505:
						alert = R.string.insufficient_funds;
						break;
					case 506:
						alert = R.string.empty_featureId;
						break;
					case 507:
						alert = R.string.unknown_featureId;
						break;
					case 508:
						alert = R.string.already_purchased;
						break;
				}

				PCDialogs.toast(MainActivity.getInstance(), alert);

			}

		} else if (msg.what == MainScreenMediator.CREDITS_BALANCE_POWERPLAYS_CHANGED) {

		}

	}

}
