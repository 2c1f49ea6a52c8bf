/*
 * Android service that starts the app's subsystems when created and shuts them down when
 * destroyed. onCreate stores the instance statically and runs startservice, then records the first
 * Gmail account in ChatData and all Gmail accounts in gmailAccs, and finally touches the billing
 * singleton. startservice asks the service to stop again if MainActivity has no instance;
 * otherwise it starts the facade, cache, chat data and HTTP checker. stopThreads saves chat data
 * only if startservice loaded it, then stops the connection, cache, checkers and service, and
 * onDestroy calls it.
 */
package com.fenritor.pca.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.billing.inapp.GooglePlayInappBilling;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.error.handler.MemoryLimitChecker;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.http.HttpChecker;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.notification.BanNotification;
import com.fenritor.pca.view.notification.EventsDialogCloseNotification;
import com.fenritor.pca.view.notification.EventsDialogInfoNotification;
import com.fenritor.pca.view.notification.EventsDialogUpdateNotification;
import com.fenritor.pca.view.notification.NENotification;
import com.fenritor.pca.view.notification.NonLoginNotification;
import com.fenritor.pca.view.notification.UnknownProtocolNotification;
import com.fenritor.pca.view.notification.WrongSessionNotification;

import java.util.HashSet;
import java.util.Set;

public class InitService extends Service {

	/**
	 * Assigned only in onCreate and returned by getInstance, so it is null before the first
	 * onCreate.
	 */
	private static InitService instance = null;

	/**
	 * Lets stopThreads save chat data only when startservice finished loading it, and at most once
	 * per load.
	 */
	private boolean chatDataLoaded = false;
	
	/**
	 * fillGmailAccs swaps in a newly built set rather than modifying this one.
	 */
	public static Set<String> gmailAccs  = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static InitService getInstance() {
		return instance;
	}

	/**
	 * Only MainActivity's static instance is checked, not other activities.
	 */
	public boolean isActivitiesAreAlive() {
		return MainActivity.getInstance() != null;
	}

	public void checkActivities() {
	}

	@Override
	public void onCreate() {
		PCAUtils.log("Creating service...");
		super.onCreate();
		InitService.instance = this;
		PCAUtils.log("Service created :)");
		startservice();
		// Only the first account ending in "@gmail.com" becomes the possible email; if none match,
		// setPossibleEmail is not called.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			if (possibleEmail.endsWith("@gmail.com")) {
				ChatData.setPossibleEmail(possibleEmail);
				break;
			}
		}
		fillGmailAccs();
		
		GooglePlayInappBilling.getInstance();
	}

	private void fillGmailAccs() {
		Set<String> temp = new HashSet<String>();
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			if (possibleEmail.endsWith("@gmail.com")) {
				temp.add(possibleEmail);
			}
		}
		gmailAccs = temp;
	}
			
	private void startservice() {
		PCAUtils.log("Starting service...");
		MemoryLimitChecker.getInstance().start();
		clearDialogStaticVars();
		// With no live activity, chat data is reset and the service requests its own stop instead
		// of starting subsystems; onCreate still goes on to read accounts afterwards.
		if (!isActivitiesAreAlive()) {
			PCAUtils.log("No activities!!!");
			ChatData.recreate();
			Intent intent = new Intent(this, InitService.class);
			stopService(intent);

		} else {
			PCAUtils.log("ApplicationFacade.getInst().startup()...");
			ApplicationFacade.getInst().startup();
			Cache2.init();

			ChatData.getInstance().init();
			// Set only after init returns, so an init that throws leaves the flag false and
			// stopThreads skips the save.
			chatDataLoaded = true;

			PCAUtils.log("Start http checker...");
			HttpChecker.getInstance().startChecker();
			PCAUtils.log("Service started :)");
		}
	}

	public void stopThreads() {
		PCAUtils.log("ConnectionClass.getInstance().stop()...");
		if (chatDataLoaded) {
			// Saving happens before ChatData.recreate further down, so the loaded data is written
			// before it is replaced.
			ChatData.getInstance().save();
			chatDataLoaded = false;
		}
		ConnectionClass.getInstance().stop();
		Cache2.stopThreads();

		PCAUtils.log("ChatData.recreate()...");
		ChatData.recreate();
		PCAUtils.log("Stop http checker...");
		HttpChecker.getInstance().stopChecker();
		MemoryLimitChecker.getInstance().stop();

		PCAUtils.log("Stop service...");
		Intent svc = new Intent(this, InitService.class);
		stopService(svc);
		PCAUtils.log("Stopped :)");
	}

	@Override
	public void onDestroy() {
		PCAUtils.log("Destroying...");
		stopThreads();
		super.onDestroy();
		
		Intent svc = new Intent(this, InitService.class);
		stopService(svc);
		PCAUtils.log("Service destroyed");
		
		// After shutdown, the current activity from ActivityUtils, if there is one, is finished as
		// well.
		Activity activity = ActivityUtils.getActivity();
		if(activity != null){
			activity.finish();
		}
	}
	
	/**
	 * Calls init on each of the eight notification classes every time startservice runs.
	 */
	private void clearDialogStaticVars() {
		BanNotification.init();
		EventsDialogCloseNotification.init();
		EventsDialogInfoNotification.init();
		EventsDialogUpdateNotification.init();
		NENotification.init();
		NonLoginNotification.init();
		UnknownProtocolNotification.init();
		WrongSessionNotification.init();
		
	}
}
