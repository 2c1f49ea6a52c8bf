package com.fenritor.pca.datamodel.chat;

/**
 * One "rated me" entry: who voted, when, and the vote given.
 */
public class Voter {
	private String accId = "";
	private long time = 0;
	private int vote = 0;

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

	public int getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}
}
