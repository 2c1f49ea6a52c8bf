package com.fenritor.pca.billing.inapp;

import android.app.Activity;
import android.os.Handler;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.services.BillingService;

/**
 * Process-wide holder for the billing service and purchase observer. initInApp must run before
 * execute or onDestroy does any work, since both use mBillingService.
 */
public class InAppMediator {
	private static InAppMediator instance = null;
	private Activity activity = null;
	private Handler mHandler;
	private PowerchatPurchaseObserver mPowerchatPurchaseObserver;

	private BillingService mBillingService;
	
	private InAppMediator(){
		
	}
	
	public static InAppMediator getInstance() {
		if (instance == null) {
			instance = new InAppMediator();
		}
		return instance;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Any exception is ignored, including the one thrown when initInApp never ran.
	 */
	public void onDestroy() {
		try {
			ResponseHandler.unregister(mPowerchatPurchaseObserver);
			mBillingService.unbind();
			mBillingService.stopSelf();
		}catch(Exception e) {
		}
	}
	
	/**
	 * Sets up the billing service and the purchase observer for the given activity
	 */
	public void initInApp(Activity activity) {
		this.activity = activity;
		// Create the Handler that will be used to pass
		// messages to the purchase observer (and subsequently, the UI).
        mHandler = new Handler();
        // The Handler is bound to the calling thread, and purchase callbacks are posted to it.
        mPowerchatPurchaseObserver  = new PowerchatPurchaseObserver(activity, mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this.activity);
		
		// Registers the purchase observer so it is notified of billing events
		ResponseHandler.register(mPowerchatPurchaseObserver);
		// Checks if In-app Billing is supported.
		mBillingService.checkBillingSupported();
	}
	
	public void execute(final CatalogEntry catalogItem, final String developerPayload) {
		// The payload here is the server transaction id. A false return is reported as billing not
		// supported, with a local purchase record.
		boolean success = mBillingService.requestPurchase(catalogItem.sku, developerPayload);
		if (!success) {
			ApplicationFacade.getInst().sendNotification("googlePlayTransactionBillingNotSupported", GooglePlayInappBilling.getVerifiedPurchase(Consts.PurchaseState.BILLING_NOT_SUPPORTED), null);
		}
	}
	
	public static enum Managed { MANAGED, UNMANAGED }

	/**
	 * An item that can be purchased
	 */
	public static class CatalogEntry {
		public String sku;
		public int nameId;
		public Managed managed;

		public CatalogEntry(String sku, int nameId, Managed managed) {
			this.sku = sku;
			this.nameId = nameId;
			this.managed = managed;
		}
	}
}
