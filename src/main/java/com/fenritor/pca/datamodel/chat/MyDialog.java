package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.ChatData;

/**
 * One-to-one dialog room. It tracks the other participant, an unread badge count and whether the
 * companion has left.
 */
public class MyDialog extends Room {
    private static final long NOTIFICATION_PERIOD = 1000; // 1 sec
    /**
     * Static, so the one-second throttle on "thereAreNewMessages" is shared by all dialogs.
     */
    private static long lastNotification = 0;
    private boolean onlyOneInRoom = false; //companion Left Room

    /**
     * Messages with an id at or below this count as read.
     */
    private long lastMessageRomaRead = 0;
    private long lastMessageIHave = 0;
    private String companion = null;
    private int newMessageCount = 0;
    private int lastNewMessageCount = 0;
    private String companionNick = null;

    private final Object syncObject = new Object();

	private boolean userAcceptRequest=false;

    public MyDialog() {
    }

    public MyDialog(long roomId) {
        this.roomId = roomId;
    }

    /**
     * May be null until the user list or messages reveal a participant other than the current
     * account.
     */
    public String getCompanion() {
        initCompanion();
        return companion; //TODO: maybe should return null if onlyOneInRoom == true???
    }

    public String getCompanionNick() {
        initCompanion();
        return companionNick;
    }

    public long getLastMessageRomaRead() {
        return lastMessageRomaRead;
    }

    /**
     * Recounts the badge against the new read mark. This is skipped until setRoomId has created
     * messageList.
     */
    public void setLastMessageRomaRead(long lastMessage) {
        this.lastMessageRomaRead = lastMessage;
        if (messageList != null) {
            refreshBadj(messageList.getRoomMsgs());
        }
    }

    public boolean isOnlyOneInRoom() {
        return onlyOneInRoom;
    }

    protected void checkDataIsActual() {
    }

    /**
     * XOR notifies only on a real change, and "userLeavesDialog" fires only on the change to true.
     * The lock keeps the compare and the store together.
     */
    public void setOnlyOneInRoom(boolean onlyOneInRoom) {
        synchronized (syncObject) {
            if (this.onlyOneInRoom ^ onlyOneInRoom) {
                ApplicationFacade.getInst().sendNotification("roomInfoLoaded", new Long(roomId), null);
                if (onlyOneInRoom) {
                    ApplicationFacade.getInst().sendNotification("userLeavesDialog", new Long(roomId), null);
                }
            }

            this.onlyOneInRoom = onlyOneInRoom;
        }
    }

    /**
     * Two stages. While the companion is unknown and the dialog is alive, the user list is asked
     * for users. Once the companion is known, the nick comes from the cached profile. An empty
     * nick is ignored, so it is tried again on the next call.
     */
    private void initCompanion() {
        checkDataIsActual();

        if (companion == null && !onlyOneInRoom) {
            // WE DONT KNOW AND DIALOG IS ALIVE
            userList.getUsers();
        }

        if (companion != null && companionNick == null) {
            // WE KNOW COMPANION BUT DONT KNOW A NICK
            Profile prof = ChatData.getInstance().getProfileById(companion);
            if (prof != null && prof.getNick() != null && !"".equals(prof.getNick())) {
                companionNick = prof.getNick();
            }
        }
    }

    /**
     * Four wordings, depending on whether the companion left and whether the nick is known.
     */
    public String getTopic() {
        initCompanion();
        String temp;
        if (onlyOneInRoom) {
            if (companionNick == null) {
                temp = Localization.get("Chat has ended");
            } else {
                temp = Localization.get("%@ has left the chat", companionNick);
            }
        } else {
            if (companionNick == null) {
                temp = Localization.get("Chat");
            } else {
                temp = Localization.get("Chat with %@", companionNick);
            }
        }

        if (!temp.equals(topic)) {
            topic = temp;
        }

        return topic;
    }

    /**
     * The first account other than the current one becomes the companion, and only once. accIds
     * must not be null.
     */
    public void setUsers(String[] accIds) {
        userList.setUsers(accIds);
        for (int i = 0; i < accIds.length; i++) {

            if (companion == null && !ChatData.getInstance().getAccId().equals(accIds[i])) {
                companion = accIds[i];
                ApplicationFacade.getInst().sendNotification("roomInfoLoaded", null, null);
                break;
            }
        }
    }

