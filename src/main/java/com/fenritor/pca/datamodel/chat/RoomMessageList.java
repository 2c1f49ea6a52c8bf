/*
 * Caches the message array of one room or dialog under the inherited validity timing. setRoomMsgs
 * refreshes the timestamp, and getRoomMsgs calls checkDataIsActual first. sendServerRequest picks
 * the request type by whether ChatData knows roomId as a public room.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.RequestMaker;

public class RoomMessageList extends BaseClass {

	
	// Attributes
	private RoomMessage[] roomMsgs = null;
	protected long roomId = 0;
	
	
	
	
	// Methods
	public RoomMessageList(long roomId) {
		lifeTime = 20000; //20 sec
		maxLifeTime = 10*60000; //10 min
		this.roomId=roomId;
	}
	
	public RoomMessage[] getRoomMsgs() {
		this.checkDataIsActual();
		// Can return null if setRoomMsgs has never been called.
		return roomMsgs;
	}
	
	public void setRoomMsgs(RoomMessage[] roomMsgs) {
		this.refreshValidTill();
		this.roomMsgs = roomMsgs;
	}
	
	public void sendServerRequest() {
		// Public rooms and dialogs use different requests
		if(ChatData.getInstance().getOnlyPublicRoomById(roomId) != null)
			RequestMaker.getInstance().myRoomMsgs(roomId);
		else
			RequestMaker.getInstance().myDialogMsgs(roomId);
	}
	
}
