/*
 * Signs Ann up on the test server and tries a wrong password through the login form, expecting the
 * error toast and no login. It then logs in with AppHost.logIn and matches the client's session id
 * to a server session bound to Ann's account. Finally it logs out through the quit dialog's yes
 * button and expects the activity to finish and that server session to lose its account.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import chatserver.Session;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInWithAWrongThenTheRightPasswordAndLogOut() throws Exception {
		MainActivity activity = AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");

		NavigationController.openLoginView(activity);
		AppHost.pump();
		((EditText) activity.findViewById(R.id.login_email)).setText("ann@example.org");
		((EditText) activity.findViewById(R.id.login_password)).setText("wrong12");
		// Submits the form with the wrong password.
		activity.findViewById(R.id.login_block).performClick();
		AppHost.waitFor(30000, () -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ChatData.getInstance().isLoggedIn());

		AppHost.logIn("ann@example.org", "secret1");
		assertEquals("Ann", ChatData.getInstance().getMyProfile().getNick());
		// get() throws when no server session carries the client's session id, which fails the
		// test.
		Session session = AppHost.server.sessions().stream().filter(s -> s.id.equals(ChatData.getInstance().getSessId())).findFirst().get();
		assertEquals("ann@example.org", session.account.email);

		// the scene finder's left header button logs out after the quit dialog's "yes"
		AppHost.waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);
		activity.findViewById(R.id.btn_back).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.button_quit_yes).performClick();
		AppHost.waitFor(30000, activity::isFinishing);
		// The session object found before logout is checked, so this shows its account was
		// cleared.
		assertNull(session.account);
	}
}
