/*
 * Reads the powerplay offers from a multicall response section into CreditsPowerplaysPrice
 * entries, each a powerplay count, coin cost and buy id, and stores them in the shared credits
 * data. Entries are read only when the inherited error field is zero; the store and the returned
 * array of name, list and error code happen on every call.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsPowerplaysPrice;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallCreditsGetPowerplaysPriceListParser extends BaseImplementation {

	public MulticallCreditsGetPowerplaysPriceListParser() {
	}

	public Object parse(JSONObject section) {
		super.parse(section);

		List<CreditsPowerplaysPrice> powerplaysPriceList = new ArrayList<>();
		if(error==0){
			JSONObject jo_data = null;
			try{
				jo_data = (JSONObject)section.getJSONObject("data");
			}catch(Exception e){}
			if(jo_data!=null){
				try{
					JSONArray ja_list = jo_data.getJSONArray("list");
					if(ja_list!=null){
						// A failing entry ends the loop via the outer catch, which logs it;
						// earlier entries stay in the list and are stored.
						for(int i=0, size=ja_list.length(); i<size; i++){
							JSONObject jo_coinsPrice = ja_list.getJSONObject(i);
							long powerplaysAdded = DataParser.getLong(jo_coinsPrice, "powerplaysAdded");
							long coinsCost = DataParser.getLong(jo_coinsPrice, "coinsCost");
							long buyId = DataParser.getLong(jo_coinsPrice, "buyId");
							powerplaysPriceList.add(new CreditsPowerplaysPrice(powerplaysAdded, coinsCost, buyId));
						}
					}
				}catch(Exception e){
					PCAUtils.log(e);
				}
			}
		}
		ChatData.getInstance().getCredits().setPowerplaysPriceList(powerplaysPriceList);
		return new Object[]{ "creditsGetPowerplaysPriceListLoaded", powerplaysPriceList, error };
	}
}
