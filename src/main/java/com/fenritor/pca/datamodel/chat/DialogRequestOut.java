/*
 * Holds one outgoing dialog request: its id, target account id, time added and a status code.
 */
package com.fenritor.pca.datamodel.chat;

public class DialogRequestOut {

	/**
	 * Status codes; 0, the initial value, matches neither and means no status has been set.
	 */
	public static final int AWAITING = 1;
	public static final int REJECTED = AWAITING + 1;//2
	public static String STATUS_AWAITING = "awaiting";
	public static String STATUS_REJECTED = "rejected";

	private long id = 0;
	private String toAccId = "";
	private long timeAdded = 0;
	private int status = 0;

	public void setTimeAdded(long pTimeAdded) {
		timeAdded = pTimeAdded;
	}

	public void setToAccId(String pToAccId) {
		toAccId = pToAccId;
	}

	/**
	 * Maps the server strings to the codes; any other string, null included, leaves status
	 * unchanged.
	 */
	public void setStatus(String pStatus) {
		if (STATUS_AWAITING.equals(pStatus)) {
			status = AWAITING;
		} else if (STATUS_REJECTED.equals(pStatus)) {
			status = REJECTED;
		}
	}

	public long getTimeAdded() {
		return timeAdded;
	}

	public String getToAccId() {
		return toAccId;
	}

	public int getStatus() {
		return status;
	}

	public void setId(long pId) {
		id = pId;
	}

	public long getId() {
		return id;
	}

}
