/*
 * Drives the app through Robolectric as a guest who never logs in. Bob is seeded on the test
 * server first, with a photo, an entry into room 3 and a public message there, so the rooms,
 * people and photos screens have content. Each first-visit help overlay is tapped through once,
 * and a second visit must show none. Writing in a room and opening a photo must both lead to the
 * login screen. Each tap is followed by AppHost.pump before state is read, and waits match
 * substrings of AppHost.texts.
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
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.HelpContentView;
import com.fenritor.pca.view.HelpItemView;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.LoginView;
import com.fenritor.pca.view.MediaGridView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.TopChattersView;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

/** A guest's first visit: help overlays once each, rooms, people and photos to look at, login to write. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	private static String screen() {
		return texts(TabNavigator.currentView());
	}

	/** The help overlay on top of the screen, or null. */
	private static HelpView overlay() {
		// Only the last child of the content container counts, so a HelpView under another child
		// gives null; with no children the index is -1, getChildAt returns null and so does this.
		ViewGroup c = activity.findViewById(R.id.content_container);
		View last = c.getChildAt(c.getChildCount() - 1);
		return last instanceof HelpView ? (HelpView) last : null;
	}

	/** Waits for the overlay showing text, taps it; returns what it shows next ("" when it closed). */
	private static String tapOverlay(String text) throws Exception {
		// The text picks which help step is expected, so an overlay showing a different step is
		// never tapped and the wait times out after 30000 ms.
		waitFor(30000, () -> overlay() != null && texts(overlay()).contains(text));
		overlay().findViewById(R.id.help_msg).performClick();
		AppHost.pump();
		// Trimmed so the comparison ignores whitespace around the message; an overlay that is gone
		// after the tap yields "".
		return overlay() == null ? "" : texts(overlay().findViewById(R.id.help_msg)).trim();
	}

	/** Waits until the screen is laid out (when first-visit help shows up), then checks that none does. */
	private static void noOverlay() throws Exception {
		// Help is only checked for after layout, and one pump gives it a chance to be added before
		// asserting it is absent.
		waitFor(30000, () -> TabNavigator.currentView().isLaidOut());
		AppHost.pump();
		assertNull(overlay());
	}

	/**
	 * Asserts right after a single pump, without waiting, so the screen must open synchronously on
	 * the tap.
	 */
	private static void open(int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		AppHost.pump();
		assertTrue(screen.isInstance(TabNavigator.currentView()));
	}

	private static void backHome() {
		TabNavigator.backToHome(false);
		AppHost.pump();
	}

	@Test
	public void aGuestLooksAroundAndIsAskedToLogInToWrite() throws Exception {
		// Bob acts before AppHost.start, so his photo and the room 3 message already exist when
		// the guest's first screens load.
		Peer bob = Peer.signUp(AppHost.server(), "bob@example.org", "secret2", "Bob", "male");
		bob.upload(Peer.jpeg(0x3366cc));
		bob.call("roomEnter", "roomId", 3);
		bob.call("roomWritePublic", "roomId", 3, "msgText", "anyone likes jazz?");
		AppHost.start();

		// first-visit help: the guest's steps only, then never again
		assertEquals("Log in or sign up with the button at the top right.", tapOverlay("Tap a room to start chatting."));
		// The home help has two steps: the first tap shows the login hint, and the second tap
		// closes the overlay.
		assertEquals("", tapOverlay("Log in or sign up"));

		AppHost.tapItem(activity.findViewById(R.id.roomlist), "MUSIC");
		waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView && screen().contains("anyone likes jazz?"));
		assertEquals("Tap a nick to whisper to that chatter.", tapOverlay("Write your message at the bottom"));
		assertEquals("", tapOverlay("Tap a nick to whisper"));
		((EditText) activity.findViewById(R.id.chat_text)).setText("me too");
		// As a guest, sending leads to LoginView rather than posting "me too".
		activity.findViewById(R.id.chat_sendbutton).performClick();
		AppHost.pump();
		assertTrue(TabNavigator.currentView() instanceof LoginView);
		backHome();
		AppHost.tapItem(activity.findViewById(R.id.roomlist), "MOVIES");
		assertTrue(TabNavigator.currentView() instanceof ChatView);
		// The chat help was already seen in MUSIC, so a second room shows none.
		noOverlay();
		backHome();

		open(R.id.scene_people_title, TopChattersView.class);
		waitFor(30000, () -> screen().contains("Bob"));
		AppHost.tapItem(activity.findViewById(R.id.ulist), "Bob");
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView && screen().contains("Music"));
		// The profile help has a single step, so one tap closes it.
		assertEquals("", tapOverlay("This is the profile of Bob."));
		backHome();
		AppHost.tapItem(activity.findViewById(R.id.peoplelist), "Bob");
		assertTrue(TabNavigator.currentView() instanceof ProfileView);
		noOverlay();
		backHome();

		open(R.id.scene_photos_title, MediaGridView.class);
		AdapterView<?> grid = activity.findViewById(R.id.gridview);
		// The only photo is Bob's upload, so the grid has exactly one item.
		assertEquals(1, grid.getAdapter().getCount());
		// The item view is built fresh from the adapter for position 0 with id 0; a guest is sent
		// to login instead of the photo.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AppHost.pump();
		assertTrue(TabNavigator.currentView() instanceof LoginView);
		backHome();

		// help topics from the Me strip
		open(R.id.btn_help, SceneFinderView.class);
		waitFor(30000, () -> overlay() != null);
		// The FAQ choice on the help overlay both closes the overlay and opens HelpContentView.
		overlay().findViewById(R.id.img_faq).performClick();
		AppHost.pump();
		assertNull(overlay());
		assertTrue(TabNavigator.currentView() instanceof HelpContentView);
		open(R.id.h_terms, HelpItemView.class);
		assertTrue(screen().contains("By using the chat you agree"));
	}
}
