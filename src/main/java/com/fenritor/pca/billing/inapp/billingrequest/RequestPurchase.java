/*
 * Starts an in-app purchase of one product through the billing service's buy intent. When the
 * service returns code 0 together with an intent, the purchase screen is launched from
 * MainActivity with request code INAPP_BUY, and the result comes back there. Any other outcome is
 * turned into a message and a PurchaseResult, which is reported at once to RequestMaker as a
 * finished top-up that carries the developer payload. Later response codes for the request are
 * passed on to ResponseHandler.
 */
package com.fenritor.pca.billing.inapp.billingrequest;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.billing.inapp.ResponseHandler;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.services.BillingService;
import com.fenritor.pca.utils.PCAUtils;

public class RequestPurchase extends BillingRequest {
	
	private static final String TAG = "RequestPurchase";
	
    public final String mProductId;		// item sku
    public final String mDeveloperPayload;

    public RequestPurchase(String itemSku, BillingService billingService) {
        this(itemSku, null, billingService);
    }

    /**
     * The payload goes to getBuyIntent and into the failure report; the two-argument constructor
     * sets it to null.
     */
    public RequestPurchase(String itemSku, String developerPayload, BillingService billingService) {
        super(-1, billingService);	// inapp billing
        mProductId = itemSku;
        mDeveloperPayload = developerPayload;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = billingService.getService().getBuyIntent(3, billingService.getPackage(), mProductId, "inapp", mDeveloperPayload);
        long requestId = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;

        // A bundle without RESPONSE_CODE reads as -1, which the switch below reports as a missing
        // code.
        int response = request.getInt("RESPONSE_CODE", -1);
        PendingIntent pendingIntent = (PendingIntent) request.getParcelable("BUY_INTENT");
        if (response == 0 && pendingIntent != null) {
            try {
				MainActivity.getInstance().startIntentSenderForResult(
						pendingIntent.getIntentSender(),
						MainActivity.INAPP_BUY,
				        new Intent(), 0, 0, 0);
		        // runIfConnected records the request as sent for any id of 0 or more, including
		        // the 0 set when the launch fails.
		        requestId = 1L;
			} catch (IntentSender.SendIntentException e) {
				PCAUtils.log(e);
				requestId = 0L;
			}
        } else {
        	 // Codes that are not listed, such as 2, keep this message and the FAILED result.
        	 String result = "Unknown Error with requestPurchase: " + response;
        	 PurchaseDetails.PurchaseResult purchaseResult = PurchaseDetails.PurchaseResult.FAILED;
        	
       	 
        	 switch(response) {
        	 case -1:
        		 result = "No RESPONSE_CODE extra in intent";
        		 purchaseResult = PurchaseDetails.PurchaseResult.FAILED;
        		 break;
        	 case 1:
        		 result = "User pressed back or canceled a dialog";
        		 purchaseResult = PurchaseDetails.PurchaseResult.USER_CANCELED;
        		 break;
        	 case 3:
        		 result = "Billing API version is not supported for the type requested";
        		 purchaseResult = PurchaseDetails.PurchaseResult.BILLING_NOT_SUPPORTED;
        		 break;
        	 case 4:
        		 result = "Requested product is not available for purchase";
        		 purchaseResult = PurchaseDetails.PurchaseResult.FAILED;
        		 break;
        	 case 5:
        		 result = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
        		 purchaseResult = PurchaseDetails.PurchaseResult.FAILED;
        		 break;
   
        	 case 6:
        		 result = "Fatal error during the API action";
        		 purchaseResult = PurchaseDetails.PurchaseResult.FAILED;
        		 break;
   
        	 case 7:
        		result = "Failure to purchase since item is already owned";
        		purchaseResult =  PurchaseDetails.PurchaseResult.FAILED;
        		break;
        	 case 8:
        		 result = "Failure to consume since item is not owned";
        		 purchaseResult =  PurchaseDetails.PurchaseResult.FAILED;
        		 break;
        	 }
        	 
        	 PCAUtils.log(TAG, result);
        	 
        	 // A failure ends the top-up here, and run then returns the initial invalid request
        	 // id.
        	 RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(purchaseResult, mDeveloperPayload, result));
        }

        return requestId;
    }

    /**
     * Called with the response code for a sent request; the handling itself is done in
     * ResponseHandler.
     */
    @Override
    public void responseCodeReceived(Consts.ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(billingService, this, responseCode);
    }
}
