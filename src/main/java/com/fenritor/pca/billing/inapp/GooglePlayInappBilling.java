/*
 * Runs a Google Play coin top-up as a PureMVC mediator, through one shared instance. execute
 * registers the mediator and asks the server to start a top-up transaction, passing a freshly
 * generated developer payload. The creditsTopupTransactionStart reply then launches the Play
 * purchase using the server's transaction id. Later result notifications are routed to the on*
 * handlers, which report the outcome through creditsTopupTransactionFinish and rebroadcast it;
 * onPurchased first consumes the purchase. setCoinsPrice must be called before execute, because
 * coinsPrice is read both when starting and when each result is rebroadcast.
 */
package com.fenritor.pca.billing.inapp;

import android.os.RemoteException;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.billing.Billing;
import com.fenritor.pca.billing.BillingManager;
import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.util.VerifiedPurchaseStorage;
import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.datamodel.multicall.CreditsTopupTransaction;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.services.BillingService;
import com.fenritor.pca.utils.PCAUtils;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class GooglePlayInappBilling extends Mediator implements Billing{
	/**
	 * The same name is used to remove and to register the mediator, so execute replaces any
	 * instance that was registered earlier.
	 */
	private static final String GOOGLE_PLAY_INAPP_BILLING_MEDIATOR_NAME = "googlePlayInappBillingMediator";
	
	private CreditsCoinsPrice coinsPrice;
	private String developerPayload;
	
	private static GooglePlayInappBilling instance = null;
	/**
	 * When true, the purchase uses the fixed SKU "android.test.purchased" instead of the price's
	 * market id.
	 */
	private boolean test = false;
	/**
	 * Created lazily. The constructor ignores its argument, so coinsPrice stays null until
	 * setCoinsPrice is called.
	 */
	public static synchronized GooglePlayInappBilling getInstance() {
		if (instance == null) {
			instance = new GooglePlayInappBilling(null);
		}
		return instance;
	}
	
	/**
	 * Returns this so a caller can write getInstance().setCoinsPrice(price).execute().
	 */
	public GooglePlayInappBilling setCoinsPrice(CreditsCoinsPrice coinsPrice){
		this.coinsPrice = coinsPrice;
		return this;
	}
	
	/**
	 * Each name here must match a branch in handleNotification; a name left out never reaches this
	 * mediator.
	 */
	@Override
	public String[] listNotificationInterests(){
		return new String[]{
			"creditsTopupTransactionStart", 
			"creditsTopupTransactionFinish",
			"purchaseStateChanged",
			
			"googlePlayTransactionBillingNotSupported", 
			"googlePlayTransactionCancelled", 
			"googlePlayTransactionFailed",
			"googlePlayTransactionOk", 
			"googlePlayTransactionRefunded", 
			"googlePlayTransactionUserCancelled"
		};
	}
	@Override
	public void execute(){
		//We remove this mediator in case someone before created it, this way we ensure only one is created
		facade.removeMediator(GOOGLE_PLAY_INAPP_BILLING_MEDIATOR_NAME);
		
		//Now we start the purchase process
		facade.registerMediator(this);
		// The generated payload is also stored in BillingManager, so getVerifiedPurchase can
		// attach it to results that Play does not report itself.
		RequestMaker.getInstance().creditsTopupTransactionStart(
				coinsPrice, 
				""+coinsPrice.getTopupId(), 
				BillingManager.generateDeveloperPayload(coinsPrice));
	}
	
	
	@Override
	public void handleNotification(INotification note) {
		if ("creditsTopupTransactionStart".equals(note.getName())) {
			CreditsTopupTransaction transaction = (CreditsTopupTransaction) note.getBody();
			// The server's transaction id becomes the developer payload of the Play purchase
			// request.
			executeGooglePlay(transaction.getTransactionId());
		}else if ("creditsTopupTransactionFinish".equals(note.getName())) {
			//Nothing to do here
		}else if ("purchaseStateChanged".equals(note.getName())) {
			PCAUtils.log("VP -- "+note.getBody());
			// The instanceof check also rejects a null body. Only purchases for this app's own
			// package are stored; all others are dropped.
			if (note.getBody()!= null && note.getBody() instanceof Security.VerifiedPurchase) {
				Security.VerifiedPurchase verifiedPurchase = (Security.VerifiedPurchase)note.getBody();
				if (verifiedPurchase.packageName != null && verifiedPurchase.packageName.equals(MainActivity.getInstance().getPackageName())) {
					VerifiedPurchaseStorage.addVerifiedPurchase(verifiedPurchase);
				}
			}
			
		}else if ("googlePlayTransactionBillingNotSupported".equals(note.getName())) {
			// Each of these branches casts the body to a VerifiedPurchase, so every sender must
			// put one in the body.
			onBillingNotSupported((Security.VerifiedPurchase) note.getBody());
		}else if ("googlePlayTransactionCancelled".equals(note.getName())) {
			onCancelled((Security.VerifiedPurchase) note.getBody());
		}else if ("googlePlayTransactionFailed".equals(note.getName())) {
			onFailed((Security.VerifiedPurchase) note.getBody());
		}else if ("googlePlayTransactionOk".equals(note.getName())) {
			onPurchased((Security.VerifiedPurchase) note.getBody());
		}else if ("googlePlayTransactionRefunded".equals(note.getName())) {
			onRefunded((Security.VerifiedPurchase) note.getBody());
		}else if ("googlePlayTransactionUserCancelled".equals(note.getName())) {
			onUserCancelled((Security.VerifiedPurchase) note.getBody());
		}
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	
	private GooglePlayInappBilling(CreditsCoinsPrice coinsPrice) {
		super(GOOGLE_PLAY_INAPP_BILLING_MEDIATOR_NAME, null);
	}
	
	private void executeGooglePlay(String transactionId){
		// Both catalog entries are built as UNMANAGED.
		InAppMediator.Managed managed = InAppMediator.Managed.UNMANAGED;
	
		InAppMediator.CatalogEntry catalogEntry = null;
		if (test) {
			catalogEntry = new InAppMediator.CatalogEntry(
					"android.test.purchased",
					R.string.android_test_purchased,
					managed);
		}else{
			catalogEntry = new InAppMediator.CatalogEntry(
					coinsPrice.getAndroidMarketId(),
					R.string.potions, 
					managed);
		}
		
		
		// The transaction id is passed as the request's developer payload, not the payload made in
		// execute.
		InAppMediator.getInstance().execute(catalogEntry, transactionId);
	}
	
	/**
	 * Builds a purchase record for outcomes that Play did not report. Both the payload and the
	 * notification id are set to BillingManager's last generated payload, which is null if it was
	 * never generated or was cleared. All other fields keep their defaults.
	 */
	public static Security.VerifiedPurchase getVerifiedPurchase(Consts.PurchaseState purchaseState){
		Security.VerifiedPurchase verifiedPurchase = new Security.VerifiedPurchase();
		verifiedPurchase.developerPayload = BillingManager.getLastGeneratedDeveloperPayload();
		verifiedPurchase.notificationId = BillingManager.getLastGeneratedDeveloperPayload();
		verifiedPurchase.purchaseState = purchaseState;
		
		return verifiedPurchase;
	}
	
	
    public void onPurchased(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onPurchased");
    	// Every outcome handler clears this field before reporting the outcome.
    	developerPayload = null;
    	
    	// 1. Mark the purchase as consumed
    	BillingService billingService = BillingService.instance;
    	// The purchase is consumed only if the billing service and its bound interface exist;
    	// otherwise the code goes straight to reporting. The value 3 is the billing API version
    	// passed to consumePurchase.
    	if (billingService != null && billingService.getService() != null) {
    		try {
    			PCAUtils.log("INAPP", "2. Consuming purchase: "+verifiedPurchase.productId + " token:"+verifiedPurchase.purchaseToken );
				billingService.getService().consumePurchase(3, verifiedPurchase.packageName, verifiedPurchase.purchaseToken);
    		} catch (RemoteException e) {
				// If consuming fails, the server is still sent the purchase details, but the app
				// is told the transaction failed and billing ended, and the success notification
				// is skipped.
				PCAUtils.log("INAPP", e.getMessage());
				RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
				ApplicationFacade.getInst().sendNotification("googlePlayTransactionFailed", coinsPrice.getAndroidMarketId(), null);
				ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
				return;
			}
    	}
    	// 2. Report the finished transaction
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
		// Unlike the other outcomes, the success path does not send billingFinished here.
		ApplicationFacade.getInst().sendNotification("googlePlayTransactionOk", coinsPrice.getAndroidMarketId(), null);
    }
    
    public void onUserCancelled(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onUserCancelled");
    	developerPayload = null;
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
		
		ApplicationFacade.getInst().sendNotification("googlePlayTransactionUserCancelled", coinsPrice.getAndroidMarketId(), null);
	
		ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
		
    }
    
    public void onFailed(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onFailed");
    	developerPayload = null;
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
    	
    	ApplicationFacade.getInst().sendNotification("googlePlayTransactionFailed", coinsPrice.getAndroidMarketId(), null);
		ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
    	
    }
    
    public void onBillingNotSupported(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onBillingNotSupported");
    	developerPayload = null;
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
		// Sends the general billingNotSupported name with empty body and type, rather than a
		// Play-specific name carrying the product id.
		ApplicationFacade.getInst().sendNotification("billingNotSupported", "","");
	
		ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
		
    }
    public void onCancelled(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onCancelled");
    	developerPayload = null;
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
		
		ApplicationFacade.getInst().sendNotification("googlePlayTransactionCancelled", coinsPrice.getAndroidMarketId(), null);
		ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
    	
    }
    public void onRefunded(Security.VerifiedPurchase verifiedPurchase){
    	PCAUtils.log("MC2", "onRefunded");
    	developerPayload = null;
    	RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(verifiedPurchase));
		ApplicationFacade.getInst().sendNotification("googlePlayTransactionRefunded", coinsPrice.getAndroidMarketId(), null);
		ApplicationFacade.getInst().sendNotification("billingFinished", false, null);
    }
}
