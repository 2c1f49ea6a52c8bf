/*
 * Stand-in for the store's in-app billing service (the Play app's service behind
 * IInAppBillingService), written for this project so the app's billing code can run without the
 * store. Nothing is ever charged: isBillingSupported says supported (0), getPurchases lists what
 * is owned (nothing, unless paid below), getBuyIntent hands out a buy page (BuyActivity) whose
 * result is a purchase the user cancelled (RESPONSE_CODE 1), and consumePurchase answers 8 (item
 * not owned) for anything it did not sell.
 * paidForTests is the one switch to "paid": only test code may set it to true. The buy page then
 * answers RESULT_OK with a purchased item, which stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends Service {
	/** Test code only: true makes the buy page answer with a paid purchase. */
	public static boolean paidForTests = false;

	/** purchaseToken -> purchase data of items bought and not yet consumed */
	private static final LinkedHashMap<String, String> owned = new LinkedHashMap<String, String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent intent = new Intent(StandInBillingService.this, BuyActivity.class)
				.putExtra("packageName", packageName)
				.putExtra("productId", sku)
				.putExtra("developerPayload", developerPayload);
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				for (String purchase : owned.values()) {
					try {
						items.add(new JSONObject(purchase).getString("productId"));
						data.add(purchase);
						signatures.add("");
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(purchaseToken) != null ? 0 : 8;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The buy page. It shows nothing and at once answers the caller of startIntentSenderForResult.
	 */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent request = getIntent();
			Intent result = new Intent();
			if (paidForTests) {
				try {
					String token = UUID.randomUUID().toString();
					String purchase = new JSONObject()
						.put("orderId", "standin." + token)
						.put("packageName", request.getStringExtra("packageName"))
						.put("productId", request.getStringExtra("productId"))
						.put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0)
						.put("developerPayload", request.getStringExtra("developerPayload"))
						.put("purchaseToken", token)
						.toString();
					synchronized (owned) {
						owned.put(token, purchase);
					}
					result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "");
					setResult(RESULT_OK, result);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			} else {
				setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
			}
			finish();
		}
	}
}
