/*
 * Answers the start of a top-up transaction by wrapping the coin price offer, top-up id and
 * transaction id given to the constructor in a CreditsTopupTransaction.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.datamodel.multicall.CreditsTopupTransaction;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallCreditsTopupTransactionStartParser extends BaseImplementation {

	private String topupId, transactionId;
	private CreditsCoinsPrice coinsPrice;

	public MulticallCreditsTopupTransactionStartParser(CreditsCoinsPrice coinsPrice, String topupId, String transactionId) {
		this.topupId = topupId;
		this.transactionId = transactionId;
		this.coinsPrice = coinsPrice;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		// Nothing is read from the section; the transaction object is built the same way whatever
		// error holds, and only the third element carries the outcome.
		return new Object[]{ "creditsTopupTransactionStart", new CreditsTopupTransaction(coinsPrice, topupId, transactionId), error };
	}
}
