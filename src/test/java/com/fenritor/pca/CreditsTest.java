/*
 * Checks the powerplay balance in the header and the paid "who viewed my profile" feature. Another
 * peer views the profile on the server before login, so a visit is listed. The first opening must
 * ask for 10 of the 30 welcome powerplays, then open the visitor list and record the feature on
 * the server. The second opening must skip the payment popup and leave the balance at 20.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chatserver.Account;

import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.view.GuestsListView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.controls.TabNavigator;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	/** The topmost popup of this class over the screen, or null. */
	static <T extends View> T popup(Class<T> cls) {
		// Children are scanned from last to first, so the most recently added matching popup wins.
		ViewGroup g = activity.findViewById(R.id.content_container);
		for (int i = g.getChildCount() - 1; i >= 0; i--)
			if (cls.isInstance(g.getChildAt(i)))
				return cls.cast(g.getChildAt(i));
		return null;
	}

	/** From the scene finder to my profile, then a tap on "who viewed my profile" once a visit is listed. */
	static void openMyGuests() throws Exception {
		activity.findViewById(R.id.btn_profile).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView);
		View guests = TabNavigator.currentView().findViewById(R.id.btn_guests);
		// Tapping before the button has its listener would do nothing.
		waitFor(30000, () -> guests.hasOnClickListeners());
		guests.performClick();
	}

	static String header() {
		// Exact matches against this text, such as "30\n", require the header to show only that
		// one text.
		return texts(activity.findViewById(R.id.header));
	}

	@Test
	public void myPowerplaysShowAndTheWelcomePowerplaysPayForWhoViewedMyProfile() throws Exception {
		AppHost.start();
		Peer cara = Peer.signUp(AppHost.server, "cara@example.org", "secret1", "Cara", "female");
		// The visit is recorded on the server before the app logs in, so the list is not empty.
		Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male").call("pingProfile", "accId", cara.accId);
		AppHost.logIn("cara@example.org", "secret1");
		waitFor(30000, () -> header().equals("30\n"));

		// the feature costs 10 of the 30 welcome powerplays; paid, the list of visitors opens
		openMyGuests();
		waitFor(30000, () -> popup(DialogAcceptPayment.class) != null);
		DialogAcceptPayment pay = popup(DialogAcceptPayment.class);
		// The popup's own texts serve as the failure message; cost, balance and button must be
		// consecutive lines.
		assertTrue(texts(pay), texts(pay).contains("Costs 10 powerplays\nPowerPlays: 30\nPay"));
		pay.findViewById(R.id.btn_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof GuestsListView && texts(TabNavigator.currentView()).contains("Bob"));
		Account me = AppHost.server.account(cara.accId);
		// 30 minus the 10 paid leaves 20.
		assertEquals(20, me.powerplays);
		assertTrue(me.features.contains("view_who_viewed_my_profile"));

		// bought once, it opens without asking again
		activity.runOnUiThread(() -> TabNavigator.backToHome(false));
		waitFor(30000, () -> header().equals("20\n"));
		openMyGuests();
		waitFor(30000, () -> TabNavigator.currentView() instanceof GuestsListView);
		// No payment popup on the second opening, and the balance unchanged, show the purchase is
		// kept.
		assertNull(popup(DialogAcceptPayment.class));
		assertEquals(20, me.powerplays);
	}
}
