/*
 * Builds the room list from a response whose data object maps keys to room objects. Room instances
 * already known as public rooms are reused and updated, and unknown ones are created. After all
 * rooms are parsed, a room info request is sent for each. The array then replaces ChatData's room
 * list, even when it is empty after an error, and a roomListLoaded event is returned.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MulticallRoomlistParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        Room[] rooms = new Room[0];
        if (error == 0) {
            try {
                JSONObject myRoomsJSON = jsonData.getJSONObject("data");
                // Keys are copied into a list first so the array can be sized from their count
                // before it is filled.
                List<String> ridsList = new ArrayList<String>();

                Iterator<String> myRoomIdsIterator = myRoomsJSON.keys();
                while (myRoomIdsIterator.hasNext()) {
                    ridsList.add(myRoomIdsIterator.next());
                }

                rooms = new Room[ridsList.size()];
                int i = 0;
                for (String ridSTR : ridsList) {
                    // Each value must be a JSON object for this cast to succeed; the room id is
                    // read from its roomId field, not taken from the key.
                    JSONObject room = (JSONObject) myRoomsJSON.get(ridSTR);
                    long roomId = DataParser.getLong(room, "roomId");
                    // Existing room objects are updated in place, so other holders of the same
                    // instance see the new name, topic and counts.
                    Room roomObject = ChatData.getInstance().getOnlyPublicRoomById(roomId);
                    if (roomObject == null) {
                        roomObject = new Room();
                        roomObject.setRoomId(roomId);
                    }
                    roomObject.setName(DataParser.getString(room, "name"));
                    roomObject.setIco(DataParser.getString(room, "ico"));
                    roomObject.setUserCnt(DataParser.getInt(room, "userCnt"));
                    roomObject.setTopic(DataParser.getString(room, "topic"));
                    roomObject.setType(DataParser.getString(room, "type"));
                    roomObject.setOwner(DataParser.getString(room, "owner"));
                    rooms[i++] = roomObject;
                }

                // Info requests start only after every room has parsed; an exception during
                // parsing jumps to the catch and sends none of them.
                for (int j = 0; j < rooms.length; j++) {
                    RequestMaker.getInstance().roomInfo(rooms[j].getRoomId());
                }

            } catch (Exception e) {
                PCAUtils.log("ROOM PARSER", e);
            }
        }
        // If an exception stopped parsing partway, slots after the last filled one are still null
        // in the stored array.
        ChatData.getInstance().setRooms(rooms);
        return new Object[]{"roomListLoaded", null, error};
    }
}
