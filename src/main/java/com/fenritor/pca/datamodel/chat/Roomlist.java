/*
 * Keeps the user's room list, parsed from JSON or pushed in through setRoomlist. The first
 * non-null list is adopted as is. Later lists are merged: addNewRooms fills matching rooms in
 * place with Room.fill and appends unknown ones, then synchronizeRooms removes rooms whose ids are
 * absent. This order keeps existing Room instances, with their message and user lists, across
 * refreshes.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Roomlist extends BaseClass {

	
	// Attributes
	public final static String MY_ROOM_LIST = "myRoomList";
	private Room[] rooms = null;
	
	
	
	
	// Methods
	public Roomlist () {
		lifeTime = 90000; //90 sec
	}

	public void deserialize(JSONObject jobj) {
		try {
			// Expects an object under myRoomList that itself holds an array under the same key. If
			// parsing fails partway, rooms keeps the partly filled array.
			JSONObject jo = jobj.getJSONObject(Roomlist.MY_ROOM_LIST);
			JSONArray jArr = jo.getJSONArray(Roomlist.MY_ROOM_LIST);
			int len = jArr.length();
			rooms = new Room[len];
			for(int i=0;i<len;i++) {
				rooms[i] = new Room();
				rooms[i].deserialize(jArr.getJSONObject(i));
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
	}

	public JSONObject serialize() {
		JSONObject jobj = new JSONObject();
		
		try {
			JSONArray jsonArray = new JSONArray();
			// When no rooms are held, the result is an empty object without the myRoomList key.
			if (rooms!=null) {
				int i;
				
				for (i=0; i<rooms.length; i++) {
					if (rooms[i]!=null) {
						jsonArray.put(rooms[i].serialize());
					}
				}
				
				jobj.put(Roomlist.MY_ROOM_LIST, jsonArray);
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		
		return jobj;
	}
	
	/**
	 * A null argument still refreshes validity but leaves the rooms untouched. Example: held
	 * {1,2}, incoming {2,3}; the merge fills 2 and appends 3, giving {1,2,3}, and synchronizing
	 * then drops 1, giving {2,3}.
	 */
	public void setRoomlist (Room[] roomlist) {
		this.refreshValidTill();
		if(roomlist != null){
			if(rooms==null) {
				rooms = roomlist;
			}
			else {
				// Updates known rooms and appends new ones
				addNewRooms(roomlist);
				// Drops rooms that are no longer in the list
				synchronizeRooms(roomlist);
			}
		}
	}
	
	
	/**
	 * Removes rooms that are missing from the given list
	 * @param rooms
	 */
	private void synchronizeRooms(Room[] rooms) {
		List<Room> dummyRooms = new ArrayList<Room>();
		boolean rm = false;

		for(int i=0;i<this.rooms.length;i++){
			int j;
			for(j=0;j<rooms.length;j++){
				// A null entry in the held array never matches, so it counts as missing and is
				// dropped.
				if(this.rooms[i]!=null && rooms[j]!=null && this.rooms[i].getRoomId() == rooms[j].getRoomId())
					break;					
			}
			if(j==rooms.length)
				rm = true;
			else if(this.rooms[i]!=null)
				dummyRooms.add(this.rooms[i]);
		}
		// The array is rebuilt only if something was removed, and the surviving order is
		// preserved.
		if(rm) {
			Room[] tmp = new Room[dummyRooms.size()];
			int i =0;
			for(Room room: dummyRooms)
				tmp[i++] = room;
		
			this.rooms = tmp;
		}
		
	}

	
	private void addNewRooms(Room[] rooms) {
		List<Room> dummyRooms = new ArrayList<Room>();
		if(rooms.length>0)
			for(int i=0;i<rooms.length;i++){
				if(rooms[i]==null)
					continue;
				int j;
				// Matching runs against the array as it was before this call, so two incoming
				// rooms with the same new id are both appended.
				for(j=0;j<this.rooms.length;j++){
					if(this.rooms[j] != null && rooms[i].getRoomId() == this.rooms[j].getRoomId()) {
						this.rooms[j].fill(rooms[i]);
						break;
					}
				}
				if(j==this.rooms.length)
					dummyRooms.add(rooms[i]);
			}
		if(dummyRooms.size()>0){
			Room[] tmp = new Room[this.rooms.length+dummyRooms.size()];
			int i;
			for(i=0;i<this.rooms.length;i++)
				tmp[i] = this.rooms[i];
			for(Room room: dummyRooms)
				tmp[i++] = room;
			this.rooms = tmp;
		}
	}
	
	public Room[] getRoomlist() {
		this.checkDataIsActual();
		return rooms;
	}
	
	/**
	 * Linear scan that returns null when no room has the id or no list is held.
	 */
	public Room getRoomById(long id) {
		Room vr = null;
		
		this.checkDataIsActual();
		if (rooms!=null)
			for (int i=0; i<rooms.length; i++)
				if (rooms[i]!=null && rooms[i].getRoomId()==id) {
					vr = rooms[i];
					break;
				}
		
		return vr;
	}

	public void sendServerRequest() {
		RequestMaker.getInstance().addRoomlist();
	}
	
}
