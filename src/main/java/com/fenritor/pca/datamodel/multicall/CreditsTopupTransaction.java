/*
 * Mutable holder that pairs a credits coin price with a top-up id and a transaction id, each with
 * a plain getter and setter.
 */
package com.fenritor.pca.datamodel.multicall;

import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;

public class CreditsTopupTransaction {
	private CreditsCoinsPrice coinsPrice;
	private String topupId, transactionId;

	/**
	 * Stores the given references as they are, with no null checks.
	 */
	public CreditsTopupTransaction(CreditsCoinsPrice coinsPrice, String topupId, String transactionId) {
		this.coinsPrice = coinsPrice;
		this.topupId = topupId;
		this.transactionId = transactionId;
	}

	public String getTopupId() {
		return topupId;
	}

	public void setTopupId(String topupId) {
		this.topupId = topupId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public CreditsCoinsPrice getCoinsPrice() {
		return coinsPrice;
	}

	public void setCoinsPrice(CreditsCoinsPrice coinsPrice) {
		this.coinsPrice = coinsPrice;
	}
}
