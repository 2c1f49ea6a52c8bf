package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static com.fenritor.pca.CreditsTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatserver.Account;

import com.android.vending.billing.StandInBillingService;
import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.view.DialogCoinsShop;
import com.fenritor.pca.view.DialogPowerplayShop;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.notification.DialogPPShow;
import com.fenritor.pca.view.notification.TopupOkNotification;

@RunWith(RobolectricTestRunner.class)
public class PowerplayShopTest {

	/**
	 * Text of the current TabNavigator view, which the shop checks look through.
	 */
	static String top() {
		return texts(TabNavigator.currentView());
	}

	/**
	 * The first child of the button box is the first offer in whichever shop is showing.
	 */
	static void buyFirst() {
		((ViewGroup) TabNavigator.currentView().findViewById(R.id.btn_box)).getChildAt(0).performClick();
	}

	@Test
	public void tooFewPowerplaysLeadToTheShopsAndCoinsFromGooglePlayBuyPowerplays() throws Exception {
		AppHost.start();
		Peer dave = Peer.signUp(AppHost.server, "dave@example.org", "secret1", "Dave", "male");
		Peer.signUp(AppHost.server, "eve@example.org", "secret2", "Eve", "female").call("pingProfile", "accId", dave.accId);
		Account me = AppHost.server.account(dave.accId);
		// Set directly on the server account so the balance is below the feature's cost before
		// Dave logs in.
		me.powerplays = 5;
		AppHost.logIn("dave@example.org", "secret1");

		// 5 powerplays do not pay for "who viewed my profile" (10): the payment offers the powerplay shop
		CreditsTest.openMyGuests();
		waitFor(30000, () -> popup(DialogAcceptPayment.class) != null);
		assertTrue(texts(popup(DialogAcceptPayment.class)).contains("PowerPlays: 5\nBuy PowerPlays"));
		popup(DialogAcceptPayment.class).findViewById(R.id.btn_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof DialogPowerplayShop);
		// The failed assertion prints the shop text as its message.
		assertTrue(top(), top().contains("Coins: 0") && top().contains("10 PowerPlays\nfor 100 coins"));

		// no coins for the pack: the server refuses it and the app offers the coins shop
		buyFirst();
		waitFor(30000, () -> popup(DialogPPShow.class) != null);
		assertTrue(texts(popup(DialogPPShow.class)).contains("Insufficient funds."));
		popup(DialogPPShow.class).findViewById(R.id.btn_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof DialogCoinsShop);
		assertTrue(top(), top().contains("100 coins\n$0.99"));

		// Google Play (the stand-in) leaves the purchase unpaid: no coins
		buyFirst();
		// Runs the billing intent that the app started. Unpaid, the dialog closes and the coins
		// stay at 0, with the coins shop still open.
		AppHost.runNextIntentSender();
		waitFor(30000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, me.coins);
		assertTrue(TabNavigator.currentView() instanceof DialogCoinsShop);

		// paid: the coins arrive, the top-up popup shows and the shop closes
		StandInBillingService.paidForTests = true;
		buyFirst();
		AppHost.runNextIntentSender();
		// After a paid purchase the app shows the top-up popup and returns to the powerplay shop.
		waitFor(30000, () -> popup(TopupOkNotification.class) != null && TabNavigator.currentView() instanceof DialogPowerplayShop);
		assertTrue(texts(popup(TopupOkNotification.class)).contains("Your purchase was successful."));
		assertEquals(100, me.coins);
		waitFor(30000, () -> top().contains("Coins: 100"));

		// the coins buy the powerplays
		buyFirst();
		waitFor(30000, () -> popup(DialogPPShow.class) != null);
		// 5 powerplays plus the pack's 10 gives 15, and its 100 coins take the balance from 100 to
		// 0.
		assertTrue(texts(popup(DialogPPShow.class)).contains("You have 15 PowerPlays now."));
		assertEquals(0, me.coins);
		assertEquals(15, me.powerplays);
	}
}
