/*
 * Checks where the app places the banner the server asks for and how the horizontal room strip
 * behaves. The account's banner settings are set on the server before login; the scene finder must
 * then show the bottom banner and not the top one. The strip's children must tile one row with no
 * gaps, and a leftward drag must scroll to the last room. Tapping a room's tile opens its chat
 * screen, where the banner moves to the top.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chatserver.ChatServer;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRoomStripTest {

	/**
	 * A missing view, a view not on screen, or one whose visible texts lack "Ad" all count as no
	 * banner.
	 */
	static boolean banner(int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown() && texts(v).contains("Ad");
	}

	@Test
	public void theRoomStripLaysOutAndOpensARoomWithTheBannerTheServerAsksFor() throws Exception {
		AppHost.start();
		Peer gus = Peer.signUp(AppHost.server, "gus@example.org", "secret1", "Gus", "male");
		// ChatServer.obj builds a JSON object from alternating keys and values; this must be set
		// before logIn for the app to receive it.
		AppHost.server.account(gus.accId).banner = ChatServer.obj("showBanners", 1, "type", "millenial", "params", ChatServer.obj("Apid", "1234"));
		AppHost.logIn("gus@example.org", "secret1");
		waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);

		// the server's banner shows at the scene finder's bottom
		waitFor(30000, () -> banner(R.id.adview_bottom_flat));
		assertTrue(!banner(R.id.adview_flat));

		// the room strip lays its items out in one row at its height, and a drag brings in the rest
		ViewGroup strip = activity.findViewById(R.id.roomlist);
		// Waiting on the first two labels ensures the strip has laid out its items before their
		// bounds are checked.
		waitFor(30000, () -> texts(strip).startsWith("NEW ROOM\nMOVIES\n"));
		for (int i = 0; i < strip.getChildCount(); i++) {
			View c = strip.getChildAt(i);
			// Each child must start where the previous one ends, the first at 0: no gaps and no
			// overlaps.
			assertEquals(i == 0 ? 0 : strip.getChildAt(i - 1).getRight(), c.getLeft());
			assertTrue(c.getTop() == 0 && c.getBottom() == strip.getHeight() && c.getRight() > c.getLeft());
		}
		// The last child reaching the right edge shows the row fills the strip, with more items
		// possibly beyond it.
		assertTrue(strip.getChildAt(strip.getChildCount() - 1).getRight() >= strip.getWidth());
		android.widget.Adapter rooms = ((android.widget.AdapterView<?>) strip).getAdapter();
		// A drag from x 300 down to 0 in steps of 50 (250, 200 ... 0) moves the content 300 px to
		// the left.
		touch(strip, MotionEvent.ACTION_DOWN, 300);
		for (int x = 250; x >= 0; x -= 50)
			touch(strip, MotionEvent.ACTION_MOVE, x);
		touch(strip, MotionEvent.ACTION_UP, 0);
		AppHost.pump();
		View last = strip.getChildAt(strip.getChildCount() - 1);
		assertEquals(strip.getWidth(), last.getRight());
		// After the drag, the last child ends exactly at the right edge and shows the adapter's
		// last item, so the strip scrolled to its end and stopped.
		assertEquals(texts(rooms.getView(rooms.getCount() - 1, null, strip)), texts(last));

		// a tap on a room's tile enters that room, whose screen shows the banner at the top
		View tile = null;
		// The match must be exact; with no such tile, tile stays null and the next step throws.
		for (int i = 0; i < strip.getChildCount(); i++)
			if (texts(strip.getChildAt(i)).equals("MUSIC\n"))
				tile = strip.getChildAt(i);
		// Down and up at the same x, the tile's centre, make a tap rather than a drag.
		int x = (tile.getLeft() + tile.getRight()) / 2;
		touch(strip, MotionEvent.ACTION_DOWN, x);
		touch(strip, MotionEvent.ACTION_UP, x);
		waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);
		assertEquals("Music", ((android.widget.TextView) activity.findViewById(R.id.text)).getText().toString());
		waitFor(30000, () -> banner(R.id.adview_flat) && !banner(R.id.adview_bottom_flat));
	}

	/**
	 * Events hit the view's vertical middle; the down time is 0 and the event time is now.
	 */
	static void touch(View v, int action, int x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, v.getHeight() / 2, 0));
	}
}
