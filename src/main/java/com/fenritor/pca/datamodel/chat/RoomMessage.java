/*
 * Models one chat message. setMsgTypeString maps the server's type string to the int constants,
 * and those constants drive how the message is shown. getMsgText picks between a localized canned
 * text for special types, whisper text with a blank leading element, and the raw text. toString
 * produces the sender label, which for private messages becomes a localized "to"/"from" form using
 * nicks looked up through ChatData profiles.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;

public class RoomMessage {

	
	
	// Attributes
	public static final int PUBLIC = 1;
	public static final int PUBLIC_RIP = 2;
	public static final int PRIVATE_SYSTEM = 3;
	public static final int ROOM_WELCOME = 4;
	public static final int DIALOG = 5;
	public static final int DIALOG_WELCOME = 6;
	public static final int DIALOG_LEFT = 7;
	public static final int PRIVATE = 8;
	public static final int PRIVATE_RIP = 9;
	private long msgId = 0;
	private long msgTime = 0;
	private String fromAccId = "";
	private String fromNick = "";
	private String toAccId = "";
	private String msgTypeString = "";
	/**
	 * Stays 0, which matches none of the constants, until setMsgTypeString receives a known
	 * string.
	 */
	private int msgType = 0;
	private boolean canWhisper = false;
	
	private IMail[] msgText = new IMail[0];
	
	
	
	
	// Methods
	public boolean equals(Object obj) {
		boolean ret = false;
		
		if ((obj) instanceof RoomMessage) {
			RoomMessage other = (RoomMessage)obj;
			
			// Identity is msgId plus sender nick and account id, with fromAccId compared
			// null-safely. hashCode uses msgId alone, which stays consistent with this.
			if ((msgId==other.msgId)&&fromNick.equals(other.fromNick)
					&&(fromAccId == null ? other.fromAccId == null : fromAccId.equals(other.fromAccId)))
				ret = true;
		}
		
		return ret;
	}
	
	public String getToAccId() {
		return toAccId;
	}

	public void setToAccId(String toAccId) {
		this.toAccId = toAccId;
	}
	
	public boolean isCanWhisper() {
		return canWhisper;
	}
	
	public void setCanWhisper(boolean canWhisper) {
		this.canWhisper = canWhisper;
	}

	/**
	 * For a PRIVATE message sent by the current profile, the label names the recipient. Otherwise
	 * it names the sender, falling back to fromNick when fromAccId is empty. An empty toAccId
	 * gives an empty recipient nick.
	 */
	public String toString() {
		String nick = getFromNick();
		
		if(getMsgType()==RoomMessage.PRIVATE) {
			if(getFromAccId().equals(ChatData.getInstance().getMyProfile().getId()))
				nick = MainActivity.getStringFromResources(R.string.special_message_private_to, 
						(!"".equals(toAccId))?(ChatData.getInstance().getProfileById(toAccId).getNick()):(""));
			else 
				nick = MainActivity.getStringFromResources(R.string.special_message_private_from, 
						(!"".equals(fromAccId))?(ChatData.getInstance().getProfileById(fromAccId).getNick()):(nick));
				
		}
		
		return nick;
	}
	
	public int hashCode() {
		// Truncates msgId to an int. For example, msgId 10 gives 479.
		return 469+(int)msgId;
	}
	
	public String getFromAccId() {
		return fromAccId;
	}
	
	public String getFromNick() {
		return fromNick;
	}
	
	public long getMsgId() {
		return msgId;
	}
	
	public IMail[] getMsgText() {
		IMail[] retText;
		
		// Special types are checked first. PRIVATE_SYSTEM is special but has no canned text, so
		// getSpecialText returns its raw msgText.
		if (isSpecial()) {
			retText = getSpecialText();
		} else if(isWhisper()) {
			// Whispers get an empty leading text element
			retText = new IMail[msgText.length+1];
			retText[0] = new IMail();
			retText[0].setAlt("");
			retText[0].setTag("text");
			// With two text elements the result has three, and the originals shift to indexes 1
			// and 2.
			System.arraycopy(msgText, 0, retText, 1, msgText.length);
		}
		else {
			retText = msgText;
		}
		
		return retText;
	}
	
	private IMail[] getSpecialText() {
		IMail iml = null;
		
		if (getMsgType()==RoomMessage.DIALOG_LEFT) {
			iml = new IMail("text",
					MainActivity.getStringFromResources(R.string.special_message_leavedialog, getFromNick()),
					null);
		}
		
		if (getMsgType()==RoomMessage.DIALOG_WELCOME) {
			iml = new IMail("text",
					MainActivity.getStringFromResources(R.string.special_message_welcomedialog),
					null);
		}
		
		if (getMsgType()==RoomMessage.ROOM_WELCOME) {
			iml = new IMail("text",
					MainActivity.getStringFromResources(R.string.special_message_welcomeroom),
					null);
		}
		
		// Only DIALOG_LEFT, DIALOG_WELCOME and ROOM_WELCOME produce a single localized element;
		// DIALOG_LEFT inserts the sender's nick.
		IMail[] retVal;
		if (iml==null)
			retVal = msgText;
		else
			retVal = new IMail[] {iml};
		
		return retVal;
	}
	
	public long getMsgTime() {
		return msgTime;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public void setFromAccId(String fromAccId) {
		this.fromAccId = fromAccId;
	}
	
	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}
	
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}
	
	public void setMsgText(IMail[] msgText) {
		this.msgText = msgText;
	}
	
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	
	public void setMsgTypeString(String msgTypeString) {
		this.msgTypeString = msgTypeString;
		// An unrecognised string leaves msgType unchanged, and a null string throws.
		if (this.msgTypeString.equals("public"))
			this.msgType = RoomMessage.PUBLIC;
		else if (this.msgTypeString.equals("public_rip"))
			this.msgType = RoomMessage.PUBLIC_RIP;
		else if (this.msgTypeString.equals("private_system"))
			this.msgType = RoomMessage.PRIVATE_SYSTEM;
		else if (this.msgTypeString.equals("room_welcome"))
			this.msgType = RoomMessage.ROOM_WELCOME;
		else if (this.msgTypeString.equals("dialog"))
			this.msgType = RoomMessage.DIALOG;
		else if (this.msgTypeString.equals("dialog_welcome"))
			this.msgType = RoomMessage.DIALOG_WELCOME;
		else if (this.msgTypeString.equals("dialog_left"))
			this.msgType = RoomMessage.DIALOG_LEFT;
		else if (this.msgTypeString.equals("private"))
			this.msgType = RoomMessage.PRIVATE;
		else if (this.msgTypeString.equals("private_rip"))
			this.msgType = RoomMessage.PRIVATE_RIP;
	}
	
	/**
	 * DIALOG_LEFT is special yet still counts as coming from a real user, since it names who left.
	 */
	public boolean isFromRealUser() {
		return ((getMsgType()!=RoomMessage.DIALOG_WELCOME)&&
				(getMsgType()!=RoomMessage.PRIVATE_SYSTEM)&&
				(getMsgType()!=RoomMessage.ROOM_WELCOME));
	}
	
	public boolean isSpecial() {
		return ((getMsgType()==RoomMessage.DIALOG_LEFT)||
				(getMsgType()==RoomMessage.DIALOG_WELCOME)||
				(getMsgType()==RoomMessage.PRIVATE_SYSTEM)||
				(getMsgType()==RoomMessage.ROOM_WELCOME));
	}
	
	/**
	 * Returns false when either message is special. A null other or null account id is caught and
	 * also gives false.
	 */
	public boolean sameUser(RoomMessage other) {
		boolean ret = false;
		
		try {
			if ((!isSpecial())&&(!other.isSpecial())) {
				ret = other.getFromAccId().equals(getFromAccId());
			}
		} catch (NullPointerException npe) {
			//NOP
		}
		
		return ret;
	}
	
	/**
	 * Test whether type is private or private_rip
	 */
	private boolean isWhisper() {
		return msgType == RoomMessage.PRIVATE || msgType == RoomMessage.PRIVATE_RIP;
	}
}
