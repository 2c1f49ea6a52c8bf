/*
 * Bans the logged-in account on the server, expects the app to show the ban notice, and after the
 * notice is dismissed expects InitService to be the next service stopped. Back then opens the quit
 * dialog, and confirming it must finish the activity while the account's server sessions still
 * number two.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import chatserver.Account;
import chatserver.ChatServer;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.services.InitService;

@RunWith(RobolectricTestRunner.class)
public class BanTest {

	private static boolean banned(MainActivity a) {
		return AppHost.texts(a.findViewById(R.id.content_container)).contains("You have been banned");
	}

	@Test
	public void aBanStopsTheConnectionAndQuitSkipsTheLogout() throws Exception {
		MainActivity a = AppHost.start();
		ChatServer server = AppHost.server;
		Account ann = server.account(Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female").accId);
		AppHost.logIn("ann@example.org", "secret1");

		// The ban runs until 3600 past the server's own current time.
		server.ban(ann.accId, server.now() + 3600);
		AppHost.waitFor(30000, () -> banned(a));
		assertTrue(ChatData.getInstance().isBanned());
		// Screens and popups share ids, so shown() picks the visible cancel button.
		AppHost.shown(R.id.btn_cancel).performClick();
		AppHost.waitFor(30000, () -> !banned(a));
		assertEquals(InitService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// AppHost.back() first taps any help overlay away, since Back waits while a popup shows.
		AppHost.back();
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.button_quit_yes).performClick();
		AppHost.waitFor(30000, () -> a.isFinishing());
		// Sessions are counted by account object identity; two must remain after quitting.
		assertEquals(2, server.sessions().stream().filter(s -> s.account == ann).count());
	}
}
