/*
 * Keeps one static observer and forwards billing results to it; every method locks the class, so
 * registering, unregistering and forwarding never interleave.
 */
package com.fenritor.pca.billing.inapp;

import android.content.Context;

import com.fenritor.pca.billing.inapp.billingrequest.RequestPurchase;

/**
 * Hands billing responses on to the registered PurchaseObserver. With none registered they are
 * dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the slot only for the observer now held, so an older observer unregistering late
	 * cannot remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(Context context, RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}
}
