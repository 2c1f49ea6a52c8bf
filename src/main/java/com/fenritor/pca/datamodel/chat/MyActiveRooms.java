package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.patterns.observer.Notification;

/**
 * Ordered list of active room ids, oldest first, mirrored into roomArray. Visiting a room moves it
 * to the end, and the list is then trimmed to MAX_RECENT_ROOMS.
 */
public class MyActiveRooms extends BaseClass {
    private List<Long> roomList = new ArrayList<Long>();
    private long[] roomArray = new long[0];

    private static final int MAX_RECENT_ROOMS = 3;

    public MyActiveRooms() {
        super();

        // 10*60*1000 = 600000, ten minutes in milliseconds; the maximum is ten times that,
        // 6000000.
        lifeTime = 10 * 60 * 1000;
        maxLifeTime = 10 * 10 * 60 * 1000;
    }

    public void sendServerRequest() {
        RequestMaker.getInstance().myRoomsActiveRooms();
    }

    /**
     * Null or empty input clears both views. Otherwise rooms not yet known are appended in server
     * order, then any room missing from the server list is dropped. Known rooms keep their
     * position, and the result is not trimmed to MAX_RECENT_ROOMS.
     */
    public void setMyActiveRooms(long[] recentRooms) {
        if (recentRooms == null || recentRooms.length == 0) {
            roomList = new ArrayList<Long>();
            roomArray = new long[0];
            return;
        }

        addNewRooms(recentRooms);
        synchronizeRecentRooms(recentRooms);

        fillRoomArray();
    }

    /**
     * Returns the internal array. It is replaced, never edited, so a held reference stays a
     * consistent snapshot.
     */
    public long[] getMyActiveRooms() {
        return roomArray;
    }

    public void setLastVisitedRoom(long roomId) {
        // Remove then append moves the id to the end, the most recent position, and avoids
        // duplicates.
        roomList.remove(new Long(roomId));
        roomList.add(Long.valueOf(roomId));

        checkRoomListSize();
        fillRoomArray();
    }

    /**
     * Trims from the front, the oldest. Example: 5 entries with a cap of 3 sends "leaveRoom" for
     * the first 2 and removes them. Ids are collected before removing so the indices do not shift
     * under the loop.
     */
    private void checkRoomListSize() {
        if (roomList.size() > MAX_RECENT_ROOMS) {
            List<Long> roomsToLeave = new ArrayList<Long>();
            for (int i = 0; i < roomList.size() - MAX_RECENT_ROOMS; i++) {
                roomsToLeave.add(roomList.get(i));
            }

            for (Long rId : roomsToLeave) {
                ApplicationFacade.getInst().notifyObservers(new Notification("leaveRoom", rId, null));
                roomList.remove(rId);
            }

            if(roomsToLeave.size() > 0) {
            	fillRoomArray();
            }
        }
    }

    private void fillRoomArray() {
        long[] result = new long[roomList.size()];
        int i = 0;
        for (Long roomId : roomList) {
            result[i++] = roomId;
        }
        roomArray = result;
    }

    private void addNewRooms(long[] recentRooms) {
        for (int i = 0; i < recentRooms.length; i++) {
            if (!roomList.contains(new Long(recentRooms[i]))) {
                roomList.add(Long.valueOf(recentRooms[i]));
            }
        }
    }

    /**
     * Restarts the scan after each removal, because removing inside a for-each would throw
     * ConcurrentModificationException.
     */
    private void synchronizeRecentRooms(long[] recentRooms) {
        boolean hasDeletedItem = true;
        while (hasDeletedItem) {
        	hasDeletedItem = false;
	        for (Long roomId : roomList) {
	        	int i;
	            for (i = 0; i < recentRooms.length; i++) {
	                // The Long is unboxed here, so ids are compared by value.
	                if (roomId == recentRooms[i]) {
	                    break;
	                }
	            }
	
	            if (i == recentRooms.length) {
	                roomList.remove(roomId);
	                hasDeletedItem = true;
	                break;
	            }
	        }
        }
    }
}
