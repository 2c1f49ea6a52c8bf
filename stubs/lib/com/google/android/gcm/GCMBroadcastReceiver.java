/*
 * Stand-in for GCMBroadcastReceiver of Google's old push client library (gcm.jar), written for
 * this project: the receiver the manifest declares for push intents. It hands each one on to the
 * app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(GCMRegistrar.serviceIntent(context, intent.getAction()).putExtras(intent));
	}
}
