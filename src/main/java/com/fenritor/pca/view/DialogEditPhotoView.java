/*
 * Popup with actions for the media item currently open in the MediaView at the top of
 * TabNavigator. Setting the item as the profile picture works only when the item is moderated;
 * delete opens DialogAskDeletePhoto for the same image id. If the current item is null, no
 * listeners or header text are set.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.notification.DialogAskDeletePhoto;
import com.fenritor.pca.view.notification.NotificationView;

public class DialogEditPhotoView extends NotificationView {
	public DialogEditPhotoView(Context context) {
		super(context, R.layout.dialog_edit_photo);

		// This cast is not caught, so building the popup while the top view is not a MediaView
		// throws ClassCastException.
		Media item = ((MediaView) TabNavigator.currentView()).getCurrentItem();

		if (item != null) {
			ImageView iv = (ImageView) findViewById(R.id.btn_set_upic);
			TextView tv = (TextView) findViewById(R.id.txt_set_upic);

			// A moderated item gets a working button with normal colors. Otherwise the listener is
			// removed and the icon and label are greyed out.
			if (item.isModerated()) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide();
						// The listener looks up the top view again at click time. A
						// ClassCastException is swallowed, so nothing happens if a MediaView is no
						// longer on top.
						try {
							NavigationController
									.setUpic(((MediaView) TabNavigator
											.currentView()).getImageId());
							// After setting the picture, the popup steps back out of the media
							// view.
							TabNavigator.back(true);
						} catch (ClassCastException e) {
						}
					}
				});
				iv.setImageResource(R.drawable.set_as_upic);
				tv.setTextColor(getResources().getColor(R.color.default_text));
			} else {
				iv.setOnClickListener(null);
				iv.setImageResource(R.drawable.set_as_upic_grey);
				tv.setTextColor(getResources().getColor(R.color.font_button_not_enabled));
			}

			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					try {
						// The delete confirmation gets the image id of the MediaView on top at
						// click time, not at construction.
						DialogAskDeletePhoto dialog = new DialogAskDeletePhoto(getContext(),((MediaView) TabNavigator.currentView()).getImageId());
						dialog.show();
					} catch (ClassCastException e) {
					}
				}
			});
			
			setHeaderText(getResources().getString(R.string.dlg_edit_photo_title));			
		}
	}
}
