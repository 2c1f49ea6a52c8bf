/*
 * Caches the list of powerplay top-up offers, which starts empty. sendServerRequest asks
 * RequestMaker for the price list, and the list is read through checkDataIsActual and replaced
 * through refreshValidTill.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reprezentuje liste cen za dodawanie powerplayów
 *
 */
public class CreditsPowerplaysPriceList extends BaseClass implements Serializator {
	
	private List<CreditsPowerplaysPrice> list;
	
	public CreditsPowerplaysPriceList() {
		list = new ArrayList<CreditsPowerplaysPrice>();
		lifeTime = 600000;
	}

	@Override
	public JSONObject serialize() {return null;}
	@Override
	public void deserialize(JSONObject inJSON) {}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().creditsGetPowerplaysPriceList();
	}

	public List<CreditsPowerplaysPrice> getList() {
		checkDataIsActual();
		return list;
	}

	/**
	 * Stores the given list reference itself, so later changes by the caller show through getList.
	 */
	public void setList(List<CreditsPowerplaysPrice> list) {
		refreshValidTill();
		this.list = list;
	}
}
