/*
 * Fills the server's rooms before the app starts, with Dave and Carol in SPORTS and Bob in MOVIES,
 * so the room grid Ann opens can be checked for order by crowd. Ann then enters SPORTS from the
 * grid and moves through MOVIES, LOBBY and FLIRT with the chat's room strip. Carol, who stays in
 * SPORTS, checks from the server side which rooms still list Ann. Once Ann has entered her fourth
 * room, SPORTS, the first one she entered, drops her while the other three keep her. chat returns
 * null instead of casting, so waits can test it safely.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.RoomGridView;
import com.fenritor.pca.view.controls.TabNavigator;

/** A member's rooms: the grid by crowd, switching rooms from the chat's strip, the oldest of four left. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
	/**
	 * Room ids, passed to roomEnter and compared with ChatView.getRoomId.
	 */
	static final int LOBBY = 1, FLIRT = 2, SPORTS = 4, MOVIES = 5;

	private static ChatView chat() {
		return TabNavigator.currentView() instanceof ChatView ? (ChatView) TabNavigator.currentView() : null;
	}

	private static String users(Peer asker, int room) {
		try {
			// Returns the room's user list as JSON text, so membership checks are plain substring
			// searches for an account id.
			return asker.call("getRoomUsers", "roomId", room).getJSONArray("data").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void switchTo(String room, int id) throws Exception {
		// Taps the strip entry whose text is the room label, then waits until the chat on screen
		// belongs to the requested id.
		AppHost.tapItem(chat().findViewById(R.id.profile_gallery), room);
		waitFor(30000, () -> chat() != null && chat().getRoomId() == id);
	}

	@Test
	public void aMemberMovesBetweenRoomsAndTheOldestOfFourIsLeft() throws Exception {
		Peer carol = Peer.signUp(AppHost.server(), "carol@example.org", "secret3", "Carol", "female");
		Peer.signUp(AppHost.server, "dave@example.org", "secret4", "Dave", "male").call("roomEnter", "roomId", SPORTS);
		Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male").call("roomEnter", "roomId", MOVIES);
		carol.call("roomEnter", "roomId", SPORTS);
		Peer ann = Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		AppHost.start();
		AppHost.logIn("ann@example.org", "secret1");

		activity.findViewById(R.id.scene_room_title).performClick();
		AppHost.pump();
		assertTrue(TabNavigator.currentView() instanceof RoomGridView);
		AdapterView<?> grid = activity.findViewById(R.id.gridview);
		// Six grid cells are expected before the order is read; the first three are joined below.
		waitFor(30000, () -> grid.getAdapter().getCount() == 6);
		String order = "";
		for (int i = 0; i < 3; i++)
			order += texts(grid.getAdapter().getView(i, null, grid)).replace('\n', ' ');
		// SPORTS, with Dave and Carol, has 2 users and comes before MOVIES, with Bob alone, which
		// has 1.
		assertEquals("NEW ROOM 2 SPORTS 1 MOVIES ", order);

		AppHost.tapItem(grid, "SPORTS");
		waitFor(30000, () -> chat() != null && chat().getRoomId() == SPORTS);
		switchTo("MOVIES", MOVIES);
		assertEquals(3, ((ViewGroup) chat().getParent()).getChildCount());
		switchTo("LOBBY", LOBBY);
		// After three rooms Ann is still listed in SPORTS.
		assertTrue(users(carol, SPORTS).contains(ann.accId));
		switchTo("FLIRT", FLIRT);
		// the chat of the room tapped last is the one on screen
		assertTrue(chat().isShown() && chat().findViewById(R.id.chat_text).isShown());
		assertEquals("Flirt", ((android.widget.TextView) activity.findViewById(R.id.text)).getText().toString());
		// Polled because leaving SPORTS reaches the server after the fourth room opens.
		waitFor(30000, () -> !users(carol, SPORTS).contains(ann.accId));
		for (int room : new int[] { MOVIES, LOBBY, FLIRT })
			assertTrue(users(carol, room).contains(ann.accId));
	}
}
