/*
 * Uploads two photos, one from the gallery picker and one from the camera. Robolectric captures
 * the picker and camera intents, the test answers them, and each upload goes through PhotoEditor
 * to the server's Media store and into the grid. The first photo in the grid is then set as the
 * user picture, and the second is deleted. Each upload waits for the server count, the success
 * toast and the grid count before moving on.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.server;
import static com.fenritor.pca.AppHost.shown;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fenritor.pca.view.MediaGridView;
import com.fenritor.pca.view.MediaView;
import com.fenritor.pca.view.PhotoEditor;
import com.fenritor.pca.view.controls.TabNavigator;

import chatserver.Account;
import chatserver.Media;

/** My photos: uploads from the gallery picker and the camera, one set as my picture, the other deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * Writes a solid 200 x 150 JPEG, creating parent folders first because the camera's output
	 * path may not exist yet.
	 */
	private static void jpeg(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Pumps first so that pending view changes finish and shown(id) finds the button on the screen
	 * now visible.
	 */
	private static void tap(int id) {
		AppHost.pump();
		shown(id).performClick();
	}

	/** the picker's answer reaches the app; its editor uploads the photo, and my photos show it */
	private static void upload(IntentForResult asked, Intent answer, int count) throws Exception {
		// count is the total expected afterwards, both on the server and in the grid. The toast is
		// reset at the end so the next upload's wait cannot be met by this toast.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		waitFor(30000, () -> TabNavigator.currentView() instanceof PhotoEditor);
		tap(R.id.btn_upload);
		waitFor(30000, () -> Media.of(server).items.size() == count);
		waitFor(30000, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Your image has been successfully uploaded"));
		waitFor(30000, () -> TabNavigator.currentView() instanceof MediaGridView
				&& ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount() == count);
		ShadowToast.reset();
	}

	private static MediaView openPhoto(int position) throws Exception {
		GridView grid = activity.findViewById(R.id.gridview);
		// Grid children exist only after layout, so the click waits until the wanted position has
		// one; the tap on the option button then opens the photo's actions.
		waitFor(30000, () -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
		waitFor(30000, () -> TabNavigator.currentView() instanceof MediaView);
		tap(R.id.btn_option);
		return (MediaView) TabNavigator.currentView();
	}

	@Test
	public void uploadByGalleryAndCameraSetAsPictureAndDelete() throws Exception {
		AppHost.start();
		Peer.signUp(server, "pia@example.org", "secret1", "Pia", "female");
		AppHost.logIn("pia@example.org", "secret1");
		Account me = server.byEmail("pia@example.org");

		activity.findViewById(R.id.btn_media).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof MediaGridView);

		// a gallery pick: the app looks up the file behind the picked Uri
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		jpeg(picked, 0xff3366cc);
		// A made-up content Uri; the cursor registered for it lets the app resolve the picked Uri
		// to the file written above.
		Uri uri = Uri.parse("content://picker.test/images/7");
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				// Only the MediaStore DATA column is known, at index 0, and getString returns the
				// file path whatever column is asked for.
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return picked.getPath();
			}

			@Override
			public void close() {
			}
		});
		tap(R.id.btn_option);
		tap(R.id.btn_upload);
		// Robolectric records the picker launch instead of running it, and the recorded intent is
		// answered with the Uri.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		upload(asked, new Intent().setData(uri), 1);

		// a camera shot, written where the app asked for it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(R.id.btn_option);
		tap(R.id.btn_take_photo);
		asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The test acts as the camera, writing the JPEG at the EXTRA_OUTPUT path the app chose.
		// The answer carries no intent, because the photo is already at that path.
		jpeg(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xffcc6633);
		upload(asked, null, 2);
		assertTrue(Media.of(server).items.values().stream().allMatch(m -> m.owner == me));

		// the photo shown first becomes my picture, the other one is deleted
		String picture = openPhoto(0).getImageId();
		tap(R.id.btn_set_upic);
		// The server stores the picture as a URL ending in "/<image id>/1.jpg".
		waitFor(30000, () -> me.userPic.endsWith("/" + picture + "/1.jpg"));

		openPhoto(1);
		tap(R.id.btn_delete);
		// Deleting asks for confirmation, and accepting it sends the removal.
		tap(R.id.btn_accept);
		waitFor(30000, () -> ShadowToast.showedToast("The photo has been removed."));
		// Only the photo set as the picture should remain, with its id parsed to the Integer key
		// the Media map uses.
		assertEquals(Collections.singleton(Integer.parseInt(picture)), Media.of(server).items.keySet());
		waitFor(30000, () -> ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount() == 1);
	}
}
