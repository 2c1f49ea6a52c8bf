/*
 * Asks the connected billing service whether in-app purchases are supported (API version 3, type
 * "inapp"), and reports the answer straight to ResponseHandler instead of waiting for a later
 * response.
 */
package com.fenritor.pca.billing.inapp.billingrequest;

import android.os.RemoteException;

import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.billing.inapp.ResponseHandler;
import com.fenritor.pca.services.BillingService;

public class CheckBillingSupported extends BillingRequest {
	private static final String TAG = "CheckBillingSupported";
    /**
     * Constructor for the billing-supported check.
     * @param service the billing service
     */
    public CheckBillingSupported(BillingService service) {
        super(-1, service);	// Inapp billing
    }

    @Override
    protected long run() throws RemoteException {
        int response = billingService.getService().isBillingSupported(3, billingService.getPackage(), "inapp");
        // Support is true only when the code equals the ordinal of RESULT_OK, so the enum order
        // must match the numbers the service returns.
        ResponseHandler.checkBillingSupportedResponse(response == Consts.ResponseCode.RESULT_OK.ordinal());
        return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
    }
}
