// Small replacement of the old socket.io Java client API, written for this project (stubs/lib): stands for the client
// connection. It keeps a live channel to the chat server by HTTP long polling under the given URL:
// GET <url>connect, <url>poll (a JSON array of server messages), <url>close, POST <url>send; each with ?s=<property s>,
// and the properties also sent as request headers. Each polled message goes to on("message", null, message).
package io.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketIO {
	private final URL url;
	private final Properties properties;
	private volatile boolean open;
	private IOCallback callback;

	public SocketIO(String url, Properties properties) throws MalformedURLException {
		this.url = new URL(url);
		this.properties = properties;
	}

	public void connect(IOCallback callback) {
		this.callback = callback;
		open = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					call("connect", null);
					if (open) {
						callback.onConnect();
					}
					while (open) {
						JSONArray messages = new JSONArray(call("poll", null));
						for (int i = 0; i < messages.length() && open; i++) {
							callback.on("message", null, messages.getJSONObject(i));
						}
					}
				} catch (Exception e) {
					fail(e);
				}
			}
		}, "SocketIO").start();
	}

	public void send(final JSONObject json) {
		new Thread(new Runnable() {
			public void run() {
				try {
					call("send", json.toString());
				} catch (Exception e) {
					fail(e);
				}
			}
		}, "SocketIO-send").start();
	}

	public void disconnect() {
		if (!open) {
			return;
		}
		open = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					call("close", null);
				} catch (IOException e) {
					// the server drops an unused channel by itself
				}
			}
		}, "SocketIO-close").start();
		callback.onDisconnect();
	}

	private void fail(Exception e) {
		if (open) {
			open = false;
			callback.onError(new SocketIOException("connection failed: " + e, e));
		}
	}

	private String call(String op, String body) throws IOException {
		String s = properties.getProperty("s");
		HttpURLConnection c = (HttpURLConnection) new URL(url, op + "?s=" + URLEncoder.encode(s == null ? "" : s, "UTF-8")).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(60000);
		for (String k : properties.stringPropertyNames()) {
			c.setRequestProperty(k, properties.getProperty(k));
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		if (c.getResponseCode() != 200) {
			c.disconnect();
			throw new IOException("HTTP " + c.getResponseCode() + " from " + c.getURL());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toString("UTF-8");
	}
}
