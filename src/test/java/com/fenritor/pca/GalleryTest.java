package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenritor.pca.view.MediaView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.TopChattersView;
import com.fenritor.pca.view.controls.TabNavigator;

import chatserver.ChatServer;

/** Top chatters and top photos; the full-screen viewer with its paid view, thumbnail strip and owner button. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private static byte[] jpeg(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static String screen() {
		return texts(TabNavigator.currentView());
	}

	/** a finger's quick swipe across the view by dx pixels; then the scroll it started runs out */
	private static void swipe(View v, int dx) {
		int y = v.getHeight() / 2, x = v.getWidth() / 2 - dx / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String title() {
		return ((TextView) activity.findViewById(R.id.header).findViewById(R.id.text)).getText().toString();
	}

	private static boolean pictureShown(Gallery pager) {
		return pager.getSelectedView() instanceof ImageView && ((ImageView) pager.getSelectedView()).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void topChattersByRatingAndTopPhotosFullScreen() throws Exception {
		ChatServer server = AppHost.server();
		Peer bob = Peer.signUp(server, "bob@example.org", "secret2", "Bob", "male");
		Peer cat = Peer.signUp(server, "cat@example.org", "secret3", "Cat", "female");
		bob.upload(jpeg(0xcc3333));
		bob.upload(jpeg(0x33cc33));
		cat.upload(jpeg(0x3333cc));
		bob.call("profileVote", "accId", cat.accId, "rating", 9);
		AppHost.start();
		Peer.signUp(server, "max@example.org", "secret1", "Max", "male");
		AppHost.logIn("max@example.org", "secret1");

		// top chatters keep the server's ranking: the rated Cat before Bob
		activity.findViewById(R.id.scene_people_title).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof TopChattersView && screen().contains("Bob") && screen().contains("Cat"));
		assertTrue(screen().indexOf("Cat") < screen().indexOf("Bob"));
		TabNavigator.backToHome(false);

		// a tap on the scene finder's photo strip opens the viewer at that photo (once its thumbnail is in)
		AdapterView<?> strip = activity.findViewById(R.id.photoslist);
		waitFor(30000, () -> {
			if (strip.getAdapter().getCount() == 3)
				strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
			return TabNavigator.currentView() instanceof MediaView;
		});
		Gallery pager = activity.findViewById(R.id.gallery_view);
		assertEquals(0, pager.getSelectedItemPosition());
		assertEquals("3 photos", ((TextView) activity.findViewById(R.id.anim_header)).getText().toString());

		// someone else's photo is a paid view: it stays hidden until paid for
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null);
		assertFalse(pictureShown(pager));
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> pictureShown(pager));
		assertTrue(server.byEmail("max@example.org").features.contains("view_photo"));

		// the thumbnail strip and a swipe to the right move the viewer; the header button opens the photo's owner
		AdapterView<?> thumbs = activity.findViewById(R.id.profile_gallery);
		thumbs.performItemClick(thumbs.getAdapter().getView(2, null, thumbs), 2, 2);
		waitFor(30000, () -> pager.getSelectedItemPosition() == 2 && "Cat".equals(title()));
		swipe(pager, 120);
		waitFor(30000, () -> pager.getSelectedItemPosition() == 1 && "Bob".equals(title()));
		activity.findViewById(R.id.btn_option).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView && "Bob".equals(title()));
	}
}
