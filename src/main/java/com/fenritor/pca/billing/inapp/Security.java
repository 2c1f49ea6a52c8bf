/*
 * Verifies signed in-app billing purchase data and turns it into VerifiedPurchase records.
 * generateNonce stores a random nonce in a static set that all callers share. verifyPurchase later
 * accepts signed data only if its nonce is still in that set, and removes the nonce once every
 * order has been parsed. Before that it checks the signature through generatePublicKey and verify,
 * then reads the JSON "orders" array into VerifiedPurchase objects. VerifiedPurchase also converts
 * itself to and from JSONObject using the key constants it declares, so records can be stored and
 * rebuilt.
 */
package com.fenritor.pca.billing.inapp;

import android.text.TextUtils;

import com.fenritor.pca.billing.inapp.util.Base64;
import com.fenritor.pca.billing.inapp.util.Base64DecoderException;
import com.fenritor.pca.utils.PCAUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the nonce set and the random source are shared by every caller in the
 * process.
 */
public class Security {

	private static final String TAG	 = "Security";
	
	
    /**
     * Algorithm names passed to KeyFactory and Signature: the key must be an RSA key in X.509 form
     * and signatures must be SHA-1 with RSA.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * One SecureRandom instance is reused for every nonce instead of being created per call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Stores the set of nonces known to this security manager.
     */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    
    /**
     * Generates a random nonce (number used once) and remembers it.
     * @return the generated nonce.
     */
    public static long generateNonce() {
        // The nonce is stored before it is returned, because verifyPurchase rejects any data whose
        // nonce is not in the set; a repeated value is stored only once, since it is a set.
        long nonce = RANDOM.nextLong();
        sKnownNonces .add(nonce);
        return nonce;
    }


