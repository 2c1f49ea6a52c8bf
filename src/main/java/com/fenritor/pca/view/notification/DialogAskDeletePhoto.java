/*
 * Asks the user to confirm deleting the photo identified by imageId. Both buttons hide the dialog;
 * accept also calls NavigationController.deleteUpic with that id and then TabNavigator.back(true).
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;

public class DialogAskDeletePhoto extends NotificationView implements View.OnClickListener {

	private String imageId;

	public DialogAskDeletePhoto(Context context, String imageId) {
		super(context, R.layout.notification_ask_delete_photo);
		this.imageId = imageId;
		fill();
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_accept).setOnClickListener(this);
	}

	private void fill() {
		setHeaderText(getResources().getString(R.string.ask_delete_photo_title));		
	}
	
	@Override
	public void onClick(View v) {
		// Hiding comes first for either button, so the confirmation is gone before the delete and
		// navigation start.
		hide();
		if (v.getId() == R.id.btn_cancel) {

		} else if (v.getId() == R.id.btn_accept) {
			NavigationController.deleteUpic(imageId);			
			TabNavigator.back(true);
		}
	}
}
