package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

/**
 * Dziedziczy z RoomMessageList
 * Jedyna r\u00f3\u017cnica to komunikacja z serverem:
 * trzeba przekazac identyfikator dialogu tak samo jak w przypadku roomu
 */
public class DialogMessageList extends RoomMessageList {

	/**
	 * roomId holds the dialog id here.
	 */
	public DialogMessageList(long _roomId) {
		super(_roomId);
	}

	/**
	 * Wysylamy zapytanie myDialogMsgs z identyfikatorem dialogu, tak samo jak w przypadku roomu
	 */
	@Override
	public void sendServerRequest() {
		// Same as the room request, but it goes to the dialog endpoint.
		RequestMaker.getInstance().myDialogMsgs(roomId);
	}

}
