/*
 * Checks that the options screen's switches and notification period travel to the server and come
 * back from it. Ann logs in after Bob has entered room 1, and his whisper to her is first
 * accepted. Every toggle is then flipped, the period is changed and the options are accepted. The
 * test waits for the server Account's push and whisper fields, and Bob's next whisper is refused.
 * Finally the server's frequency is changed directly, and reopening the screen must show it.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chatserver.Account;

import com.fenritor.pca.view.OptionsView;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.Toggle;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

/** Options: sounds and notifications kept on the device, whispers and push settings on the server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * The order of this array fixes the order of the letters that shown() builds.
	 */
	static final int[] TOGGLES = { R.id.options_sounds_button, R.id.options_notification_button, R.id.options_whisper_button, R.id.options_notification_nightly };

	private static void openOptions() throws Exception {
		activity.findViewById(R.id.btn_options).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof OptionsView);
	}

	/** The options screen's switches, "L" for the left (on) choice, "R" for the right, and the period. */
	private static String shown() {
		// For example "LLLR0" means the first three switches on their left choice, the nightly
		// switch on its right choice, and period position 0.
		String s = "";
		for (int id : TOGGLES)
			s += ((Toggle) activity.findViewById(id)).isLeftOptionSelected() ? "L" : "R";
		return s + ((Spinner) activity.findViewById(R.id.options_notification_period)).getSelectedItemPosition();
	}

	/**
	 * Returns the server's error code for a private message in room 1; 0 means accepted, and 6 is
	 * what comes back once Ann refuses whispers.
	 */
	private static int whisper(Peer from, Peer to) throws Exception {
		return from.call("roomWritePrivate", "roomId", 1, "toAccId", to.accId, "msgText", "psst").getInt("error");
	}

	@Test
	public void optionsReachTheServerAndComeBack() throws Exception {
		Peer bob = Peer.signUp(AppHost.server(), "bob@example.org", "secret2", "Bob", "male");
		Peer ann = Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		// Bob enters room 1 so that his private writes in that room reach the server as a room
		// member.
		bob.call("roomEnter", "roomId", 1);
		AppHost.start();
		AppHost.logIn("ann@example.org", "secret1");
		assertEquals(0, whisper(bob, ann));

		openOptions();
		assertEquals("LLLR0", shown());
		for (int id : TOGGLES)
			activity.findViewById(id).findViewById(id == R.id.options_notification_nightly ? R.id.left_label : R.id.right_label).performClick();
		((Spinner) activity.findViewById(R.id.options_notification_period)).setSelection(2);
		activity.findViewById(R.id.oprions_button_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);

		Account me = AppHost.server.byEmail("ann@example.org");
		waitFor(30000, () -> me.pushAtNight && me.pushFrequency == 2 && !me.acceptWhispers);
		assertEquals(6, whisper(bob, ann));

		// Changing the server account directly shows the period is reloaded from the server on
		// reopening, giving "RRRL3" instead of the chosen 2.
		me.pushFrequency = 3;
		openOptions();
		assertEquals("RRRL3", shown());
	}
}
