/*
 * Turns a room-messages response into stored messages for one room and tells the UI which kind of
 * event to handle. The message list for the room is replaced every time, even on error. The event
 * name depends on whether the room is known as a public room.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallRoomMessagesParser extends BaseImplementation {

    private long roomId = 0;

    public MulticallRoomMessagesParser(long roomId) {
        this.roomId = roomId;
    }

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        JSONObject roomsMsgJSON = null;
        if (error == 0) {
            try {
                roomsMsgJSON = jsonData.getJSONObject("data");
            } catch (Exception e) {
                PCAUtils.log(e);
            }
        } else if (ChatData.getInstance().isLoggedIn()) {
            ChatData.getInstance().removeRoom(roomId);
        }
        ChatData.getInstance().setRoomMsgsById(roomId, DataParser.getMulticallRoomMessages(roomsMsgJSON));

        // A room not found among public rooms is treated as a dialog, so the event is
        // myDialogMessagesLoaded; otherwise it is myRoomMessagesLoaded. Both carry the room id and
        // the error code.
        return ChatData.getInstance().getOnlyPublicRoomById(roomId) == null ? new Object[]{"myDialogMessagesLoaded", new Long(roomId), error} : new Object[]{"myRoomMessagesLoaded", new Long(roomId), error};
    }
}
