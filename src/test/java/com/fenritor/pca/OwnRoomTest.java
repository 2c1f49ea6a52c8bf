/*
 * Walks through requesting one's own room. The first tile of the room strip opens CreateRoomView,
 * where a name already in use is refused with a toast. A request with a free name returns to the
 * scene finder with the room's status at 1. The server's moderation then rejects it, which shows a
 * toast and allows a new request. Once a request is approved the status becomes 2, and the tile
 * opens the room as a ChatView that Bob can see in the room list and user list.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.CreateRoomView;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

@RunWith(RobolectricTestRunner.class)
public class OwnRoomTest {

	/**
	 * The first child of the strip is the own-room tile. Pumping afterwards runs the pending UI
	 * work, so callers can assert on the new view without waiting.
	 */
	private static void tapMyRoomTile() {
		HorizontalListView strip = (HorizontalListView) AppHost.activity.findViewById(R.id.roomlist);
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		AppHost.pump();
	}

	@Test
	public void requestMyRoomRejectedThenAnotherEnteredOnceApproved() throws Exception {
		MainActivity activity = AppHost.start();
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret1", "Bob", "male");
		String ann = Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female").accId;
		AppHost.logIn("ann@example.org", "secret1");
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);

		// the strip's first tile asks for a room; a taken name is refused
		tapMyRoomTile();
		assertTrue(TabNavigator.currentView() instanceof CreateRoomView && TabNavigator.currentView().isShown());
		EditText name = activity.findViewById(R.id.new_room_name);
		name.setText("Music");
		activity.findViewById(R.id.create_room_button).performClick();
		// "Music" is already a room name on the server, so the request is refused and the view
		// stays open.
		AppHost.waitFor(30000, () -> "The room name is taken.".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("Fika Talk");
		activity.findViewById(R.id.create_room_button).performClick();
		// After a request the room's status is 1; after approval it becomes 2, as the later wait
		// shows.
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView && ChatData.getInstance().getMyRoom().getStatus() == 1);

		// moderation rejects it: the toast names it, and a new request is taken
		AppHost.server.approveRoom(ann, false);
		AppHost.waitFor(45000, () -> "Your room Fika Talk was rejected.".equals(ShadowToast.getTextOfLatestToast()));
		tapMyRoomTile();
		assertTrue(TabNavigator.currentView() instanceof CreateRoomView);
		// The view is looked up again because the tap opens a new CreateRoomView, and the old
		// EditText no longer belongs to it.
		name = TabNavigator.currentView().findViewById(R.id.new_room_name);
		name.setText("Jazz Corner");
		TabNavigator.currentView().findViewById(R.id.create_room_button).performClick();
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView && ChatData.getInstance().getMyRoom().getStatus() == 1);
		assertTrue(activity.findViewById(R.id.scene_room_title).isShown());

		// once moderation approves it, the tile opens the room
		AppHost.server.approveRoom(ann, true);
		AppHost.waitFor(45000, () -> ChatData.getInstance().getMyRoom().getStatus() == 2);
		tapMyRoomTile();
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);
		assertTrue(TabNavigator.currentView().findViewById(R.id.chat_text).isShown());
		assertEquals("Jazz Corner", ((TextView) activity.findViewById(R.id.text)).getText().toString());
		long room = ((ChatView) TabNavigator.currentView()).getRoomId();
		// Bob's room list is keyed by the room id as a string, hence "" + room.
		assertTrue(bob.call("getRoomlist").getJSONObject("data").getJSONObject("" + room).getString("name").equals("Jazz Corner"));
		// Ann's account id has to appear among the room's users, which shows that opening the room
		// entered her into it.
		assertTrue(bob.call("getRoomUsers", "roomId", room).getJSONArray("data").toString().contains(ann));
	}
}
