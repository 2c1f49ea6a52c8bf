/*
 * Holds one coin top-up offer: how many coins it gives, its cost as a number and as display text,
 * the currency, a top-up id and two extra parameters, plus deprecated market-id and description
 * fields. The constructors differ only in which of these fields they fill.
 */
package com.fenritor.pca.datamodel.chat;

public class CreditsCoinsPrice {
	private long coinsCnt;
	/**
	 * costAmount and costAmountString are set independently, and neither is derived from the
	 * other.
	 */
	private double costAmount;
	private String costAmountString;
	private String costCurrency;
	/**
	 * With the no-argument constructor, the numeric fields start at 0 and the strings at null.
	 */
	private long topupId;
	private String param1;
	private String param2;
	
	/**
	 * Credits.getCoinsPriceByAndroidMarketId matches offers on this field.
	 */
	@Deprecated
	private String androidMarketId;
	@Deprecated
	private String description;
	
	public CreditsCoinsPrice() {		
	}
	
	/**
	 * This constructor sets every field, including both deprecated ones.
	 */
	public CreditsCoinsPrice(long coinsCnt, double costAmount, String costAmountString, String costCurrency, String androidMarketId, long topupId, String description, String param1, String param2) {
		this();		
		this.coinsCnt = coinsCnt;
		this.costAmount = costAmount;
		this.costAmountString = costAmountString;
		this.costCurrency = costCurrency;
		this.topupId = topupId;
		this.param1 = param1;
		this.param2 = param2;
		
		this.androidMarketId = androidMarketId; 
		this.description = description;
	}	
	
	/**
	 * This constructor leaves androidMarketId and description null, so offers built this way never
	 * match getCoinsPriceByAndroidMarketId.
	 */
	public CreditsCoinsPrice(long coinsCnt, double costAmount, String costAmountString, String costCurrency, long topupId, String param1, String param2) {
		this();		
		this.coinsCnt = coinsCnt;
		this.costAmount = costAmount;
		this.costAmountString = costAmountString;
		this.costCurrency = costCurrency;
		this.topupId = topupId;
		this.param1 = param1;
		this.param2 = param2;
	}
	
	@Deprecated
	public CreditsCoinsPrice(long coinsCnt, double costAmount, String costAmountString, String costCurrency, String androidMarketId, long topupId, String description) {
		this();		
		this.coinsCnt = coinsCnt;
		this.costAmount = costAmount;
		this.costAmountString = costAmountString;
		this.costCurrency = costCurrency;
		this.androidMarketId = androidMarketId;
		this.topupId = topupId;
		this.description = description;
	}

	public long getCoinsCnt() {
		return coinsCnt;
	}

	public void setCoinsCnt(long coinsCnt) {
		this.coinsCnt = coinsCnt;
	}

	public double getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(double costAmount) {
		this.costAmount = costAmount;
	}

	public String getCostCurrency() {
		return costCurrency;
	}

	public void setCostCurrency(String costCurrency) {
		this.costCurrency = costCurrency;
	}

	@Deprecated
	public String getAndroidMarketId() {
		return androidMarketId;
	}

	@Deprecated
	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	public long getTopupId() {
		return topupId;
	}

	public void setTopupId(long topupId) {
		this.topupId = topupId;
	}
	
	public String getCostAmountString() {
		return costAmountString;
	}

	public void setCostAmountString(String costAmountString) {
		this.costAmountString = costAmountString;
	}
	@Deprecated
	public String getDescription() {
		return description;
	}

	@Deprecated
	public void setDescription(String description) {
		this.description = description;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}
	
}
