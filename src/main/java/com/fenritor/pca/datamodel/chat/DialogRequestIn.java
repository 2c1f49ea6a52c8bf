/*
 * Plain holder for one incoming dialog request: its id, the sender's account id and nick, and
 * timeAdded, with fields defaulting to 0 or empty strings rather than null.
 */
package com.fenritor.pca.datamodel.chat;

public class DialogRequestIn {

	private long id = 0;
	private String fromAccId = "";
	private long timeAdded = 0;
	private String fromNick = "";
	

	public String getFromAccId() {
		return fromAccId;
	}

	public String getFromNick() {
		return fromNick;
	}

	public long getTimeAdded() {
		return timeAdded;
	}

	public void setFromAccId(String pFromAccId) {
		fromAccId = pFromAccId;
	}

	public void setFromNick(String pNick) {
		fromNick = pNick;
	}
	
	public void setId(long pId) {
		id = pId;
	}

	public long getId() {
		return id;
	}
	
	public void setTimeAdded(long l) {
		timeAdded = l;
		
	}
}
