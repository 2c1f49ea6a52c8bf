package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static chatserver.ChatServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.controls.TabNavigator;

import chatserver.Account;
import chatserver.ChatServer;

/**
 * The socket channel: a message the server pushes live (and only there: it is in no room's history,
 * so the room's polling cannot bring it) reaches the open chat, and a live delete takes a listed one out.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
	static final int MUSIC = 3;

	private static String chat() {
		return TabNavigator.currentView() instanceof ChatView ? texts(TabNavigator.currentView()) : "";
	}

	/** pushes the message every 2 s (the channel opens by itself after login) until the chat shows or drops the text */
	private static void pushUntil(ChatServer server, Account to, JSONObject msg, String text, boolean shown) throws Exception {
		long[] next = { 0 };
		waitFor(30000, () -> {
			if (System.currentTimeMillis() > next[0]) {
				server.push(to, obj("msg", msg));
				next[0] = System.currentTimeMillis() + 2000;
			}
			return chat().contains(text) == shown;
		});
	}

	@Test
	public void roomMessagesArriveAndGoOverTheSocketChannel() throws Exception {
		ChatServer server = AppHost.server();
		Peer bob = Peer.signUp(server, "bob@example.org", "secret2", "Bob", "male");
		bob.call("roomEnter", "roomId", MUSIC);
		long said = bob.call("roomWritePublic", "roomId", MUSIC, "msgText", "anyone here?").getJSONObject("data").getLong("msgId");
		Peer.signUp(server, "liv@example.org", "secret1", "Liv", "female");
		AppHost.start();
		AppHost.logIn("liv@example.org", "secret1");
		Account me = server.byEmail("liv@example.org");

		AppHost.tapItem(activity.findViewById(R.id.roomlist), "MUSIC");
		waitFor(30000, () -> chat().contains("anyone here?"));

		JSONObject live = obj("msgId", 900001, "msgTime", server.now(), "roomId", MUSIC, "fromAccId", bob.accId, "fromNick", "Bob", "msgType", "public",
				"toAccId", "", "msgText", new JSONArray().put(obj("tag", "text", "alt", "live from Bob")));
		pushUntil(server, me, live, "live from Bob", true);
		pushUntil(server, me, new JSONObject(live.toString()).put("msgId", said).put("msgType", "delete"), "anyone here?", false);
	}
}
