/*
 * Runs one app instance under Robolectric through four stages: install-referrer delivery, push
 * registration, push display and crash reporting. Each stage is checked against the lists that
 * Misc keeps of what the chat server received. The referrer broadcast goes out before
 * AppHost.start, so the receiver already holds it when the app starts. Every check polls with
 * waitFor because the app reports from its own threads. The has helper scans a list while holding
 * AppHost.server's monitor.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatserver.Account;
import chatserver.Misc;

import com.fenritor.pca.receivers.InstallReferrerReceiver;
import com.google.android.gcm.GCMRegistrar;

@RunWith(RobolectricTestRunner.class)
public class PushAndReportsTest {

	@Test
	public void referrerPushAndCrashReportReachTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Misc exposes the server's installs, referrers and crashes lists, which every later wait
		// and assertion reads.
		Misc misc = Misc.of(AppHost.server());
		// the store tells the freshly installed app where it came from
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=friend"));
		AppHost.start();
		// The referrer must show up in both the install and referrer records, and the receiver's
		// stored copy must be null by then, meaning the app has passed it on and dropped it.
		waitFor(30000, () -> has(misc.installs, "referrer", "utm_source=friend") && has(misc.referrers, "referrer", "utm_source=friend")
				&& InstallReferrerReceiver.getReferrer() == null);

		// after login the push registration id reaches the server
		Peer fay = Peer.signUp(AppHost.server, "fay@example.org", "secret1", "Fay", "female");
		AppHost.logIn("fay@example.org", "secret1");
		Account me = AppHost.server.account(fay.accId);
		// The push id reaches the account only after login triggers registration, so the code
		// waits for it rather than reading it at once.
		waitFor(30000, () -> me.gcmId != null);
		// The id kept on the device by GCMRegistrar must equal the account's, and an install
		// record must carry the same id.
		assertEquals(GCMRegistrar.getRegistrationId(app), me.gcmId);
		assertTrue(has(misc.installs, "gcm_reg_id", me.gcmId));

		// a push message shows in the status bar
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("title", "Ann")
				.putExtra("message", "Ann wrote to you"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, so a duplicate post would keep this wait false
		// until it times out.
		waitFor(30000, () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ann wrote to you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The shadow exposes the Intent saved in the notification's PendingIntent, so the check
		// confirms a tap opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// an uncaught exception posts its report
		Thread t = new Thread(() -> {
			throw new IllegalStateException("broken on purpose");
		});
		t.start();
		// join returns only after the thread has died, and its uncaught-exception handler runs on
		// that thread before then; the report upload may still be in flight, hence the wait below.
		t.join();
		waitFor(30000, () -> misc.crashes.size() > 0);
		assertTrue(misc.crashes.get(0).optString("stacktrace").contains("broken on purpose"));
	}

	/**
	 * Returns true at the first object whose field equals value; a key missing from an object
	 * never matches unless value equals the default optString returns.
	 */
	static boolean has(java.util.List<JSONObject> list, String key, String value) {
		synchronized (AppHost.server) {
			for (JSONObject o : list)
				if (value.equals(o.optString(key)))
					return true;
			return false;
		}
	}
}
