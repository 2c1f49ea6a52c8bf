/*
 * Drives a logged-in app through server-pushed messages of types 5, 7 and 6, a stopped server, a
 * dropped session and a raised minimum version. Each step checks the popup that appears and what
 * its button does. popups reads every text under content_container. tapOn waits for a popup's text
 * and button, taps the button, then waits for the text to disappear, so each step starts with the
 * previous popup gone. Requests to stop InitService are read back from Robolectric's record of
 * stopped services.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.services.InitService;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

/** The server's messages and failures, each as its popup shows it; the host does not carry out the app's stop requests. */
@RunWith(RobolectricTestRunner.class)
public class ServerEventsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String popups() {
		return AppHost.texts(AppHost.activity.findViewById(R.id.content_container));
	}

	private static void tapOn(String text, int button) throws Exception {
		// Both the text and the button must be present before the tap, because the popup's text
		// can appear before its button does.
		AppHost.waitFor(30000, () -> popups().contains(text) && AppHost.shown(button) != null);
		AppHost.shown(button).performClick();
		AppHost.waitFor(30000, () -> !popups().contains(text));
	}

	private void assertStopAsked() {
		// Each call takes the next stop record, so every assertStopAsked needs a new stop request
		// since the previous one.
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(InitService.class.getName(), stop.getComponent().getClassName());
	}

	@Test
	public void infoNetworkFailureWrongSessionUpdateCloseAndWrongVersion() throws Exception {
		MainActivity a = AppHost.start();
		ChatServer server = AppHost.server;
		String ann = Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female").accId;
		AppHost.logIn("ann@example.org", "secret1");

		server.message(ann, 5, "Notice", "Maintenance at noon", null);
		AppHost.waitFor(30000, () -> popups().contains("Notice"));
		tapOn("Maintenance at noon", R.id.btn_accept);
		assertTrue(ChatData.getInstance().isLoggedIn());

		// The port is kept so the server restarts on the same address the app already uses.
		int port = server.port();
		server.stop();
		// Opening the profile makes a request while the server is down, which brings up the
		// network error popup with its refresh button.
		NavigationController.openMyProfileView(a);
		AppHost.waitFor(30000, () -> AppHost.shown(R.id.btn_refresh) != null);
		assertTrue(popups().contains(a.getString(R.string.network_error_occurs)));
		server.start(port);
		// Queued before the refresh tap, so the popup appears once the refresh reaches the
		// restarted server.
		server.message(ann, 5, "Back", "We are back", null);
		tapOn(a.getString(R.string.error), R.id.btn_refresh);
		tapOn("We are back", R.id.btn_accept);

		server.forgetSessions(ann);
		// Dropping Ann's sessions produces this popup; accepting it returns to the scene finder
		// logged out, so she logs in again below.
		tapOn("Your session has ended", R.id.btn_accept);
		assertTrue(TabNavigator.currentView() instanceof SceneFinderView);
		assertFalse(ChatData.getInstance().isLoggedIn());
		AppHost.logIn("ann@example.org", "secret1");

		server.message(ann, 7, "Update", "Get the new version", "http://127.0.0.1/new.apk");
		tapOn("Get the new version", R.id.btn_accept);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Accepting the update opens the URL sent in the message.
		assertEquals("http://127.0.0.1/new.apk", view.getDataString());
		assertStopAsked();

		server.message(ann, 6, "Closing", "The chat is closed tonight", null);
		// For type 6 the cancel button is tapped, and it also leads to a stop request.
		tapOn("The chat is closed tonight", R.id.btn_cancel);
		assertStopAsked();

		// A minimum version of 999 is set so the app's version falls below it.
		server.setMinVersion("999");
		tapOn("This version can not talk to the server", R.id.btn_accept);
		assertStopAsked();
	}
}
