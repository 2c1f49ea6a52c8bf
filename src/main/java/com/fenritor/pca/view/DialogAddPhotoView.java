/*
 * Popup with two ways to get a photo: taking one with the camera or picking one from the image
 * gallery. Each button hides the popup first and then starts an activity through
 * MainActivity.instance with its own request code, TAKE_IMAGE or SELECT_IMAGE. Android delivers
 * the result to that activity.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.NotificationView;

public class DialogAddPhotoView extends NotificationView {
	public DialogAddPhotoView(Context context) {
		super(context, R.layout.dialog_add_photo);
		findViewById(R.id.btn_take_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is hidden before the other activity starts, so it stays closed
						// even if the launch fails.
						hide();
						try {
							Uri fileUri = MainActivity
									.getOutputMediaFileUri(1);
							// A null URI is treated as having no storage to write to, so a
							// no_sdcard toast is shown and the camera is not started.
							if (fileUri == null) {
								PCDialogs.toast(getContext(),
										R.string.no_sdcard);
							} else {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								// EXTRA_OUTPUT makes the camera app write the full image to
								// fileUri instead of returning a thumbnail.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										fileUri); // set the image file name
								MainActivity.instance.startActivityForResult(
										intent, MainActivity.TAKE_IMAGE);
							}
						} catch (Exception e) {
							// Any failure while starting the camera, such as having no app that
							// handles ACTION_IMAGE_CAPTURE, ends in a no_camera toast.
							PCDialogs.toast(getContext(), R.string.no_camera);
						}
					}
				});
		findViewById(R.id.btn_upload).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hide();
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							MainActivity.instance.startActivityForResult(
									intent, MainActivity.SELECT_IMAGE);
						} catch (Exception e) {
							PCDialogs.toast(getContext(), R.string.no_photos);
						}
					}
				});

		setHeaderText(getResources().getString(R.string.add_photo));
	}
}
