/*
 * Follows a signed-in member, Ann, through one room visit: entering Music from the scene finder,
 * public messages, whispers, a refused whisper, the user list and leaving. Bob and Cat act only on
 * the server side through Peer.call. That lets each step compare what the app shows with what the
 * server gives another member. row scrolls the message list from its newest entry upward because a
 * ListView only builds child views for rows near the selection. whisper opens and fills the
 * whisper box but leaves the post tap to the caller, so a server-side change can happen in
 * between.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.RoomChattersView;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

	/** The room's messages or users as the peer gets them. */
	private static String ask(Peer p, String cmd, long roomId) {
		try {
			// Wraps any failure in an unchecked exception, so the helper can be called inside
			// waitFor lambdas and assertions.
			return p.call(cmd, "roomId", roomId).get("data").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The message list's row showing the text, scrolled into view from the newest one up. */
	private static View row(String text) {
		ListView list = AppHost.activity.findViewById(R.id.listMessages);
		// Walks adapter positions from last to first. setSelection followed by pump lays out the
		// rows around p, and then only the currently built children are searched.
		for (int p = list.getCount() - 1; p >= 0; p--) {
			list.setSelection(p);
			AppHost.pump();
			for (int i = 0; i < list.getChildCount(); i++)
				if (AppHost.texts(list.getChildAt(i)).contains(text))
					return list.getChildAt(i);
		}
		// Callers poll on this null, so a message that has not arrived yet simply keeps the wait
		// going.
		return null;
	}

	private static void whisper(String toRowText, String text) {
		// Expects the row to exist; a missing row throws a NullPointerException instead of failing
		// softly.
		row(toRowText).findViewById(R.id.buttonWhisper).performClick();
		AppHost.pump();
		((EditText) AppHost.activity.findViewById(R.id.whisper_edittext)).setText(text);
	}

	@Test
	public void enterAMusicRoomWriteWhisperSeeWhoIsInAndLeave() throws Exception {
		MainActivity activity = AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret1", "Bob", "male");
		Peer cat = Peer.signUp(AppHost.server, "cat@example.org", "secret1", "Cat", "female");
		AppHost.logIn("ann@example.org", "secret1");
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);

		// the scene finder's room strip enters Music
		HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.roomlist);
		// The search starts at adapter position 1 and runs until the item's name is Music; if no
		// room has that name, the adapter lookup goes out of range and throws.
		int pos = 1;
		while (!"Music".equals(((Room) strip.getAdapter().getItem(pos)).getName()))
			pos++;
		// The adapter's item id is the room id used in every later server call and in the click
		// below.
		long music = strip.getAdapter().getItemId(pos);
		// Bob and Cat enter, and Bob writes, before Ann taps, so Bob's message is already in the
		// room when her chat opens.
		for (Peer p : new Peer[] { bob, cat })
			p.call("roomEnter", "roomId", music);
		bob.call("roomWritePublic", "roomId", music, "msgText", "hi from bob");
		strip.performItemClick(strip.getChildAt(pos), pos, music);
		// Requires both the chat view and Bob's earlier message, so the room's history has loaded
		// before anything is sent.
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView && row("hi from bob") != null);
		assertEquals("Music", ((TextView) activity.findViewById(R.id.text)).getText().toString());

		// a public message: listed in the app, seen by everyone in the room
		((EditText) activity.findViewById(R.id.chat_text)).setText("hello music");
		activity.findViewById(R.id.chat_sendbutton).performClick();
		AppHost.waitFor(30000, () -> row("hello music") != null);
		// Checked from Cat's side to confirm the message went through the server, not only into
		// the local list.
		assertTrue(ask(cat, "getRoomMessages", music).contains("hello music"));

		// a whisper to Bob: only Bob and the sender see it
		whisper("hi from bob", "psst bob");
		activity.findViewById(R.id.whisper_post_button).performClick();
		AppHost.waitFor(30000, () -> row("psst bob") != null);
		assertTrue(ask(bob, "getRoomMessages", music).contains("psst bob"));
		// Cat is in the room too, so her missing copy shows the whisper reached only its target.
		assertFalse(ask(cat, "getRoomMessages", music).contains("psst bob"));

		// Bob stops accepting whispers while Ann writes one: error 6 is shown
		whisper("hi from bob", "still there?");
		// The whisper box is already open and filled when Bob disables private messages, so only
		// the post itself meets the refusal.
		bob.call("myProfileEdit", "prop", "privateEnabled", "value", false);
		activity.findViewById(R.id.whisper_post_button).performClick();
		AppHost.waitFor(30000, () -> "You can not write privately to this user.".equals(ShadowToast.getTextOfLatestToast()));
		// The refused text must not reach Bob either.
		assertFalse(ask(bob, "getRoomMessages", music).contains("still there?"));

		// the header's users button lists who is in the room
		activity.findViewById(R.id.btn_option).performClick();
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof RoomChattersView
				&& AppHost.texts(TabNavigator.currentView()).contains("Bob") && AppHost.texts(TabNavigator.currentView()).contains("Cat"));
		// From the user list the back button returns to the chat, and the same button in the chat
		// header then leaves the room.
		activity.findViewById(R.id.btn_back).performClick();
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);

		// the header's left button leaves the room
		activity.findViewById(R.id.btn_back).performClick();
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView && !ChatData.getInstance().isActiveRoom(music));
		// Polled because leaving reaches the server after the view has already switched; Bob's
		// view of the user list must stop including Ann's account id.
		AppHost.waitFor(30000, () -> !ask(bob, "getRoomUsers", music).contains(ChatData.getInstance().getAccId()));
	}
}
