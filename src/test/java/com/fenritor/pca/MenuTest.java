/*
 * Checks options menu items against the screen each one runs on. menu() inflates and prepares a
 * fresh RoboMenu to read enabled state, and select() clicks an item through the activity shadow
 * and pumps. A quit request made before login is cancelled. After Ann logs in, the test covers the
 * root item, adding a friend, editing her own and another's profile, deleting a mail thread,
 * blacklisting, leaving a room and a final quit dialog. Effects are verified on the server
 * accounts, not only on screen.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Account;
import chatserver.ChatServer;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.ProfileEditor;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.SearchView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Built anew on every call, so enabled states reflect the current screen and not a stale menu.
	 */
	private static Menu menu() {
		RoboMenu m = new RoboMenu(AppHost.activity);
		AppHost.activity.onCreateOptionsMenu(m);
		AppHost.activity.onPrepareOptionsMenu(m);
		return m;
	}

	private static void select(int item) {
		shadowOf(AppHost.activity).clickMenuItem(item);
		AppHost.pump();
	}

	/**
	 * Counts the entries in the peer's inbox data. Failures become AssertionError so the check can
	 * run inside a waitFor condition.
	 */
	private static int mails(Peer p) {
		try {
			return p.call("getMyInbox").getJSONObject("data").getJSONObject("data").length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void waitOn(Class<?> screen) throws Exception {
		AppHost.waitFor(30000, () -> screen.isInstance(TabNavigator.currentView()));
	}

	@Test
	public void eachMenuItemDoesItsJobOnItsScreen() throws Exception {
		MainActivity a = AppHost.start();
		ChatServer server = AppHost.server;
		Peer annDevice = Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female");
		Peer bob = Peer.signUp(server, "bob@example.org", "secret2", "Bob", "male");
		Account ann = server.account(annDevice.accId);

		// Before login, close asks through an AlertDialog; its negative button must keep the
		// activity running.
		select(R.id.m_close);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.quit_request), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.pump();
		assertFalse(a.isFinishing());

		// Sent before Ann logs in, so her inbox holds a thread for the delete step.
		bob.call("sendInboxMessage", "accId", ann.accId, "text", "hello Ann");
		AppHost.logIn("ann@example.org", "secret1");
		waitOn(SceneFinderView.class);
		// Root is disabled at home and enabled once a screen is pushed.
		assertFalse(menu().findItem(R.id.m_root).isEnabled());
		select(R.id.m_add_friend);
		waitOn(SearchView.class);
		assertTrue(menu().findItem(R.id.m_root).isEnabled());
		NavigationController.openMyProfileView(a);
		waitOn(ProfileView.class);
		select(R.id.m_root);
		waitOn(SceneFinderView.class);
		// atHome shows the stack was reset, not that a new home view was pushed on top.
		assertTrue(MainActivity.currentStack().atHome());

		NavigationController.openMyProfileView(a);
		waitOn(ProfileView.class);
		// Waits until the profile is known to be Ann's own, so edit opens the editor instead of
		// refusing.
		AppHost.waitFor(30000, () -> ((ProfileView) TabNavigator.currentView()).isMy());
		select(R.id.m_edit);
		waitOn(ProfileEditor.class);
		select(R.id.m_root);

		NavigationController.openMailThread(a, bob.accId);
		waitOn(MessageThreadView.class);
		// The blocked-message text shows the thread has loaded before it is deleted.
		AppHost.waitFor(30000, () -> AppHost.texts(a.findViewById(R.id.content)).contains(a.getString(R.string.message_blocked)));
		select(R.id.m_delete_thread);
		waitOn(SceneFinderView.class);
		// Deletion is confirmed from Ann's side of the server, through her own peer connection.
		AppHost.waitFor(30000, () -> mails(annDevice) == 0);

		NavigationController.openProfile(a, bob.accId);
		AppHost.waitFor(30000, () -> AppHost.texts(a.getWindow().getDecorView()).contains("Bob"));
		select(R.id.m_edit);
		// On another user's profile, edit only shows a toast.
		assertEquals(a.getString(R.string.cant_edit_profile), ShadowToast.getTextOfLatestToast());
		select(R.id.m_add_to_blacklist);
		String question = a.getString(R.string.ask_add_to_blacklist, "Bob");
		AppHost.waitFor(30000, () -> AppHost.texts(a.findViewById(R.id.content_container)).contains(question));
		AppHost.shown(R.id.btn_accept).performClick();
		// The blacklist entry is checked on Ann's server account before the return home and the
		// confirming toast.
		AppHost.waitFor(30000, () -> ann.blacklist.contains(server.account(bob.accId)));
		waitOn(SceneFinderView.class);
		AppHost.waitFor(30000, () -> a.getString(R.string.was_added_to_blacklist, "Bob").equals(ShadowToast.getTextOfLatestToast()));

		AppHost.tapItem(a.findViewById(R.id.roomlist), "MUSIC");
		waitOn(ChatView.class);
		// Ann's server profile lists one room while in MUSIC and none after leaving.
		AppHost.waitFor(30000, () -> server.profile(ann, null).optJSONArray("rooms").length() == 1);
		select(R.id.m_leaveroom);
		waitOn(SceneFinderView.class);
		AppHost.waitFor(30000, () -> server.profile(ann, null).optJSONArray("rooms").length() == 0);

		// Once logged in, close shows the quit dialog with its own buttons rather than the
		// AlertDialog; "no" dismisses it and the activity stays.
		select(R.id.m_close);
		android.app.Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.findViewById(R.id.button_quit_no).performClick();
		assertFalse(quit.isShowing());
		assertFalse(a.isFinishing());
	}
}
