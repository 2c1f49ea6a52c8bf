/*
 * Plain holder for one top-up offer of the charging engine: how many powerplays it adds, its coin
 * cost, and the buyId sent to RequestMaker when it is bought.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

/**
 * Reprezentuje cene za jedno doladowanie silnika opłat
 *
 */
public class CreditsPowerplaysPrice {
	
	private long powerplaysAdded;

	private long coinsCost;

	private long buyId;//id potrzebne do kupowania
	
	public CreditsPowerplaysPrice() {
	}

	public CreditsPowerplaysPrice(long powerplaysAdded, long coinsCost, long buyId) {
		this.powerplaysAdded = powerplaysAdded;
		this.coinsCost = coinsCost;
		this.buyId = buyId;
	}

	public long getPowerplaysAdded() {
		return powerplaysAdded;
	}

	public void setPowerplaysAdded(long powerplaysAdded) {
		this.powerplaysAdded = powerplaysAdded;
	}

	public long getCoinsCost() {
		return coinsCost;
	}
	
	public long getPriceForEach() {
		// Integer division truncates, e.g. 100 coins for 3 powerplays gives 33; with
		// powerplaysAdded at 0 it throws ArithmeticException.
		return coinsCost / powerplaysAdded;
	}

	public void setCoinsCost(long coinsCost) {
		this.coinsCost = coinsCost;
	}

	public long getBuyId() {
		return buyId;
	}

	public void setBuyId(long buyId) {
		this.buyId = buyId;
	}
	
	public void buy() {
		// Only buyId is sent; the amount and the cost are not part of the request.
		RequestMaker.getInstance().creditsBuyPowerplays(buyId);
	}
	
}
