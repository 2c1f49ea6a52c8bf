/*
 * IntentService that reports install data to the server's install_log.php. sendReferrer and
 * sendGCMRegId URL-encode one name=value pair and pass it through startService as a SEND_REQUEST
 * intent, while getAndSendGCMRegId queues a CHECK_GCM_REG_ID intent. onHandleIntent runs on the
 * worker thread and dispatches on the action extra; the GCM check either starts registration or,
 * when an id is already stored, queues another SEND_REQUEST carrying it. sendRequest prefixes the
 * device id, issues a GET and logs the status line or the exception.
 */
package com.fenritor.pca.services;

import com.fenritor.pca.http.ConnectionClass;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.fenritor.pca.utils.PCAUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class InstallLogService extends IntentService {
	private static final String LOG_TAG = "PCA InstallLogService";

	private static final String URL = "/install_log.php";

	private static final String ACTION = "action";
	/**
	 * Default for intents without an action extra, which sends them to the error branch in
	 * onHandleIntent.
	 */
	private static final int NO_ACTION = 0;
	private static final int SEND_REQUEST = 1;
	private static final int CHECK_GCM_REG_ID = 2;

	/**
	 * Parameters for request to ${domain}/install_log.php. Parameters should be URL-encoded.
	 */
	public static final String PARAMETERS = "parameters";

	private static final String REFERRER = "referrer";

	private static final String GCM_REG_ID = "gcm_reg_id";

	public InstallLogService() {
		super("InstallLogService");
	}

	/**
	 * @param encodedParemeters
	 *            Parameters should be URL-encoded and concatenated using "&" symbol. Parameter name and value should be
	 *            separated using "=" symbol.
	 */
	public static void startService(Context context, String encodedParemeters) {
		if (encodedParemeters == null) {
			throw new NullPointerException("Paremeters can't be null");
		}
		Intent intent = new Intent(context, InstallLogService.class);
		// Action and parameters travel as intent extras and are read back in onHandleIntent.
		intent.putExtra(ACTION, SEND_REQUEST);
		intent.putExtra(PARAMETERS, encodedParemeters);
		context.startService(intent);
	}

	public static void sendReferrer(Context context, String referrer) {
		if (referrer == null) {
			throw new NullPointerException("Referrer can't be null");
		}
		StringBuilder sb = new StringBuilder();
		// Example: referrer "utm_source=x&y" becomes "referrer=utm_source%3Dx%26y", so its own
		// separators cannot split the query.
		sb.append(REFERRER).append('=').append(Uri.encode(referrer));
		startService(context, sb.toString());
	}

	public static void sendGCMRegId(Context context, String GCMRegId) {
		if (GCMRegId == null) {
			throw new NullPointerException("GCMRegId can't be null");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(GCM_REG_ID).append('=').append(Uri.encode(GCMRegId));
		startService(context, sb.toString());
	}

	public static void getAndSendGCMRegId(Context context) {
		Intent intent = new Intent(context, InstallLogService.class);
		intent.putExtra(ACTION, CHECK_GCM_REG_ID);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PCAUtils.log(LOG_TAG, "Started. Intent: " + intent.toString());

		// Missing or unknown action values fall through to default, which only logs an error.
		int action = intent.getIntExtra(ACTION, NO_ACTION);
		switch (action) {
		case SEND_REQUEST:
			sendRequest(intent.getStringExtra(PARAMETERS));
			break;

		case CHECK_GCM_REG_ID:
			checkGCMRegisterId();
			break;
		default:
			PCAUtils.logError(LOG_TAG, "Action isn't set or is unknown");
			break;
		}
	}

	private void sendRequest(String parameters) {
		if (parameters == null) {
			PCAUtils.log(LOG_TAG, "Parameters are not set in intent");
			return;
		}

		String deviceId = getTelephonyDeviceId();
		// A null device id is sent as an empty value rather than as the text "null".
		if (deviceId == null) {
			deviceId = "";
		}

		StringBuilder sb = new StringBuilder();
		// The scheme is https when the pca.host system property is unset and http when it is set;
		// the host comes from ConnectionClass.host.
		sb.append(System.getProperty("pca.host") == null ? "https://" : "http://")
			.append(ConnectionClass.host("android.messenger.example"))
			.append(URL);
		// Example: device id "123" and parameters "referrer=abc" give a URL ending in
		// "install_log.php?device_id=123&referrer=abc".
		sb.append("?").append("device_id").append("=").append(Uri.encode(deviceId));
		sb.append("&").append(parameters);

		HttpUriRequest requestMethod = new HttpGet(sb.toString());
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			PCAUtils.log(LOG_TAG, "Request to server: " + sb.toString());
			httpResponse = client.execute(requestMethod);
			PCAUtils.log(LOG_TAG, "Response of server: " + httpResponse.getStatusLine());
		} catch (ClientProtocolException e) {
			PCAUtils.log(LOG_TAG, e);
		} catch (IOException e) {
			PCAUtils.log(LOG_TAG, e);
		} finally {
			// Shutting down the connection manager in finally releases the client's connections
			// whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
	}

	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private void checkGCMRegisterId() {
		// Below API level 8 this method does nothing.
		if (Build.VERSION.SDK_INT > 7) {
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			// An empty registration id means the device is not registered, so registration is
			// requested and no id is sent on this pass.
			if (regId.equals("")) {
				PCAUtils.log(LOG_TAG, "GSM isn't registered. Request to Goolge will be sent.");
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} else {
				PCAUtils.log(LOG_TAG, "GSM registered. Request to our server will be sent.");
				// The existing id goes out through a new SEND_REQUEST intent, which the
				// IntentService queue handles after the current intent finishes.
				this.sendGCMRegId(getApplicationContext(), regId);
			}
		}
	}

}
