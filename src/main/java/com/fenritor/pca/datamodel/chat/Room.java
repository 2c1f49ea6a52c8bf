/*
 * Holds one chat room's metadata, read from and written to JSON, and owns the per-room message and
 * user lists keyed by its roomId. Those lists exist only after deserialize reads a roomId or
 * setRoomId runs, so either must come before setRoomMsgs, setUsers, getRoomMsgs or getUsers. Most
 * setters call the inherited refreshValidTill and most getters call checkDataIsActual before
 * returning. sendServerRequest asks RequestMaker for this room's info, and fill lets a list merge
 * copy fresh server data into an existing instance.
 */
package com.fenritor.pca.datamodel.chat;

import android.graphics.Bitmap;

import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class Room extends BaseClass implements Serializator, Comparable<Room> {

	
	
	// Attributes
	private static final String NAME = "name";
	private static final String ICO = "ico";
	private static final String ICO_DESCR = "icoDescr";
	private static final String ORD = "ord";
	private static final String ROOM_ID = "roomId";
	private static final String FREE = "free";
	private static final String TOPIC = "topic";
	private static final String LANG = "lang";
	private static final String PARTICIPANTS_COUNT = "participantsCount";
	private String name = "";
	private String ico = "";
	private String icoDescr = "";
	private int ord = 0;
	protected long roomId = 0;
	private boolean free = false;
	protected String topic = "";
	protected String lang = "";
	/**
	 * isUserRoom compares this against "user", so a room is treated as a system room until setType
	 * changes it.
	 */
	protected String type = "system";
	protected String owner = "";
	protected int userCnt = 0;
	private Bitmap icoBitmap = null;
	/**
	 * Both lists stay null until a roomId is known; they are rebuilt whenever setRoomId is called.
	 */
	protected RoomMessageList messageList = null;
	protected MyRoomUserList userList = null;
	
	
	
	
	// Methods
	public Room () {
		lifeTime = 120000; //2 min
		maxLifeTime = 100*60000; //100 min
	}
	
	public String toString() {
		return this.name;
	}
	
	/**
	 * Each key is read in its own try block, so a missing or malformed key is logged, that field
	 * keeps its previous value, and the remaining keys are still parsed.
	 */
	public void deserialize(JSONObject jobj) {
		try {
			// If roomId is missing, the exception skips list creation, so messageList and userList
			// stay as they were (null on a new Room).
			roomId = jobj.getLong(Room.ROOM_ID);
			messageList = new RoomMessageList(roomId);
			userList = new MyRoomUserList(roomId);
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		try {
			try {
				name = DataParser.getString(jobj, Room.NAME);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				ico = DataParser.getString(jobj, Room.ICO);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				icoDescr = DataParser.getString(jobj, Room.ICO_DESCR);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			
			try {
				ord = jobj.getInt(Room.ORD);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				free = jobj.getBoolean(Room.FREE);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				topic = DataParser.getString(jobj, Room.TOPIC);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				lang = DataParser.getString(jobj, Room.LANG);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			try {
				userCnt = jobj.getInt(Room.PARTICIPANTS_COUNT);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getLang() {
		return lang;
	}
	
	public boolean isUserRoom() {
		return "user".equals(this.type);
	}
	
	/**
	 * type, owner and icoBitmap are not written. If a put fails, the exception is swallowed and
	 * the object is returned with only the keys written so far.
	 */
	public JSONObject serialize() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(Room.NAME, this.name);
			jobj.put(Room.ICO, this.ico);
			jobj.put(Room.ICO_DESCR, this.icoDescr);
			jobj.put(Room.ORD, this.ord);
			jobj.put(Room.ROOM_ID, this.roomId);
			jobj.put(Room.FREE, this.free);
			jobj.put(Room.TOPIC, this.topic);
			jobj.put(Room.LANG, this.lang);
			jobj.put(Room.PARTICIPANTS_COUNT, this.userCnt);
		} catch (Exception e) {
			//NOP
		}
		return jobj;
	}
	
	/**
	 * Folds the 64-bit roomId into an int by XORing its high and low halves. For example, roomId 5
	 * gives 237 + 5 = 242. This matches equals, because equal rooms must share a roomId.
	 */
	public int hashCode() {
		return 237+(int)(roomId ^ (roomId>>>32));
	}
	
	public boolean equals(Object obj) {
		boolean ret = false;
		
		if ((obj) instanceof Room) {
			Room other = (Room)obj;
			
			try {
				// topic, lang, type and owner are ignored here. A null name or ico throws inside
				// the try, and the method then returns false.
				ret = (this.name.equals(other.name) &&
					this.ico.equals(other.ico) &&
					this.icoDescr.equals(other.icoDescr) &&
					(this.ord==other.ord) &&
					(this.roomId==other.roomId) &&
					(this.free == other.free) &&
					(this.userCnt==other.userCnt));
			} catch (Throwable e) {
				//NOP
			}
		}
		
		return ret;
	}
	
	/**
	 * Fails if no roomId has been set yet, because messageList is still null.
	 */
	public void setRoomMsgs(RoomMessage[] roomMsgs) {
		messageList.setRoomMsgs(roomMsgs);
	}
	
	public void setUsers(String[] users) {
		userList.setUsers(users);
	}
	
	public String[] getUsers() {
		this.checkDataIsActual();
		return userList.getUsers();
	}
	
	public void setFree(boolean free) {
		this.refreshValidTill();
		this.free = free;
	}
	
	public boolean isFree() {
		return free;
	}
	
	public RoomMessage[] getRoomMsgs() {
		return messageList.getRoomMsgs();
	}
	
	public void setIco(String ico) {
		this.refreshValidTill();
		this.ico = ico;
	}
	
	public void setIcoDescr(String icoDescr) {
		this.refreshValidTill();
		this.icoDescr = icoDescr;
	}
	
	public void setName(String name) {
		this.refreshValidTill();
		this.name = name;
	}
	
	public void setOrd(int ord) {
		this.refreshValidTill();
		this.ord = ord;
	}
	
	/**
	 * Replacing the lists throws away any messages and users already cached for the previous id.
	 */
	public void setRoomId(long roomId) {
		this.refreshValidTill();
		this.roomId = roomId;
		messageList = new RoomMessageList(roomId);
		userList = new MyRoomUserList(roomId);
	}
	
	public String getIco() {
		this.checkDataIsActual();
		return ico;
	}
	
	public String getIcoDescr() {
		this.checkDataIsActual();
		return icoDescr;
	}
	
	public String getName() {
		this.checkDataIsActual();
		return name;
	}
	
	public int getOrd() {
		this.checkDataIsActual();
		return ord;
	}
	
	public long getRoomId() {
		this.checkDataIsActual();
		return roomId;
	}
	
	/**
	 * Same field as setUserCnt, but this one also calls refreshValidTill.
	 */
	public void setParticipantsCount(int participantsCount) {
		this.refreshValidTill();
		this.userCnt = participantsCount;
	}
	
	public void setTopic(String topic) {
		this.refreshValidTill();
		this.topic = topic;
	}
	
	public String getTopic() {
		this.checkDataIsActual();
		return topic;
	}
	
	public void sendServerRequest() {
		RequestMaker.getInstance().roomInfo(roomId);
	}

	/**
	 * Orders rooms by ascending participant count only. Two different rooms with equal counts
	 * compare as 0; for example, counts 3 and 7 give -1.
	 */
	@Override
	public int compareTo(Room another) {
		int thisUserCnt = this.getUserCnt();
		int otherUserCnt = another.getUserCnt();
		int retVal = 0;
		if (thisUserCnt<otherUserCnt)
			retVal = -1;
		else if (thisUserCnt>otherUserCnt)
			retVal = 1;
		return retVal;
	}

	public int getUserCnt() {
		this.checkDataIsActual();
		return userCnt;
	}

	/**
	 * Unlike setParticipantsCount, this does not call refreshValidTill.
	 */
	public void setUserCnt(int userCnt) {
		this.userCnt = userCnt;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Copies every field except roomId, so the existing message and user lists survive a merge.
	 * The setters used also refresh validity. An incoming room without a bitmap keeps the icon
	 * already loaded.
	 */
	public void fill(Room room) {
		setName(room.name);
		setIco(room.ico);
		setIcoDescr(room.icoDescr);
		setOrd(room.ord);
		setFree(room.free);
		setTopic(room.topic);
		setLang(room.lang);
		setType(room.type);
		setOwner(room.owner);
		setUserCnt(room.userCnt);
		if(room.icoBitmap != null) {
			this.icoBitmap = room.icoBitmap;
		}
	}

	public Bitmap getIcoBitmap() {
		return icoBitmap;
	}

	/**
	 * A null argument is ignored, so a loaded icon cannot be cleared through this setter.
	 */
	public void setIcoBitmap(Bitmap icoBitmap) {
		if(icoBitmap!=null)
			this.icoBitmap = icoBitmap;
	}
	
}
