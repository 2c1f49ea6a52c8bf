/*
 * Reports the end of a top-up purchase as two events built from the PurchaseDetails given to the
 * constructor and the inherited error code; the response body is not read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import java.util.Vector;

import org.json.JSONObject;

public class MulticallCreditsTopupTransactionFinishParser extends BaseImplementation {

	private PurchaseDetails purchaseDetails;

	public MulticallCreditsTopupTransactionFinishParser(PurchaseDetails verifiedPurchase) {
		purchaseDetails = verifiedPurchase;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		Vector<Object[]> v = new Vector<>();
		v.addElement(new Object[]{ "creditsTopupTransactionFinish", purchaseDetails, error });
		// The flag follows the purchase state, not error: PURCHASED gives true even when error is
		// nonzero; purchaseDetails must be non-null here.
		v.addElement(new Object[]{ "billingFinished", (purchaseDetails.getPurchaseState()==PurchaseDetails.PurchaseResult.PURCHASED)?true:false, error });
		return v;
	}
}
