/*
 * Finds in-app purchases that the billing service still holds unconsumed, consumes them one by one
 * and reports each to the server as a finished credits top-up. Connect and disconnect
 * notifications set a flag. After any of the three listened notifications, if that flag is set and
 * a session id exists, it pages through getPurchases with the continuation token and collects a
 * parsed purchase from each data entry. Consumption runs only after all pages are read, and the
 * first remote failure reports a failed transaction and stops the rest.
 */
package com.fenritor.pca.mediator;

import android.os.Bundle;
import android.os.RemoteException;

import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.Security;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.services.BillingService;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class GoogleInappMediator extends Mediator {

	public static final String GOOGLE_INAPP_MEDIATOR = "GoogleInappMediator";
	/**
	 * Created when the class loads; getInstance only builds a new one if this public field has
	 * been set to null.
	 */
	public static GoogleInappMediator instance = new GoogleInappMediator();
	
	/**
	 * Starts false, so no scan happens before the first connect notification.
	 */
	private boolean billingServiceConnected;

	public GoogleInappMediator() {
		super(GOOGLE_INAPP_MEDIATOR, null);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{ "billingServiceConnected"
						   , "billingServiceDisconnected"
						   , "initLoaded"
		};
	}

	@Override
	public void handleNotification(INotification note) {
		
		if ("billingServiceConnected".equals(note.getName()))
			billingServiceConnected = true;
		else if ("billingServiceDisconnected".equals(note.getName()))
			billingServiceConnected = false;
		
		// Runs for every listened notification, initLoaded included, so whichever of connection or
		// login arrives last starts the scan. It can run again for each later notification while
		// both conditions still hold.
		if (billingServiceConnected && ChatData.getInstance().getSessId() != null)
			processUnconsumedPurchases();
	}
	
	public static GoogleInappMediator getInstance() {
		if (instance == null)
			instance = new GoogleInappMediator();
		return instance;
	}
	
	private void processUnconsumedPurchases() {
		int response;
		String continuationToken = null;
		ArrayList<Security.VerifiedPurchase> purchases = new ArrayList<Security.VerifiedPurchase>();
		BillingService bs = BillingService.instance;
		
		PCAUtils.log("INAPP", "Start processing unconsumed purchases");
		// With no bound service there is nothing to query, so the method returns without reporting
		// anything.
		if (bs == null || bs.getService() == null)
			return;
		
		try {
			do {
				Bundle ownedItems = bs.getService().getPurchases(3, bs.getPackage(), "inapp", continuationToken);
				// The code may arrive as Integer, as Long or not at all. Each form becomes an int;
				// any other type throws an unchecked exception out of the method, because only
				// RemoteException is caught below.
				Object code = ownedItems.get("RESPONSE_CODE");
				if (code == null) {  
					// Intent with no response code, assuming OK (known issue)
					PCAUtils.log("INAPP", "Intent with no response code, assuming OK (known issue)");
					response = 0;
				}
				else if (code instanceof Integer) {
					response = ((Integer) code).intValue();
				}
				else if (code instanceof Long) {
					response = (int) ((Long) code).longValue();
				}
				else {
					throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
				}
	
				// A non-zero code abandons the whole scan, including purchases gathered from
				// earlier pages, so nothing is consumed.
				if (response != 0) {
					PCAUtils.log("INAPP", "Error response code: " + response);
					return;
				}
				
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
						|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
						|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					PCAUtils.log("INAPP", "Bundle returned from getPurchases() doesn't contain required fields: " 
													 + Arrays.toString(ownedItems.keySet().toArray()));
					return;
				}

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				PCAUtils.log("INAPP", "purchaseDataList side: " + purchaseDataList.size());
				
				// Data and signature entries are read at the same index. A data string that is not
				// valid JSON is printed and skipped, and the remaining entries are still read.
				for (int pos=0; pos < purchaseDataList.size(); pos++) {
					String signedData = purchaseDataList.get(pos);
					String signature = signatureList.get(pos);

					PCAUtils.log("INAPP", "Verifying " + signedData);
					try {
						purchases.add(new Security.VerifiedPurchase(new JSONObject(signedData)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null token ends paging; otherwise the next call fetches the following page,
				// and its purchases are added to the same list.
				continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);

			PCAUtils.log("INAPP", "Total unconsumed purchases: " + purchases.size());
			
			for (Security.VerifiedPurchase p: purchases) {
				try {					
			        PCAUtils.log("INAPP", "3, Consuming purchase: " + p.productId + " token:" + p.purchaseToken);
					// On a RemoteException it sends a FAILED result with "---" as the detail and
					// returns, so later purchases stay unconsumed until the next scan.
					bs.getService().consumePurchase(3, p.packageName, p.purchaseToken);
				} catch (RemoteException e) {
					String errMsg = e.getMessage();
					PurchaseDetails.PurchaseResult result = PurchaseDetails.PurchaseResult.FAILED;
					
					PCAUtils.log("INAPP", errMsg);
			        RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(result, "---", errMsg));
					return;
				}
				// The extra flag is set only after consumption succeeded, so each report sent here
				// is for a purchase that was actually consumed.
				p.extra = "{\"unconsumedPurchase\":true}";
		        RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(p));
			}
			 
		} catch (RemoteException e) {
			// Only getPurchases can reach this catch, since consume failures are handled inside
			// the loop; the scan then ends with nothing consumed.
			e.printStackTrace();
		}
	}
}
