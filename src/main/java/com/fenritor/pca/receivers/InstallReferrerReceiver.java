/*
 * Captures the install-referrer broadcast, stores the referrer string in a private
 * shared-preferences file, and hands it to InstallLogService along with a request to look up and
 * send the GCM registration id. The static getReferrer and removeReferrer read and delete the same
 * key through PersistantStorage, and both throw NullPointerException until PersistantStorage
 * reports that its context is initialised.
 */
package com.fenritor.pca.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.services.InstallLogService;
import com.fenritor.pca.utils.PCAUtils;

public class InstallReferrerReceiver extends BroadcastReceiver {
	private static String LOG_TAG = "PCA InstallReferrerReceiver";

	/**
	 * Reassigned on every onReceive so putToPrefferences can open preferences; it holds the
	 * context of the latest broadcast.
	 */
	private Context context;

	private static String INSTALL_REFERRER = "installReferrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		PCAUtils.log(LOG_TAG, "Started. Intent: " + intent.toString());

		this.context = context;

		Bundle extras = intent.getExtras();
		// Nothing is stored or sent when the intent has no extras or no "referrer" string.
		if (extras != null) {
			String referrerString = extras.getString("referrer");
			if (referrerString != null) {
				PCAUtils.log(LOG_TAG, "Referrer: " + referrerString);
				putToPrefferences(extras.getString("referrer"));

				// The two calls queue separate service intents: one sends the referrer and the
				// other checks GCM registration.
				InstallLogService.sendReferrer(context, referrerString);
				InstallLogService.getAndSendGCMRegId(context);
			}
		}
	}

	private void putToPrefferences(String refferer) {
		SharedPreferences sp = context.getSharedPreferences("POWERCHAT_PERSISTANT_STORAGE", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is on disk before the service requests are
		// started.
		sp.edit().putString(INSTALL_REFERRER, refferer).commit();
	}

	/**
	 * This method can be called when application context is inited.
	 * 
	 * @return app install referrer
	 * @throws NullPointerException if appContext isn't yet set
	 */
	public static String getReferrer() {
		if (!PersistantStorage.isContextInited()) {
			throw new NullPointerException("This method can be called when application context is inited.");
		}

		return PersistantStorage.getString(INSTALL_REFERRER);
	}

	/**
	 * This method can be called when application context is inited.
	 */
	public static void removeReferrer() {
		if (!PersistantStorage.isContextInited()) {
			throw new NullPointerException("This method can be called when application context is inited.");
		}

		PersistantStorage.removeProperty(INSTALL_REFERRER);
	}

}