    /**
     * A drop from several users to one marks the dialog ended only if a type-7 message from
     * another account exists. A room that starts with one user is marked ended at once. userCnt is
     * stored last so the check sees the previous count.
     */
    public void setParticipantsCount(int participantsCount) {
        refreshValidTill();

        if (userCnt > 1 && participantsCount == 1) {
            /**
             * when users count goes to 1
             */
            RoomMessage[] roomMsgs = messageList.getRoomMsgs();
            for (int i = 0; i < roomMsgs.length; i++) {
                if (roomMsgs[i].getMsgType() == 7 &&
                        !ChatData.getInstance().getAccId().equals(roomMsgs[i].getFromAccId())) {
                    /**
                     * we find last leave room message with another user
                     */
                    setOnlyOneInRoom(true);
                    break;
                }
            }

        } else {

            if (participantsCount == 1) {
                /**
                 * room has initially only one user
                 */
                setOnlyOneInRoom(true);
            }
        }

        userCnt = participantsCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    /**
     * No break in the scan, so the last message from another account that is not type 6 sets the
     * companion.
     */
    public void setRoomMsgs(RoomMessage[] roomMessages) {
        messageList.setRoomMsgs(roomMessages);
        if(companion == null) {
	        RoomMessage[] up = messageList.getRoomMsgs();
	        for (int i = 0; i < up.length; i++) {
	            if (!ChatData.getInstance().getAccId().equals(up[i].getFromAccId()) && up[i].getMsgType() != 6) {
	                companion = up[i].getFromAccId();
	                companionNick = up[i].getFromNick();
	            }
	        }
        }
        refreshBadj(roomMessages);
    }

    public void setRoomId(long roomId) {
        refreshValidTill();
        this.roomId = roomId;
        messageList = new DialogMessageList(roomId);
        userList = new MyRoomUserList(roomId, true);
        userList.getUsers();
    }

    /**
     * Recounts from scratch. Messages newer than lastMessageRomaRead count only while this dialog
     * is not the active room. A type-7 message from another account marks the companion as gone.
     */
    private void refreshBadj(RoomMessage[] roomMessages) {

        if (messageList.getRoomMsgs() != null) {
            newMessageCount = 0;

            long activeRoom = ChatData.getInstance().getCurrentActiveRoom();
            for (int i = 0; i < roomMessages.length; i++) {
                if (activeRoom != roomId && roomMessages[i].getMsgId() > lastMessageRomaRead)
                    newMessageCount++;

                if (roomMessages[i].getMsgType() == 7 &&
                        !ChatData.getInstance().getAccId().equals(roomMessages[i].getFromAccId())) {
                    setOnlyOneInRoom(true);
                }
            }

            // Highest message id, e.g. ids 3, 9, 5 give 9; no messages gives 0.
            long maxId = 0;
            if(roomMessages.length > 0) {
            	for(int i = 0; i < roomMessages.length; i++) {
            		if(roomMessages[i].getMsgId() > maxId) {
            			maxId = roomMessages[i].getMsgId();
            		}
            	}
            }
            // Announces only when the newest id changed, something is unread and more than a
            // second has passed. "userAcceptDialog" is sent at most once per instance.
            if(lastMessageIHave != maxId && newMessageCount > 0 && (System.currentTimeMillis() - lastNotification) > NOTIFICATION_PERIOD) {
            	if (!userAcceptRequest){
            		userAcceptRequest = true;
            		ApplicationFacade.getInst().sendNotification("userAcceptDialog", new Object[]{roomId, getCompanionNick()}, null);
            	}

                ApplicationFacade.getInst().sendNotification("thereAreNewMessages", null, null);
                lastNotification = System.currentTimeMillis();
            }
            // Stored even when throttled, so that batch is not announced later unless a newer
            // message arrives.
            lastMessageIHave = maxId;


            // Notifies only when the count changed, so the dialog list refreshes without repeats.
            if(lastNewMessageCount != newMessageCount) {
        		/** If we have new Messages refresh *DialogList* in the Gui*/
        		ApplicationFacade.getInst().sendNotification("roomInfoLoaded", new Long(roomId), topic);
        	}
            lastNewMessageCount = newMessageCount;

        }

    }

    /**
     * Outcome of a dialog request. roomId stays 0 when none is given, and toString shows it only
     * when accepted.
     */
    public static class Status {
        private boolean accepted = false;
        private long roomId = 0;
        private String toAccId;

        public Status(boolean accepted) {
            super();
            this.accepted = accepted;
            this.roomId = 0;
        }

        public Status(boolean accepted, long roomId) {
            super();
            this.accepted = accepted;
            this.roomId = roomId;
        }

        public Status(boolean accepted, String toAccId) {
            super();
            this.accepted = accepted;
            this.toAccId = toAccId;
        }

        public String getToAccId() {
            return toAccId;
        }

        public void setToAccId(String toAccId) {
            this.toAccId = toAccId;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public void setAccepted(boolean accepted) {
            this.accepted = accepted;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public String toString(){
            return accepted?"accepted roomId: "+roomId:"rejected";
        }
    }
}
