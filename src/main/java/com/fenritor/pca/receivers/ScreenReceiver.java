/*
 * Tracks whether the screen is on from screen-on and screen-off broadcasts, keeping the state in
 * static fields so getIdleTime can report idle seconds to any caller.
 */
package com.fenritor.pca.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenritor.pca.utils.PCAUtils;

public class ScreenReceiver extends BroadcastReceiver {

	private static boolean screenOn = true;
	private static long idleFrom = 0;
	private static final long NOT_IDLE_TIME = 59;

	public static long getIdleTime() {
		if (screenOn) {
			// While the screen is on, a fixed 59 is returned rather than zero.
			return NOT_IDLE_TIME;
		} else {
			// Example: if the screen went off 125,400 ms ago, this gives 125 seconds, because
			// integer division drops the remainder.
			return (System.currentTimeMillis() - idleFrom) / 1000;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			setScreenOff();
		} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			setScreenOn();
		}
	}

	public static void setScreenOff() {
		// The guard keeps a repeated SCREEN_OFF from resetting idleFrom, so idle time counts from
		// the first off event.
		if (screenOn) {
			PCAUtils.log("*()*()*()*()*()*()ACTION_SCREEN_OFF");
			screenOn = false;
			idleFrom = System.currentTimeMillis();
		}
	}

	public static void setScreenOn() {
		if (!screenOn) {
			PCAUtils.log("*()*()*()*()*()*()ACTION_SCREEN_ON");
			screenOn = true;
		}
	}

}
