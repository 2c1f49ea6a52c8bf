/*
 * Turns in-app billing callbacks into app-wide notifications. Unsupported billing and failed
 * purchase requests become purchase records built by GooglePlayInappBilling.getVerifiedPurchase.
 * Every purchase state change is broadcast as purchaseStateChanged.
 */
package com.fenritor.pca.billing.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.billing.inapp.billingrequest.RequestPurchase;
import com.fenritor.pca.services.BillingService;

/**
 * An extension of the PurchaseObserver to get the state of purchases
 */
public class PowerchatPurchaseObserver extends PurchaseObserver{
	private static final String TAG = "PowerchatPurchaseObserver";

	public PowerchatPurchaseObserver(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void onBillingSupported(boolean supported) {
		// Nothing is sent when billing is supported.
		if (!supported) {
			ApplicationFacade.getInst().sendNotification("googlePlayTransactionBillingNotSupported", GooglePlayInappBilling.getVerifiedPurchase(Consts.PurchaseState.BILLING_NOT_SUPPORTED), null);
		}
	}

	@Override
	public void onPurchaseStateChange(Security.VerifiedPurchase verifiedPurchase) {
		//Confirm the notification for canceled purchases
		if (verifiedPurchase.purchaseState == Consts.PurchaseState.CANCELED) {
			// For a canceled purchase, BillingService is started with that purchase's notification
			// id to confirm it. This happens before the state change is broadcast.
			Intent intent = new Intent("com.fenritor.pca.CONFIRM_NOTIFICATION");
			intent.setClass(getActivity(), BillingService.class);
			intent.putExtra("notification_id", new String[]{verifiedPurchase.notificationId});
			getActivity().startService(intent);
		}
		
		ApplicationFacade.getInst().sendNotification("purchaseStateChanged", verifiedPurchase, "0");
		
	}

	@Override
	public void onRequestPurchaseResponse(RequestPurchase request, Consts.ResponseCode responseCode) {
		// RESULT_OK sends nothing here. A user cancel becomes USER_CANCELED, and every other code
		// becomes FAILED.
		if (responseCode != Consts.ResponseCode.RESULT_OK) {
			if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				ApplicationFacade.getInst().sendNotification("googlePlayTransactionUserCancelled", GooglePlayInappBilling.getVerifiedPurchase(Consts.PurchaseState.USER_CANCELED), null);
			} else {
				ApplicationFacade.getInst().sendNotification("googlePlayTransactionFailed", GooglePlayInappBilling.getVerifiedPurchase(Consts.PurchaseState.FAILED), null);
			}
		}
	}
}
