/*
 * Shows a form for naming a new room and reports how the request went. Clicking the create button
 * opens a wait dialog keyed to CREATE_ROOM_STATUS and sends a "createRoom" notification with the
 * typed name through ApplicationFacade. The outcome comes back to handleMessage as a Message whose
 * arg1 is zero on success. Any other arg1 becomes an error toast, while zero opens a wait dialog
 * for MY_ROOM_INFO and pops this view off the tab stack.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.specialadapters.ChatBlock;

public class CreateRoomView extends FrameLayout implements PCHandler,
		StackItem {

	public CreateRoomView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The layout is inflated without a parent and added as this frame's only child, so the
		// findViewById calls below search inside it.
		addView(View.inflate(getContext(), R.layout.createroom, null));
		GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.create_room_layout));

		// Declared final so the click listener can read the field; the text is read at click time,
		// not when init runs.
		final EditText newRoomName = (EditText) findViewById(R.id.new_room_name);
		RelativeLayout createRoomButton = (RelativeLayout) findViewById(R.id.create_room_button);
		createRoomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wait dialog is keyed to the same status constant that handleMessage checks
				// for the reply.
				PCDialogs.wait(R.string.creating_room,
						MainScreenMediator.CREATE_ROOM_STATUS);
				ApplicationFacade.getInst().sendNotification("createRoom",
						newRoomName.getText().toString(), null);
			}
		});
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.new_room);
	}

	/**
	 * Reads a ChatBlock from the clicked view's tag and opens that account's profile. The tag must
	 * be a ChatBlock, or the cast throws.
	 */
	public void onClick(View view) {
		ChatBlock item = (ChatBlock) view.getTag();

		String accId = item.getAccId();

		NavigationController.openProfile(getContext(), accId);

	}

	@Override
	public void notifyRestored() {

	}

	@Override
	public void notifyHide() {

	}

	@Override
	public int getTopRipVisibility() {
		return View.VISIBLE;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages other than CREATE_ROOM_STATUS are ignored, and an arg1 of 0 counts as success.
		if (msg.what == MainScreenMediator.CREATE_ROOM_STATUS) {
			if (msg.arg1 != 0) {
				// Starts at unknown_error so any code not listed keeps it. For example, arg1 = 3
				// gives room_name_is_taken, while arg1 = 7 stays unknown_error.
				int errorCode = R.string.unknown_error;
				switch (msg.arg1) {
				case 1:
					errorCode = R.string.you_have_already_created_room;
					break;
				case 2:
					errorCode = R.string.room_name_is_incorrect;
					break;
				case 3:
					errorCode = R.string.room_name_is_taken;
					break;
				case 4:
					errorCode = R.string.failed_to_create_room;
					break;
				case 98:
					errorCode = R.string.not_logged_in;
					break;
				case 100:
					errorCode = R.string.unknown_error;
					break;
				}

				PCDialogs.toast(getContext(), errorCode);
			} else {
				// On success a second wait dialog is tied to MY_ROOM_INFO, and back(true) returns
				// to the previous view.
				PCDialogs.wait(R.string.loading,
						MainScreenMediator.MY_ROOM_INFO);
				TabNavigator.back(true);
			}
		}
	}

}
