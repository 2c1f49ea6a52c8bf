package com.fenritor.pca.datamodel.chat;

/**
 * One profile visit: who visited and when.
 */
public class Visitor {
	private String accId = "";
	private long time = 0;

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
