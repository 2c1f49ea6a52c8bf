/*
 * Carries the outcome of one purchase attempt: a result state, the developer payload that links it
 * to a top-up, an optional error id, and optionally the verified purchase it was built from. Some
 * constructors take the state directly. Others derive it from a Security.VerifiedPurchase, either
 * passed in or parsed from JSON, by mapping its Consts.PurchaseState onto the matching
 * PurchaseResult. toJSONObject returns the verified purchase's own JSON when there is one, and
 * otherwise writes only the state and the error id.
 */
package com.fenritor.pca.billing;

import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.billing.inapp.Security;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic vo to hold purchase details
 */
public class PurchaseDetails {

	/**
	 * JSON keys that toJSONObject writes only when no verified purchase is held.
	 */
	public static final String PURCHASE_STATE = "purchaseState";
	public static final String ERROR_ID = "errorId";
	
	public static enum PurchaseResult{
		PURCHASED,
		CANCELED,
		REFUNDED,
		FAILED,
		USER_CANCELED,
		BILLING_NOT_SUPPORTED;
	}
	
	private PurchaseResult purchaseState;	
	private String errorId;
	private String developerPayload;
	private Security.VerifiedPurchase verifiedPurchase;
	
	
	public PurchaseDetails(PurchaseResult purchaseState, String payload, String errorId){
		this.purchaseState = purchaseState;
		this.developerPayload = payload;
		this.errorId = errorId;
	}
	/**
	 * errorId stays null here, so toJSONObject puts null under ERROR_ID, which org.json treats as
	 * removing the key.
	 */
	public PurchaseDetails(PurchaseResult purchaseState, String payload){
		this.purchaseState = purchaseState;
		this.developerPayload = payload;
		
	}
	/**
	 * The state is copied name for name. A Consts.PurchaseState outside the six checked values
	 * leaves purchaseState null, and toJSONObject then writes no state.
	 */
	public PurchaseDetails(Security.VerifiedPurchase verifiedPurchase){
		this.verifiedPurchase = verifiedPurchase;
		if (verifiedPurchase.purchaseState == Consts.PurchaseState.BILLING_NOT_SUPPORTED) {
			purchaseState = PurchaseResult.BILLING_NOT_SUPPORTED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.CANCELED) {
			purchaseState = PurchaseResult.CANCELED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.FAILED) {
			purchaseState = PurchaseResult.FAILED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.PURCHASED) {
			purchaseState = PurchaseResult.PURCHASED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.REFUNDED) {
			purchaseState = PurchaseResult.REFUNDED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.USER_CANCELED) {
			purchaseState = PurchaseResult.USER_CANCELED;
		}
		// The payload always comes from the verified purchase, even when that payload is null.
		this.developerPayload = verifiedPurchase.developerPayload;
	}
	
	/**
	 * Uses the same state mapping as the constructor above, applied to a purchase parsed from
	 * JSON. A JSONException raised while building the VerifiedPurchase reaches the caller and no
	 * object is created.
	 */
	public PurchaseDetails(JSONObject jsonPurchase) throws JSONException{
		verifiedPurchase = new Security.VerifiedPurchase(jsonPurchase);
		if (verifiedPurchase.purchaseState == Consts.PurchaseState.BILLING_NOT_SUPPORTED) {
			purchaseState = PurchaseResult.BILLING_NOT_SUPPORTED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.CANCELED) {
			purchaseState = PurchaseResult.CANCELED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.FAILED) {
			purchaseState = PurchaseResult.FAILED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.PURCHASED) {
			purchaseState = PurchaseResult.PURCHASED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.REFUNDED) {
			purchaseState = PurchaseResult.REFUNDED;
		}else if (verifiedPurchase.purchaseState == Consts.PurchaseState.USER_CANCELED) {
			purchaseState = PurchaseResult.USER_CANCELED;
		}
		this.developerPayload = verifiedPurchase.developerPayload;
	}
	public String getErrorId() {
		return errorId;
	}
	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}
	public PurchaseResult getPurchaseState() {
		return purchaseState;
	}
	public void setPurchaseState(PurchaseResult purchaseState) {
		this.purchaseState = purchaseState;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	
	
	public Security.VerifiedPurchase getVerifiedPurchase() {
		return verifiedPurchase;
	}
	public void setVerifiedPurchase(Security.VerifiedPurchase verifiedPurchase) {
		this.verifiedPurchase = verifiedPurchase;
	}
	public JSONObject toJSONObject() {
		JSONObject obj;
		// When a verified purchase is present, its JSON is returned unchanged, so values set
		// through setPurchaseState or setErrorId are not written.
		if (verifiedPurchase != null) {
			obj = verifiedPurchase.toJSONObject();
		}else{
			obj = new JSONObject();
			try{
				if (purchaseState == PurchaseDetails.PurchaseResult.CANCELED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "CANCELED");
				}else if (purchaseState == PurchaseDetails.PurchaseResult.PURCHASED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "PURCHASED");
				}else if (purchaseState == PurchaseDetails.PurchaseResult.REFUNDED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "REFUNDED");
				}else if (purchaseState == PurchaseDetails.PurchaseResult.FAILED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "FAILED");
				}else if (purchaseState == PurchaseDetails.PurchaseResult.USER_CANCELED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "USER_CANCELED");
				}else if (purchaseState == PurchaseDetails.PurchaseResult.BILLING_NOT_SUPPORTED) {
					obj.put(PurchaseDetails.PURCHASE_STATE, "BILLING_NOT_SUPPORTED");
				}
				obj.put(PurchaseDetails.ERROR_ID, errorId);				
			}catch(JSONException e){
				PCAUtils.log(e);
			}
		}
		return obj;
	}
}
