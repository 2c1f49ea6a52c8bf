// Small working replacement of the app's chat server, for runs and tests (stubs/): photo upload (multipart POST /java/upload.php5), galleries, user pictures and image bytes.
package chatserver;

import static chatserver.ChatServer.obj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Image URLs handed out are full: url(IMAGES + mediaId + "/1.jpg"); the client's own relative form
 * IMAGES + id + "/<size suffix>" is served the same way. Room icons and logos (/i/...) and unknown
 * ids get a plain grey PNG made here.
 */
public class Media {
	public static final String UPLOAD = "/java/upload.php5", IMAGES = "/i-kBo6mT/i/", ICONS = "/i/";
	static final Map<ChatServer, Media> ALL = new WeakHashMap<ChatServer, Media>();
	static byte[] placeholder;

	public static class Item {
		public final int id;
		public final Account owner;
		final byte[] jpeg;
		public boolean accepted;

		Item(int id, Account owner, byte[] jpeg) {
			this.id = id;
			this.owner = owner;
			this.jpeg = jpeg;
		}
	}

	final ChatServer c;
	public final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	/** uploads are accepted (usable as userPic, shown to others) at once; if false, accept(id) does it */
	public boolean acceptOnUpload = true;

	Media(ChatServer c) {
		this.c = c;
	}

	public static Media of(ChatServer c) {
		return ALL.get(c);
	}

	/** admin hook: a moderator accepts a photo */
	public void accept(int id) {
		synchronized (c) {
			items.get(id).accepted = true;
		}
	}

	String url(Item m) {
		return c.url(IMAGES + m.id + "/1.jpg");
	}

	/** the owner's items (all for the owner, accepted ones for others), ids ascending */
	List<Item> list(Account owner, Account viewer) {
		List<Item> l = new ArrayList<Item>();
		for (Item m : items.values())
			if (m.owner == owner && (m.accepted || owner == viewer))
				l.add(m);
		return l;
	}

	/** {totalCnt, data:{mediaId:{mediaUrl, descr, rating}}} for the page from, limit */
	JSONObject page(List<Item> l, JSONObject p) {
		int from = Math.max(0, p.optInt("from")), to = Math.min(l.size(), from + p.optInt("limit", 50));
		JSONObject data = new JSONObject();
		for (Item m : l.subList(Math.min(from, to), to))
			ChatServer.put(data, "" + m.id, obj("mediaUrl", url(m), "descr", "", "rating", 0));
		return obj("totalCnt", l.size(), "data", data);
	}

	void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type"), uid = null;
		byte[] jpeg = null;
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			String raw = new String(ChatServer.read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			for (String part : raw.split(java.util.regex.Pattern.quote("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim()))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0 || !part.endsWith("\r\n"))
					continue;
				String head = part.substring(0, h).toLowerCase(), body = part.substring(h + 4, part.length() - 2);
				if (head.contains("name=\"uid\""))
					uid = new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
				else
					jpeg = body.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		boolean ok;
		synchronized (c) {
			Account a = c.account(uid);
			ok = a != null && jpeg != null && jpeg.length > 0;
			if (ok) {
				Item m = new Item(c.nextId(), a, jpeg);
				m.accepted = acceptOnUpload;
				items.put(m.id, m);
			}
		}
		ChatServer.send(ex, 200, "text/plain", ok ? "OK" : "ERROR");
	}

	void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), id = path.startsWith(IMAGES) ? path.substring(IMAGES.length()).replaceAll("[/.].*", "") : "";
		Item m;
		synchronized (c) {
			m = id.matches("\\d{1,9}") ? items.get(Integer.parseInt(id)) : null;
		}
		byte[] out = m != null ? m.jpeg : placeholder();
		ex.getResponseHeaders().set("Content-Type", m != null ? "image/jpeg" : "image/png");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	static synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 64; x++)
					img.setRGB(x, y, 0xc8c8c8);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			placeholder = b.toByteArray();
		}
		return placeholder;
	}

	static void install(final ChatServer c) {
		final Media md = new Media(c);
		ALL.put(c, md);
		c.handle(UPLOAD, md::upload);
		c.handle(IMAGES, md::image);
		c.handle(ICONS, md::image);
		c.media = () -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Item m : md.items.values())
				if (m.accepted)
					l.add(obj("mediaId", m.id, "descr", "", "mediaUrl", md.url(m), "owner", m.owner.accId, "rating", 0));
			return l;
		};
		c.on("getMyMedia", true, (s, p) -> md.page(md.list(s.account, s.account), p));
		c.on("getProfileMedia", false, (s, p) -> md.page(md.list(Profiles.acc(c, p, "accId", 1, 2), s.account), p));
		// 1 empty or unknown mediaid (or not the caller's)
		c.on("deleteMyMediaItem", true, (s, p) -> {
			Item m = md.items.get(p.optInt("mediaId"));
			if (m == null || m.owner != s.account)
				throw new Fail(1);
			md.items.remove(m.id);
			if (s.account.userPic.equals(md.url(m)))
				s.account.userPic = "";
			return new JSONObject();
		});
		// value: one's own mediaId (or its URL); 7 unknown media, 8 not accepted yet
		c.profileEdit.put("userPic", (s, p) -> {
			String v = p.optString("value");
			for (Item m : md.list(s.account, s.account))
				if (v.equals("" + m.id) || v.equals(md.url(m))) {
					if (!m.accepted)
						throw new Fail(8);
					s.account.userPic = md.url(m);
					return new JSONObject();
				}
			throw new Fail(7);
		});
	}
}
