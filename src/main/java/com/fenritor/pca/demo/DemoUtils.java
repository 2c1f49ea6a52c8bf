/*
 * Builds sample chat objects filled only from the arguments, with no server data: a Room from an
 * id, name, topic and participant count, and a RoomMessage from a nick, text and time.
 */
package com.fenritor.pca.demo;

import com.fenritor.pca.datamodel.chat.IMail;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.chat.RoomMessage;

public class DemoUtils {

    /**
     * Demo room
     */
    public static Room makeRoom(final int rid, final String name, final String topic, final int userCnt) {
        final Room room = new Room();
        room.setName(name);
        room.setTopic(topic);
        room.setParticipantsCount(userCnt);
        room.setRoomId(rid);

        return room;
    }

    /**
     * Demo room message.
     */
    public static RoomMessage makeRoomMessage(final String nick, final String message, final long time) {
        // The nick doubles as the sender's account id, and the text is wrapped as the alt value of
        // a one-element IMail array.
        final RoomMessage roomMessage = new RoomMessage();
        roomMessage.setFromAccId(nick);
        roomMessage.setFromNick(nick);
        final IMail im = new IMail();
        im.setAlt(message);
        roomMessage.setMsgText(new IMail[]{im});
        roomMessage.setMsgTime(time);
        return roomMessage;
    }
}