    /**
     * verifyPurchase calls this after a successful parse so the same signed data cannot be
     * accepted twice; removing a nonce that is not present does nothing.
     */
    public static void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }


    /**
     * verifyPurchase uses this lookup. A nonce missing from the data is read as 0 and passes only
     * if 0 was generated and is still stored.
     */
    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }


    /** Class to hold the verified purchase information. */
    public static class VerifiedPurchase {
        public long purchaseTime;	// time of this purchase
        public String productId; 	// product id
        public String orderId;		// order id
        
        /**
         * Set by the constructor, or by fromJSONObject only for codes 0, 1 and 2; any other code
         * leaves the current value, which is null on a new object.
         */
        public Consts.PurchaseState purchaseState;
        public String notificationId;
        
        public String developerPayload;
        public String purchaseToken;
        public String packageName;
        
        /**
         * Defaults to 0; toJSONObject writes it, but fromJSONObject does not read it back.
         */
        public int startId;
		/**
		 * toJSONObject saves inProcess and createdAt, but fromJSONObject does not read them, so a
		 * rebuilt object gets false and the time it was constructed.
		 */
		public boolean inProcess = false;
		public long createdAt = System.currentTimeMillis();
       
		public String extra;
		
		/**
		 * verifyPurchase uses this for each order; purchaseToken, startId and extra keep their
		 * defaults.
		 */
		public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload, String packageName) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.packageName = packageName;
        }

	
		/**
		 * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int before it is
		 * widened to long.
		 */
		public static final long TTL = 1000*60*60*24*1;	// 1day
	
		public VerifiedPurchase() {
		}
		
		/**
		 * Any key missing from jsonObject leaves its field at the default, because fromJSONObject
		 * skips each missing key on its own.
		 */
		public VerifiedPurchase(JSONObject jsonObject) {
			fromJSONObject(jsonObject);
		}
		 
		public String toString() {
			return 
				"purchaseState: " + purchaseState +
				" notificationId: " + notificationId + 
				" productId: " + productId +
				" orderId: " + orderId +
				" purchaseTime: " + purchaseTime +
				" developerPayload: " + developerPayload +
				" packageName: " + packageName +
				" inProcess: " + inProcess +
				" createdAt: " + createdAt +
				" extra: " + extra;
		}

		/**
		 * purchaseState is written as the name of one of six listed states and is left out when it
		 * is null or any other state. The other fields are stored under their key constants;
		 * putting a null value removes the key, so null strings do not appear. A JSONException is
		 * logged and the partly filled object is still returned.
		 */
		public JSONObject toJSONObject() {
			JSONObject jsonObject = new JSONObject();
			
			try {
				if (purchaseState == Consts.PurchaseState.CANCELED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "CANCELED");
				} else if (purchaseState == Consts.PurchaseState.PURCHASED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "PURCHASED");
				} else if (purchaseState == Consts.PurchaseState.REFUNDED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "REFUNDED");
				} else if (purchaseState == Consts.PurchaseState.FAILED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "FAILED");
				} else if (purchaseState == Consts.PurchaseState.USER_CANCELED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "USER_CANCELED");
				} else if (purchaseState == Consts.PurchaseState.BILLING_NOT_SUPPORTED) {
					jsonObject.put(Security.VerifiedPurchase.PURCHASE_STATE, "BILLING_NOT_SUPPORTED");
				}
				
				jsonObject.put(Security.VerifiedPurchase.NOTIFICATION_ID, notificationId);
				jsonObject.put(Security.VerifiedPurchase.PRODUCT_ID, productId);
				jsonObject.put(Security.VerifiedPurchase.ORDER_ID, orderId);
				jsonObject.put(Security.VerifiedPurchase.PURCHASE_TIME, purchaseTime);
				jsonObject.put(Security.VerifiedPurchase.DEVELOPER_PAYLOAD, developerPayload);
				jsonObject.put(Security.VerifiedPurchase.PACKAGE_NAME, packageName);
				jsonObject.put(Security.VerifiedPurchase.START_ID, startId);
				
				jsonObject.put(Security.VerifiedPurchase.IN_PROCESS, inProcess);
				jsonObject.put(Security.VerifiedPurchase.CREATED_AT, createdAt);
				
				jsonObject.put(Security.VerifiedPurchase.PURCHASE_TOKEN, purchaseToken);
				jsonObject.put(Security.VerifiedPurchase.EXTRA, extra);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			
			return jsonObject;
		}
		

		/** JSON Field names. */
		public static final String PURCHASE_STATE = "purchaseState";
		public static final String NOTIFICATION_ID = "notificationId";
		public static final String PRODUCT_ID = "productId";
		public static final String ORDER_ID = "orderId";
		public static final String PURCHASE_TIME = "purchaseTime";
		public static final String DEVELOPER_PAYLOAD = "developerPayload";
		public static final String PACKAGE_NAME = "packageName";
		public static final String START_ID = "startId";
		
		public static final String IN_PROCESS = "inProcess";
		public static final String CREATED_AT = "createdAt";
		public static final String PURCHASE_TOKEN = "purchaseToken";
		public static final String EXTRA = "extra";
		
		// Vars are set based on the dictionary
		public void fromJSONObject(JSONObject jsonObject) {
			try{
				// purchaseState is read as an integer: 0 gives PURCHASED, 1 CANCELED and 2
				// REFUNDED.
				int ps = jsonObject.getInt(PURCHASE_STATE);
				
				if (ps == 1) {
					purchaseState = Consts.PurchaseState.CANCELED;
				} else if (ps == 0) {
					purchaseState = Consts.PurchaseState.PURCHASED;
				} else if (ps == 2) {
					purchaseState = Consts.PurchaseState.REFUNDED;
				}
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			
			try {
				productId = jsonObject.getString(PRODUCT_ID);
			} catch (JSONException e) {
				PCAUtils.log(e);
			}
			
			try {
				orderId = jsonObject.getString(ORDER_ID);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			
			try {
				purchaseTime = jsonObject.getLong(PURCHASE_TIME);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			
			// A missing developer payload is skipped without logging, unlike the other keys.
			try {
				developerPayload = jsonObject.getString(DEVELOPER_PAYLOAD);
			} catch(JSONException e) {
			}
		
			try {
				packageName = jsonObject.getString(PACKAGE_NAME);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
		
			
			try {
				purchaseToken = jsonObject.getString(PURCHASE_TOKEN);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			
			
			try {
				extra = jsonObject.getString(EXTRA);
			} catch(JSONException e) {
				PCAUtils.log(e);
			}
			

		}
		
		/**
		 * Compares the state, purchaseTime, startId and the string fields, where null equals only
		 * null. purchaseToken, inProcess and createdAt are not compared.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			
			if (obj instanceof VerifiedPurchase) {
				VerifiedPurchase vp = (VerifiedPurchase)obj;
				
				if (	vp.purchaseState == purchaseState &&
						(vp.notificationId == null && notificationId == null || vp.notificationId != null && vp.notificationId.equals(notificationId)) &&
						(vp.productId == null && productId == null || vp.productId != null && vp.productId.equals(productId)) &&
						(vp.orderId == null && orderId == null || vp.orderId != null && vp.orderId.equals(orderId)) &&
						vp.purchaseTime == purchaseTime &&
						(vp.developerPayload == null && developerPayload == null || vp.developerPayload != null && vp.developerPayload.equals(developerPayload)) &&
						(vp.packageName == null && packageName == null || vp.packageName != null && vp.packageName.equals(packageName)) &&
						vp.startId == startId &&
						(vp.extra == null && extra == null || vp.extra != null && vp.extra.equals(extra)) ) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
		}
    }

    /**
     * Verifies that the data was signed with the given signature, and returns
     * the list of verified purchases. The data is in JSON format and contains
     * a nonce (number used once) that we generated and that was signed
     * (as part of the whole data string) with a private key. The data also
     * contains the {@link Consts.PurchaseState} and product ID of the purchase.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        // Null data is rejected before any check, and callers receive null as the rejection
        // signal.
        if (signedData == null) {
            PCAUtils.log(TAG, "data is null");
            return null;
        }
        
    	// With a null or empty signature the check is skipped and verified stays false, so the
    	// data is still parsed but PURCHASED orders are dropped in the loop below.
    	boolean verified = false;
    	if (!TextUtils.isEmpty(signature)) {
	    	// Base64 text of the X.509-encoded public key; generatePublicKey throws
	    	// IllegalArgumentException if it cannot be decoded or parsed.
	    	String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkTNcK84M3B2/9mxkCHNNRits0rCd2OlmyYlWGUdR04VOi7Bl8arvxV+VcOAGyna0glnTz38uCm68zm/p6CqWbwEcDd5Eey4f2iPyzYWhtymVTMx8pMWlKWsfAsjigFtVAYYZTJVCaynWGZ3TIqOeU3X68M7uJwWihWFfFNSg/Fc+s/HvLl2yx7SvbqTrLwRe5ouHpakYlzhasHhT7R4BFxs7E08R8Zdg0gSyyqfIykWsbfB98n26HuPsCD4lxcZAS0rqTc2bS52BWI7QbjEBuWKIUGPWF6OrrJE8sao49XQfXG5QUzKZm3ZeGzFfP/UZW5FXnSsmQcwGsb2BWe9VKQIDAQAB";
	    	PublicKey key = Security.generatePublicKey(base64EncodedPublicKey);
	    	verified = Security.verify(key, signedData, signature);
	        // A signature that is present but does not match rejects the whole data.
	        if (!verified) {
	            PCAUtils.log(TAG, "signature does not match data.");
	            return null;
	        }
    	}

    	
        long nonce = 0L;
        JSONArray orders = null;
        int numOrders = 0;
        JSONObject jObject;

        try {
            jObject = new JSONObject(signedData);

            // optLong gives 0 when "nonce" is missing, and optJSONArray gives null when "orders"
            // is missing, which leaves numOrders at 0 so the loop does nothing.
            nonce = jObject.optLong("nonce");
            orders = jObject.optJSONArray("orders");
            if (orders != null) {
                numOrders = orders.length();
            }
        } catch (JSONException e) {
            // Data that is not a JSON object is rejected without logging.
            return null;
        }

        // An unknown nonce rejects the data. This also covers data replayed after a successful
        // call has removed its nonce.
        if (!Security.isNonceKnown(nonce)) {
        	PCAUtils.log(TAG, "Nonce not found: " + nonce);
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        try {
            // purchaseState, productId, packageName and purchaseTime are required, and a missing
            // one rejects the whole batch. orderId defaults to an empty string, and notificationId
            // and developerPayload default to null.
            for (int i = 0; i < numOrders; i++) {
                JSONObject jElement = orders.getJSONObject(i);
                int responseCode = jElement.getInt("purchaseState");
                Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(responseCode);
                String productId = jElement.getString("productId");
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);

                // If the purchase state is PURCHASED, then we require a
                // verified signature.
                if (purchaseState == Consts.PurchaseState.PURCHASED && !verified) {
                    // Orders in other states, such as CANCELED or REFUNDED, are still kept when
                    // the data is unsigned.
                    continue;
                }
                purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId, purchaseTime,
                        developerPayload, packageName));
            }
        } catch (JSONException e) {
            // On a parse error the nonce is left in the set, so the same nonce can be checked
            // again.
            PCAUtils.log(TAG, e);
            return null;
        }
        // The nonce is removed only after all orders parse, which makes the data single-use: a
        // second call with it fails at the nonce check.
        Security.removeNonce(nonce);
        return purchases;
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     * 
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // A missing RSA provider is an environment error and becomes an unchecked
        // RuntimeException. Bad key text is logged and becomes IllegalArgumentException.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
        	PCAUtils.log(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
        	PCAUtils.log(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     * 
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
    	// Every failure, including bad Base64 in the signature, is logged and yields false, so
    	// callers see only true or false and never an exception from this method.
    	boolean ret = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The signature covers the exact bytes of signedData, so the string must be passed
            // unchanged from what was signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
            	PCAUtils.log(TAG, "Signature verification failed.");
            } else {
            	ret = true;
            }
        } catch (NoSuchAlgorithmException e) {
        	PCAUtils.log(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
        	PCAUtils.log(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
        	PCAUtils.log(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
        	PCAUtils.log(TAG, "Base64 decoding failed.");
        }
        
        return ret;
    }
}
