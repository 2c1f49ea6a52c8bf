/*
 * Walks one account through every chat-request outcome against peers acting by direct server
 * calls: a paid request one peer accepts, with messages both ways and a leave; a rejection; a
 * request cancelled from the app; and an incoming request the app accepts. A second server session
 * for the same account reads the server's request list apart from the app's screens. The sections
 * share one app session and run in order, each starting on the screen the previous one left.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import chatserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ChatRequestTest {

	/**
	 * The content container holds screens and popups, so this sees text in either.
	 */
	private static String all() {
		return texts(activity.findViewById(R.id.content_container));
	}

	/** the peer's call, retried until it succeeds; its data */
	private static JSONObject ok(Peer p, String cmd, Object... params) {
		// A one-slot array lets the lambda hand its last reply out to the method.
		JSONObject[] r = new JSONObject[1];
		try {
			waitFor(30000, () -> {
				try {
					// The call is repeated on each pump until the reply's error is 0; a reply that
					// never gets there fails the wait after 30 s.
					return (r[0] = p.call(cmd, params)).getInt("error") == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// optJSONObject gives null when the reply has no data object.
		return r[0].optJSONObject("data");
	}

	/** my requests as the server lists them to me on another device */
	private static String myRequests(Peer meElsewhere) {
		try {
			// The reply is compared as raw JSON text, so checks look for an account id anywhere in
			// it.
			return meElsewhere.call("getDialogRequestsStatus").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void askForChat(Peer p) throws Exception {
		NavigationController.openProfile(activity, p.accId);
		// Clicking before the chat button has its listener would do nothing, so the wait needs
		// both the profile screen and the listener.
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView && TabNavigator.currentView().findViewById(R.id.btn_chat).hasOnClickListeners());
		TabNavigator.currentView().findViewById(R.id.btn_chat).performClick();
	}

	@Test
	public void myRequestsAreAcceptedRejectedAndCancelledAndIAcceptOne() throws Exception {
		AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male");
		Peer carol = Peer.signUp(AppHost.server, "carol@example.org", "secret3", "Carol", "female");
		Peer dan = Peer.signUp(AppHost.server, "dan@example.org", "secret4", "Dan", "male");
		Peer eve = Peer.signUp(AppHost.server, "eve@example.org", "secret5", "Eve", "female");
		Account ann = AppHost.server.byEmail("ann@example.org");
		AppHost.logIn("ann@example.org", "secret1");
		Peer annElsewhere = new Peer(AppHost.server);
		// This second login serves only to read the request list the server holds for the account.
		annElsewhere.call("login", "email", "ann@example.org", "password", "secret1");

		// the first request is paid for once Bob accepts; both write, and my leaving reaches him
		askForChat(bob);
		// The payment popup must show its 5-powerplay cost before it is accepted.
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null && all().contains("Costs 5 powerplays"));
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> all().contains("Please wait while user Bob responds to your chat request."));
		// The peer accepts on the server; the returned id is the dialog both sides then write to.
		long dialog = ok(bob, "dialogAccept", "toAccId", ann.accId).getLong("id");
		// The refresh button makes the app ask the server, which is how it learns of the
		// acceptance.
		AppHost.shown(R.id.btn_refresh).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);
		waitFor(30000, () -> ann.features.contains("accept_dialog_request"));
		// The balance must be 25 once the feature has been paid for.
		assertEquals(25, ann.powerplays);
		ok(bob, "dialogWrite", "dialogId", dialog, "msgText", "Hi Ann");
		waitFor(30000, () -> texts(TabNavigator.currentView()).contains("Hi Ann"));
		((EditText) AppHost.shown(R.id.chat_text)).setText("Hello Bob");
		AppHost.shown(R.id.chat_sendbutton).performClick();
		// Looking only in the message list keeps the still-typed input field from matching.
		waitFor(30000, () -> texts(TabNavigator.currentView().findViewById(R.id.listMessages)).contains("Hello Bob"));
		ok(bob, "dialogWrite", "dialogId", dialog, "msgText", "Any plans today?");
		waitFor(30000, () -> texts(TabNavigator.currentView()).contains("Any plans today?"));
		((EditText) AppHost.shown(R.id.chat_text)).setText("A walk by the river");
		AppHost.shown(R.id.chat_sendbutton).performClick();
		// The peer reads the dialog until the sent text reaches the server.
		waitFor(30000, () -> ok(bob, "dialogGetMessages", "dialogId", dialog).toString().contains("A walk by the river"));
		ok(bob, "dialogWrite", "dialogId", dialog, "msgText", "Sounds lovely");
		waitFor(30000, () -> texts(TabNavigator.currentView()).contains("Sounds lovely"));
		// each of my messages is listed once
		ListView lv = TabNavigator.currentView().findViewById(R.id.listMessages);
		String list = "";
		// Fresh views for every adapter item include rows scrolled out of sight.
		for (int i = 0; i < lv.getCount(); i++)
			list += texts(lv.getAdapter().getView(i, null, lv));
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one is the number of
		// occurrences: "x Hello Bob" splits in two, giving 1.
		assertEquals(list, 1, list.split("Hello Bob", -1).length - 1);
		assertEquals(list, 1, list.split("A walk by the river", -1).length - 1);
		// A long click on back asks whether to leave the dialog; btn_open confirms.
		activity.findViewById(R.id.btn_back).performLongClick();
		waitFor(30000, () -> all().contains("Do you want to leave this dialog?"));
		AppHost.shown(R.id.btn_open).performClick();
		waitFor(30000, () -> !(TabNavigator.currentView() instanceof ChatView));
		// Leaving is recorded on the server as a dialog_left entry among the messages.
		waitFor(30000, () -> ok(bob, "dialogGetMessages", "dialogId", dialog).toString().contains("dialog_left"));
		assertTrue(ok(bob, "dialogGetMessages", "dialogId", dialog).toString().contains("Hello Bob"));

		// Carol rejects: the app says so
		askForChat(carol);
		waitFor(30000, () -> all().contains("Please wait while user Carol responds to your chat request."));
		// The refusal happens on the server; the refresh then brings it to the app.
		ok(carol, "dialogReject", "toAccId", ann.accId);
		AppHost.shown(R.id.btn_refresh).performClick();
		waitFor(30000, () -> all().contains("Carol has rejected your chat request"));
		AppHost.shown(R.id.btn_ok).performClick();

		// I cancel my request to Dan: it is gone from the server
		askForChat(dan);
		// Both must hold: the app shows its waiting popup and the server lists the request.
		waitFor(30000, () -> AppHost.shown(R.id.btn_refresh) != null && myRequests(annElsewhere).contains(dan.accId));
		AppHost.shown(R.id.btn_refresh).performClick();
		// Cancel is tapped only once the most recent dialog is no longer showing.
		waitFor(30000, () -> !ShadowDialog.getLatestDialog().isShowing());
		AppHost.shown(R.id.btn_cancel).performClick();
		// The cancel must close the waiting popup and remove the request from the server.
		waitFor(30000, () -> AppHost.shown(R.id.btn_refresh) == null && !myRequests(annElsewhere).contains(dan.accId));

		// Eve asks me while I look at Dan's profile: accepting opens our chat on a cleared tab,
		// her words show there, and leaving it takes me home
		eve.call("dialogRequest", "toAccId", ann.accId);
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null && all().contains("Eve"));
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ChatView);
		// The chat screen's room id is the dialog id the peer writes to.
		long eveDialog = ((ChatView) TabNavigator.currentView()).getRoomId();
		ok(eve, "dialogWrite", "dialogId", eveDialog, "msgText", "Glad you came");
		waitFor(30000, () -> texts(TabNavigator.currentView()).contains("Glad you came"));
		waitFor(30000, () -> "Eve".equals(((TextView) activity.findViewById(R.id.text)).getText().toString()));
		assertTrue(((ImageView) activity.findViewById(R.id.btn_option)).getDrawable() != null);
		activity.findViewById(R.id.btn_back).performClick();
		// Back asks before leaving; btn_open confirms, and the app must land on the scene finder.
		waitFor(30000, () -> AppHost.shown(R.id.btn_open) != null);
		AppHost.shown(R.id.btn_open).performClick();
		waitFor(30000, () -> !(TabNavigator.currentView() instanceof ChatView));
		assertTrue(TabNavigator.currentView() instanceof SceneFinderView);
	}
}
