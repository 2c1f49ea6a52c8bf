package com.fenritor.pca.view.specialadapters;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.DialogRequestOut;
import com.fenritor.pca.datamodel.chat.MyDialog;

/**
 * Row model for the dialog list, built either from an outgoing dialog request or from an existing
 * dialog.
 */
public class DialogAdapter extends MyDialog {

	private int status = 0;
	private int statusColor = 0;
	private int newMessagesCount = 0;
	
	private String nick = null;

	/**
	 * isOpenable() compares status against OPENABLE, and both constants hold 0.
	 */
	private static int OPENABLE = 0;
	private static int UNOPENABLE = 0;

	private DialogAdapter(DialogRequestOut drOut) {
		super();
		setRoomId(drOut.getId());
		String nick = ChatData.getInstance().getProfileById(drOut.getToAccId()).getNick();
		setName(MainActivity.instance.getResources().getString(R.string.dialog_out, nick));
		boolean awaiting = drOut.getStatus() == 1;
		// For requests, status holds a string resource id and statusColor a color resource id.
		// Request status 1 shows as awaiting, and any other value as rejected.
		status = awaiting ? R.string.pca_roomlist_awaiting : R.string.pca_roomlist_rejected;
		statusColor = awaiting ? R.color.pca_positive : R.color.pca_negative;
	}

	private DialogAdapter(MyDialog d) {
		super();
		status = UNOPENABLE;
		this.setRoomId(d.getRoomId());
		nick = d.getCompanionNick();
		// Without a companion nick the name shows loading text and status stays UNOPENABLE.
		if (nick != null) {
			if (d.isOnlyOneInRoom())
				this.setName(MainActivity.instance.getResources().getString(R.string.dialog_alone, nick));
			else
				this.setName(MainActivity.instance.getResources().getString(R.string.dialog_topic, nick));
			status = OPENABLE;
		} else
			this.setName(MainActivity.instance.getResources().getString(R.string.dialog_loading));
		// Copied once; later new messages are not reflected until the adapters are rebuilt.
		newMessagesCount = d.getNewMessageCount();
	}

	public int getStatus() {
		return status;
	}

	public boolean isOpenable() {
		return status == OPENABLE;
	}

	public int getStatusColor() {
		return statusColor;
	}

	public String getCompanionNick() {
		return nick;
	}
	
	public int getNewMessagesCount() {
		return newMessagesCount;
	}

	/**
	 * Never returns null: a null input gives an empty array, otherwise one adapter per request in
	 * the same order.
	 */
	public static DialogAdapter[] createAdapters(DialogRequestOut[] dialogRequests) {
		DialogAdapter[] dialogAdapters;
		if (dialogRequests == null)
			dialogAdapters = new DialogAdapter[0];
		else {
			dialogAdapters = new DialogAdapter[dialogRequests.length];
			for (int i = 0; i < dialogRequests.length; i++) {
				dialogAdapters[i] = new DialogAdapter(dialogRequests[i]);
			}
		}
		return dialogAdapters;
	}

	public static DialogAdapter[] createAdapters(MyDialog[] dialogs) {
		DialogAdapter[] dialogAdapters;
		if (dialogs == null)
			dialogAdapters = new DialogAdapter[0];
		else {
			dialogAdapters = new DialogAdapter[dialogs.length];
			for (int i = 0; i < dialogs.length; i++) {
				dialogAdapters[i] = new DialogAdapter(dialogs[i]);
			}

		}
		return dialogAdapters;
	}
}
