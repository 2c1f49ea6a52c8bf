/*
 * Checks the back button across the app's screen stacks. From Ann's profile, back returns to the
 * scene finder. An accepted chat request from Bob opens a dialog, where back asks to leave: cancel
 * keeps the dialog, and confirming leaves it, after which the server rejects Bob's writes. Back on
 * the home screen opens the quit dialog, and quitting with its checkbox cleared finishes the
 * activity. After quitting, Ann still has one server session and ChatData's stored password is
 * empty.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import chatserver.Account;
import chatserver.ChatServer;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Polls until the current TabNavigator view is an instance of the given class.
	 */
	private static void waitOn(Class<?> screen) throws Exception {
		AppHost.waitFor(30000, () -> screen.isInstance(TabNavigator.currentView()));
	}

	/**
	 * The first argument is the command name and the rest are its parameters; for example
	 * ("dialogWrite", "dialogId", 5, ...) calls call("dialogWrite", "dialogId", 5, ...). Checked
	 * exceptions are rethrown as AssertionError so the helper can run inside a waitFor lambda.
	 */
	private static int error(Peer p, Object... call) {
		try {
			return p.call((String) call[0], java.util.Arrays.copyOfRange(call, 1, call.length)).getInt("error");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * In-app popups are placed in the content container, so their text is read from there.
	 */
	private static String popups() {
		return AppHost.texts(AppHost.activity.findViewById(R.id.content_container));
	}

	@Test
	public void backPopsLeavesADialogThroughItsPopupAndQuitsFromHome() throws Exception {
		MainActivity a = AppHost.start();
		ChatServer server = AppHost.server;
		Account ann = server.account(Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female").accId);
		Peer bob = Peer.signUp(server, "bob@example.org", "secret2", "Bob", "male");
		AppHost.logIn("ann@example.org", "secret1");

		NavigationController.openMyProfileView(a);
		waitOn(ProfileView.class);
		AppHost.back();
		waitOn(SceneFinderView.class);

		bob.call("dialogRequest", "toAccId", ann.accId);
		// The expected text is formatted from the app's own string resource, so the check follows
		// the wording.
		String wants = a.getString(R.string.user_wants_a_chat, "Bob");
		AppHost.waitFor(30000, () -> popups().contains(wants));
		AppHost.shown(R.id.btn_accept).performClick();
		AppHost.waitFor(30000, () -> MainActivity.currentStack().isDialog());
		long dialogId = ((ChatView) TabNavigator.currentView()).getRoomId();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// While a dialog is open, the options menu hides its root item.
		assertFalse(menu.findItem(R.id.m_root).isVisible());

		String question = a.getString(R.string.leave_dialog_question);
		AppHost.back();
		AppHost.waitFor(30000, () -> popups().contains(question));
		AppHost.shown(R.id.btn_cancel).performClick();
		AppHost.waitFor(30000, () -> !popups().contains(question));
		assertTrue(MainActivity.currentStack().isDialog());
		AppHost.back();
		AppHost.waitFor(30000, () -> popups().contains(question));
		AppHost.shown(R.id.btn_open).performClick();
		waitOn(SceneFinderView.class);
		// Polls because leaving reaches the server asynchronously; Bob's write is expected to come
		// back with error code 6 instead of success.
		AppHost.waitFor(30000, () -> error(bob, "dialogWrite", "dialogId", dialogId, "msgText", "still there?") == 6);

		AppHost.back();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals(a.getString(R.string.exit), org.robolectric.Shadows.shadowOf(quit).getTitle().toString());
		((CheckBox) quit.findViewById(R.id.quit_checkbox)).setChecked(false);
		quit.findViewById(R.id.button_quit_yes).performClick();
		AppHost.waitFor(30000, () -> a.isFinishing());
		assertEquals(1, server.sessions().stream().filter(s -> s.account == ann).count());
		assertEquals("", ChatData.getInstance().getPassword());
	}
}
