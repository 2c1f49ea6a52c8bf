package com.fenritor.pca.billing.inapp;

/**
 * In-app billing constants.
 */
public class Consts {
	/** Request id of a call that needs no later response. */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	public static enum PurchaseState {
		// Play's purchaseState values 0, 1 and 2, in that order
		PURCHASED,
		CANCELED,
		REFUNDED,
		// Local outcomes
		FAILED,
		USER_CANCELED,
		BILLING_NOT_SUPPORTED;

		/** Maps Play's purchaseState (0, 1, 2); any other value gives null. */
		public static PurchaseState valueOf(int index) {
			return index >= 0 && index <= 2 ? values()[index] : null;
		}
	}

	/** Play's response codes; the ordinal is the code. */
	public static enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}
}
