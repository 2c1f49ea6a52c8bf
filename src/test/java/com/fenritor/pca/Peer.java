/*
 * Plays another user on a separate device against the chat server. Each call wraps one command and
 * its parameters as section_0 of a multicall JSON body and posts it to the server's multicall URL.
 * The session id from each reply is kept for the next request. Photo uploads go to the media
 * upload URL as a multipart form.
 */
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
	/**
	 * Random for each Peer; it is sent both as the deviceId before login and as the Device-UID
	 * header on every call.
	 */
	private final String device = UUID.randomUUID().toString();
	/**
	 * Null until a reply carries one; from then on it replaces the deviceId in the auth block.
	 */
	private String sessId;
	public String accId;

	public Peer(ChatServer server) {
		this.server = server;
	}

	/** Registers (gender "male"/"female", born 1990) and logs in. */
	public static Peer signUp(ChatServer server, String email, String password, String nick, String gender) throws Exception {
		Peer p = new Peer(server);
		p.call("register", "email", email, "password", password, "nick", nick, "gender", gender, "birthday", 631152000L);
		// The account id sits two "data" levels deep in the login section, and the login reply
		// also supplies the session id that later calls use.
		p.accId = p.call("login", "email", email, "password", password).getJSONObject("data").getJSONObject("data").getString("accId");
		return p;
	}

	/** A small one-colour JPEG photo. */
	public static byte[] jpeg(int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Covers all 16 x 16 pixels: i % 16 is the column and i / 16 the row, so i = 17 paints (1,
		// 1).
		for (int i = 0; i < 256; i++)
			img.setRGB(i % 16, i / 16, rgb);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Uploads a photo as the app does: multipart POST of the account id (uid) and the image. */
	public void upload(byte[] jpeg) throws Exception {
		// The boundary is made from the device id, and head is the shared start of both parts,
		// completed with each field's name.
		String b = "peer" + device, head = "--" + b + "\r\nContent-Disposition: form-data; name=";
		HttpURLConnection c = (HttpURLConnection) new URL(server.url(chatserver.Media.UPLOAD)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			// ISO-8859-1 maps each header character to one byte. The uid field carries accId, so
			// signUp must have run first.
			out.write((head + "\"uid\"\r\n\r\n" + accId + "\r\n" + head + "\"file\"; filename=\"p.jpg\"\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(jpeg);
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// Opening and closing the response sends the request, and HttpURLConnection throws here if
		// the server answers with an error status.
		c.getInputStream().close();
	}

	/** Sends one command; returns its section, {"error":..,"data":..}. */
	public JSONObject call(String cmd, Object... params) throws Exception {
		JSONObject auth = sessId == null ? ChatServer.obj("deviceId", device) : ChatServer.obj("sessId", sessId);
		// Exactly one command per request, always under the key section_0, which is also where the
		// reply is read from.
		JSONObject body = ChatServer.obj("auth", auth, "data", ChatServer.obj("section_0", ChatServer.obj("cmd", cmd, "params", ChatServer.obj(params))));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url("/mc2/1.07/")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Device-UID", device);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(ChatServer.read(in), StandardCharsets.UTF_8));
			// optString keeps the previous session id when a reply carries none.
			sessId = reply.getJSONObject("auth").optString("sessId", sessId);
			return reply.getJSONObject("data").getJSONObject("section_0");
		}
	}
}
