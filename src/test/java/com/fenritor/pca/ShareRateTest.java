/*
 * Seeds login_count at 2 in the app's preferences before start, so the login in this run is the
 * third. The run checks the login screen's update links, the rate popup after that login and the
 * share chooser in that order. Each started activity is read from Robolectric's record with
 * getNextStartedActivity, which returns one record per call, so the reads follow the order of the
 * taps.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.view.controls.NavigationController;

@RunWith(RobolectricTestRunner.class)
public class ShareRateTest {

	@Test
	public void updateAccountShareAndRateOnTheThirdLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(PersistantStorage.STORAGE_NAME, 0);
		// commit writes synchronously, so the count is stored before the app reads it at start.
		prefs.edit().putInt("login_count", 2).commit();
		MainActivity a = AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");

		NavigationController.openLoginView(a);
		a.findViewById(R.id.update_block).performClick();
		AppHost.pump();
		a.findViewById(R.id.mobile_powerchat_button).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Only the path of the link is checked, not its host.
		assertEquals("/androidpc/link.php", link.getData().getPath());
		a.findViewById(R.id.update_account_email).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { a.getString(R.string.support_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Back closes the update screen before logging in.
		a.onBackPressed();
		AppHost.pump();

		AppHost.logIn("ann@example.org", "secret1");
		AppHost.waitFor(30000, () -> AppHost.shown(R.id.btn_open) != null);
		// The rate popup's button has appeared, and the counter has reached 3.
		assertEquals(3, prefs.getInt("login_count", 0));
		AppHost.shown(R.id.btn_open).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rate link is built from the app's own package name.
		assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());
		// Tapping the button must also dismiss the popup.
		AppHost.waitFor(30000, () -> AppHost.shown(R.id.btn_open) == null);

		AppHost.waitFor(30000, () -> a.findViewById(R.id.btn_share).isShown());
		a.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with a referrer parameter, "user:" plus Ann's account id,
		// URL-encoded as user%3A.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?referrer=user%3A" + AppHost.server.byEmail("ann@example.org").accId));
	}
}
