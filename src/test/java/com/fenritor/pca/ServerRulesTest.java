/*
 * Exercises ChatServer directly over HTTP, without Robolectric, using the multicall envelope the
 * app sends: an auth object plus data.section_0 with a cmd and its params. Every assertion reads
 * the error code from section_0, or the auth and events of the reply. The server starts on port 0
 * and is stopped after each run. Steps on one session run in a fixed order because login state
 * carries from one call to the next.
 */
package com.fenritor.pca;

import static chatserver.ChatServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import chatserver.ChatServer;

/** The chat server replacement's session, login and register rules that the app's jobs rest on. */
public class ServerRulesTest {
	private final ChatServer server = new ChatServer();

	@After
	public void stop() {
		server.stop();
	}

	private JSONObject post(JSONObject auth, String cmd, Object... params) throws Exception {
		// Builds the request body; for example, post(sess, "roomEnter", "roomId", 1) sends params
		// {"roomId":1}, with params given as alternating keys and values.
		JSONObject body = obj("auth", auth, "data", obj("section_0", obj("cmd", cmd, "params", obj(params))));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url(ChatServer.MULTICALL)).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole response and parses it as one JSON object.
		return new JSONObject(new String(ChatServer.read(c.getInputStream()), StandardCharsets.UTF_8));
	}

	private static int error(JSONObject reply) throws Exception {
		return reply.getJSONObject("data").getJSONObject("section_0").getInt("error");
	}

	@Test
	public void sessionsLoginAndRegisterFollowTheClientsRules() throws Exception {
		// Port 0 lets the OS choose a free port; server.url then uses whichever port was bound.
		server.start(0);
		Peer.signUp(server, "ann@example.org", "secret1", "Ann", "female");

		// one session per device: the sessId never changes, and a device that starts over loses its login
		JSONObject dev = obj("deviceId", "dev-1");
		// init is sent with a deviceId and no sessId, and the reply's auth carries the new session
		// id.
		String sessId = post(dev, "init").getJSONObject("auth").getString("sessId");
		JSONObject sess = obj("sessId", sessId);
		// Before login, roomEnter gets 98 while getRoomlist on the same session gets 0.
		assertEquals(98, error(post(sess, "roomEnter", "roomId", 1)));
		assertEquals(0, error(post(sess, "getRoomlist")));
		assertEquals(0, error(post(sess, "login", "email", "ann@example.org", "password", "secret1")));
		// A second login on an already logged-in session returns 4.
		assertEquals(4, error(post(sess, "login", "email", "ann@example.org", "password", "secret1")));
		assertEquals(0, error(post(sess, "roomEnter", "roomId", 1)));
		assertEquals(sessId, post(sess, "getRoomlist").getJSONObject("auth").getString("sessId"));
		assertEquals(sessId, post(dev, "init").getJSONObject("auth").getString("sessId"));
		assertEquals(98, error(post(sess, "roomEnter", "roomId", 1)));
		// A different device gets a different session.
		assertNotEquals(sessId, post(obj("deviceId", "dev-2"), "init").getJSONObject("auth").getString("sessId"));

		// an unknown sessId gets event 2 and no new session
		JSONObject reply = post(obj("sessId", "nosuchsession"), "getRoomlist");
		assertEquals(2, reply.getJSONArray("events").getJSONObject(0).getInt("type"));
		assertFalse(reply.getJSONObject("auth").has("sessId"));
		// The reply has no sessId in its auth and carries error 100 alongside event type 2.
		assertEquals(100, error(reply));

		// restore password: only a registered email gets a mail
		assertEquals(1, error(post(sess, "sendRestorePasswordEmail", "email", "nobody@example.org")));
		assertTrue(server.mails.isEmpty());

		// register: each rule has its own code
		long born = 631152000L;
		// Each row lists the expected code, email, password, nick, gender and birthday. For
		// example, a password of "abc" gives 4 while 33 characters give 5, a birthday 100 seconds
		// after server.now() gives 10, and nick "ann" against the existing "Ann" gives 11. Ann's
		// email gives 3 with a wrong password and 102 with her right one.
		Object[][] cases = { { 1, "", "secret1", "Nick", "male", born }, { 2, "b@example.org", "", "Nick", "male", born },
				{ 3, "ann@example.org", "other12", "Nick", "male", born }, { 102, "ann@example.org", "secret1", "Nick", "male", born },
				{ 4, "b@example.org", "abc", "Nick", "male", born }, { 5, "b@example.org", "x".repeat(33), "Nick", "male", born },
				{ 6, "b@example.org", "sec ret1", "Nick", "male", born }, { 7, "b@example.org", "secret1", "", "male", born },
				{ 8, "b@example.org", "secret1", "Ni<k>", "male", born }, { 9, "b@example.org", "secret1", "Nick", "x", born },
				{ 10, "b@example.org", "secret1", "Nick", "male", server.now() + 100 }, { 11, "b@example.org", "secret1", "ann", "male", born } };
		for (Object[] c : cases)
			assertEquals("register " + c[1] + "/" + c[2] + "/" + c[3], c[0], error(post(sess, "register", "email", c[1], "password", c[2], "nick", c[3], "gender", c[4], "birthday", c[5])));
		// Succeeds with the email used in the refused rows, which shows that none of them created
		// the account.
		assertEquals(0, error(post(sess, "register", "email", "b@example.org", "password", "secret1", "nick", "Bea", "gender", "female", "birthday", born)));
	}
}
