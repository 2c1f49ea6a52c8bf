/*
 * Stand-in for GCMRegistrar of Google's old push client library (gcm.jar), written for this
 * project from the app's calls; the push service behind it is gone. register() makes a
 * registration id on the device, keeps it in SharedPreferences and hands it to the app's
 * GCMIntentService (<package>.GCMIntentService) with the registration intent, as the push
 * service would. Only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "gcm_standin";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Push needs API 8 or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** The manifest must declare the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(serviceComponent(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceComponent(context).getClassName() + " in the manifest");
		}
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).putBoolean(KEY_ON_SERVER, false).commit();
		context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setComponent(serviceComponent(context));
	}

	private static ComponentName serviceComponent(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
