/*
 * Keeps process-wide billing settings in static fields: the active billing type, which
 * getPaymentPlatform turns into a platform string, and the last developer payload generated for a
 * top-up, which later calls read back or clear.
 */
package com.fenritor.pca.billing;

import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.utils.PCAUtils;

public class BillingManager {
	public static enum BillingType{
		GOOGLE_PLAY_INAPP,
		VERIZON_INAPP,
		CRICKET;
	}
	
	public static String getPaymentPlatform() {
		String result = "";
		// Any type other than VERIZON_INAPP or CRICKET, including a null billingType, yields
		// "googleplay".
		if (billingType == BillingType.VERIZON_INAPP) {
			result = "verizon";
		}else if (billingType == BillingType.CRICKET) {
			result = "cricket";
		}else  {
			result = "googleplay";
		}
		return result;
	}
	
	public static BillingType billingType = BillingType.GOOGLE_PLAY_INAPP;
	public static String lastGeneratedDeveloperPayload;

	public static String generateDeveloperPayload(CreditsCoinsPrice price){
		return generateDeveloperPayload(null, price);
	}

	public static String generateDeveloperPayload(String keyPrefix, CreditsCoinsPrice price){
		// With a null prefix and top-up id 7, the result is "7_" followed by the random id. It is
		// also stored, so getLastGeneratedDeveloperPayload returns it until it is cleared or
		// replaced.
		lastGeneratedDeveloperPayload = (keyPrefix==null?"":keyPrefix)+price.getTopupId()+"_"+PCAUtils.getRandomId();
		return lastGeneratedDeveloperPayload;
	}
	public static String getLastGeneratedDeveloperPayload(){
		return lastGeneratedDeveloperPayload;
	}

	public static void clearGeneratedDeveloperPayload(){
		lastGeneratedDeveloperPayload = null;
	}
}
