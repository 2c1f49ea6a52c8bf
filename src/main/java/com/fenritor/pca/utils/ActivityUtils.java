/*
 * Looks up the app's current activity through MainActivity's static instance, and uses it as the
 * context for stopping InitService.
 */
package com.fenritor.pca.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.services.InitService;

public class ActivityUtils {
	
	public static Activity getActivity() {
		Activity activity = MainActivity.getInstance();
		return activity;
	}

	/**
	 * Needs that instance to be non-null.
	 */
	public static void stopApp() {
		Activity activity = ActivityUtils.getActivity();
		Intent intent = new Intent(activity, InitService.class);
		activity.stopService(intent);
	}
	
}
