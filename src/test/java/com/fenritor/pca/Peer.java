package com.fenritor.pca;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

import chatserver.ChatServer;

/** Another user, on a device of its own: speaks the multicall protocol to the chat server replacement. */
public class Peer {
	private final ChatServer server;
	private final String device = UUID.randomUUID().toString();
	private String sessId;
	public String accId;

	public Peer(ChatServer server) {
		this.server = server;
	}

	/** Registers (gender "male"/"female", born 1990) and logs in. */
	public static Peer signUp(ChatServer server, String email, String password, String nick, String gender) throws Exception {
		Peer p = new Peer(server);
		p.call("register", "email", email, "password", password, "nick", nick, "gender", gender, "birthday", 631152000L);
		p.accId = p.call("login", "email", email, "password", password).getJSONObject("data").getJSONObject("data").getString("accId");
		return p;
	}

	/** Sends one command; returns its section, {"error":..,"data":..}. */
	public JSONObject call(String cmd, Object... params) throws Exception {
		JSONObject auth = sessId == null ? ChatServer.obj("deviceId", device) : ChatServer.obj("sessId", sessId);
		JSONObject body = ChatServer.obj("auth", auth, "data", ChatServer.obj("section_0", ChatServer.obj("cmd", cmd, "params", ChatServer.obj(params))));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url("/mc2/1.07/")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Device-UID", device);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(ChatServer.read(in), StandardCharsets.UTF_8));
			sessId = reply.getJSONObject("auth").optString("sessId", sessId);
			return reply.getJSONObject("data").getJSONObject("section_0");
		}
	}
}
