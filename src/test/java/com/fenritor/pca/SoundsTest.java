/*
 * Checks that app events each play their sound through SoundsMediator's SoundPool, and that a
 * purchase vibrates while earlier events do not. The pool is taken from the mediator's sounds
 * field by reflection and watched through its Robolectric shadow. heard waits for a resource to be
 * played, then clears the record, so each call needs a new play. The events run in order: launch,
 * login with a waiting inbox message and vote, an incoming chat request, a hotlist add, a paid
 * chat request that Bob rejects, a whisper, and buying the raters list.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import chatserver.ChatServer;

import com.fenritor.pca.mediator.SoundsMediator;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
	private ShadowSoundPool pool;

	private void heard(int sound) throws Exception {
		// Waits up to 45 s; clearing afterwards means the repeated R.raw.notification checks each
		// need their own play.
		AppHost.waitFor(45000, () -> pool.wasResourcePlayed(sound));
		pool.clearPlayed();
	}

	/** Taps the button in the popup that shows the text. */
	private static void tapIn(String text, int id) throws Exception {
		android.view.ViewGroup popups = AppHost.activity.findViewById(R.id.content_container);
		// The tap happens inside the wait, so it is retried until the popup with both the text and
		// the button exists, and then it runs once.
		AppHost.waitFor(30000, () -> {
			for (int i = 0; i < popups.getChildCount(); i++)
				if (AppHost.texts(popups.getChildAt(i)).contains(text) && popups.getChildAt(i).findViewById(id) != null) {
					popups.getChildAt(i).findViewById(id).performClick();
					return true;
				}
			return false;
		});
	}

	private static int error(Peer p, Object... call) {
		try {
			// call[0] is the command and the rest are its params; the reply's error field is
			// returned.
			return p.call((String) call[0], java.util.Arrays.copyOfRange(call, 1, call.length)).getInt("error");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void tap(int id) throws Exception {
		AppHost.waitFor(30000, () -> AppHost.shown(id) != null);
		AppHost.shown(id).performClick();
	}

	@Test
	public void eventsPlayTheirSoundsAndAPurchaseVibrates() throws Exception {
		MainActivity a = AppHost.start();
		// The pool is read after start, from the mediator bound to this activity.
		pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundsMediator.getInstance(a), "sounds"));
		ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
		heard(R.raw.launch);

		ChatServer server = AppHost.server;
		String ann = Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female").accId;
		Peer bob = Peer.signUp(server, "bob@example.org", "secret2", "Bob", "male");
		bob.call("sendInboxMessage", "accId", ann, "text", "hello Ann");
		// Both are sent before Ann logs in, so the login delivers them and plays the notification
		// sound.
		bob.call("profileVote", "accId", ann, "rating", 9);
		AppHost.logIn("ann@example.org", "secret1");
		heard(R.raw.notification);

		bob.call("dialogRequest", "toAccId", ann);
		heard(R.raw.notification);
		tapIn(a.getString(R.string.user_wants_a_chat, "Bob"), R.id.btn_cancel);

		NavigationController.openProfile(a, bob.accId);
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView);
		tap(R.id.btn_add_hot);
		heard(R.raw.hotlist);
		tap(R.id.btn_chat);
		tapIn(a.getString(R.string.btn_accept_pay), R.id.btn_accept);
		// Retried until the server accepts the rejection with error 0, since Ann's paid request
		// may not have reached Bob yet.
		AppHost.waitFor(30000, () -> error(bob, "dialogReject", "toAccId", ann) == 0);
		AppHost.waitFor(45000, () -> AppHost.texts(a.findViewById(R.id.content_container)).contains("Bob has rejected your chat request"));
		heard(R.raw.notification);

		// cleanTab resets the tab, so the scene finder's room strip is available for the tap.
		TabNavigator.cleanTab();
		AppHost.tapItem(a.findViewById(R.id.roomlist), "MUSIC");
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);
		NavigationController.sendPrivateMessageToRoom("psst", ((ChatView) TabNavigator.currentView()).getRoomId(), bob.accId);
		heard(R.raw.whisper);
		// The whisper played a sound but no vibration pattern has been set yet.
		assertNull(vibrator.getPattern());

		TabNavigator.cleanTab();
		tap(R.id.btn_raters);
		tapIn(a.getString(R.string.btn_accept_pay), R.id.btn_accept);
		heard(R.raw.pp);
		AppHost.waitFor(30000, () -> vibrator.getPattern() != null);
		// Pattern {0, 2000} means no delay, then vibrate for 2000 ms.
		assertArrayEquals(new long[] { 0, 2000 }, vibrator.getPattern());
	}
}
