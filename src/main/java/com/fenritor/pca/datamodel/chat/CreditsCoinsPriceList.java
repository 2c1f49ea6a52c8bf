/*
 * Caches the coin price offers together with a hint and a currency symbol. Each read checks expiry
 * and requests creditsGetCoinsPriceList when the data is stale.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreditsCoinsPriceList extends BaseClass implements Serializator {	
	private String hint;
	private String currencySymbol;	
	private List<CreditsCoinsPrice> list = new ArrayList<CreditsCoinsPrice>();
	
	public CreditsCoinsPriceList() {
		// Only lifeTime is set, so an idle-based lifetime can stretch up to the BaseClass default
		// maxLifeTime.
		lifeTime = 600000L;
	}

	@Override
	public JSONObject serialize() {
		return null;
	}

	@Override
	public void deserialize(JSONObject object) {		
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().creditsGetCoinsPriceList();
	}

	public List<CreditsCoinsPrice> getList() {
		checkDataIsActual();
		return list;
	}

	public void setList(List<CreditsCoinsPrice> list) {
		// Every setter restarts validTill, so setting hint, symbol and list in turn leaves the
		// expiry measured from the last call.
		refreshValidTill();
		this.list = list;
	}

	public String getHint() {
		checkDataIsActual();
		return hint;
	}

	public void setHint(String hint) {
		refreshValidTill();
		this.hint = hint;
	}

	public String getCurrencySymbol() {
		checkDataIsActual();
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		refreshValidTill();
		this.currencySymbol = currencySymbol;
	}
	
}
