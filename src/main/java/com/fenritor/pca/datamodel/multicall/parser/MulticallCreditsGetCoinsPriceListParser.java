/*
 * Reads the coin price offers from a multicall response section into CreditsCoinsPrice entries and
 * hands them, with a hint text and currency symbol, to the shared credits data. Entries are read
 * only when the inherited error field is zero, but the store call and the returned array of event
 * name, list and error code happen on every call.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallCreditsGetCoinsPriceListParser extends BaseImplementation {

	public MulticallCreditsGetCoinsPriceListParser() {
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		PCAUtils.log("MC2", "coinsPrice: " + section);

		String s_hint = "";
		String s_currencySymbol = "";

		List<CreditsCoinsPrice> coinsPriceList = new ArrayList<>();
		if(error==0){
			JSONObject jo_data = null;
			try{
				// A missing data object makes getJSONObject throw; the exception is swallowed,
				// jo_data stays null and the whole body is skipped.
				jo_data = (JSONObject)section.getJSONObject("data");
			}catch(Exception e){}
			if(jo_data!=null){
				try{
					JSONArray ja_list = jo_data.getJSONArray("list");
					try{
						// Hint and symbol are read only after list was found, so a missing list
						// leaves both as empty strings.
						s_hint = DataParser.getString(jo_data, "hint");
					}catch(Exception e){}
					try{
						s_currencySymbol = DataParser.getString(jo_data, "currencySymbol");
					}catch(Exception e){}
					if(ja_list!=null){
						for(int i=0, size=ja_list.length(); i<size; i++){
							JSONObject jo_coinsPrice = ja_list.getJSONObject(i);
							long coinsCnt = DataParser.getLong(jo_coinsPrice, "coinsCnt");
							double costAmount = DataParser.getDouble(jo_coinsPrice, "costAmount");
							String costCurrency = DataParser.getString(jo_coinsPrice, "costCurrency");
							String androidMarketId = DataParser.getString(jo_coinsPrice, "androidMarketId");
							long topupId = DataParser.getLong(jo_coinsPrice, "topupId");
							String costAmountString = DataParser.getString(jo_coinsPrice, "costAmountString");
							String description = DataParser.getString(jo_coinsPrice, "description");
							String param1 = DataParser.getString(jo_coinsPrice, "param1");
							String param2 = DataParser.getString(jo_coinsPrice, "param2");
							// An exception on any entry ends the loop through the outer catch,
							// which logs it; entries added before it are kept and still stored.
							coinsPriceList.add(new CreditsCoinsPrice(coinsCnt, costAmount, costAmountString, costCurrency, androidMarketId, topupId, description, param1, param2));
						}
					}
				}catch(Exception e){
					PCAUtils.log(e);
				}
			}
		}
		// Runs whatever error holds, so a failed call stores empty strings and an empty list.
		ChatData.getInstance().getCredits().setCoinsPriceList(s_hint, s_currencySymbol, coinsPriceList);
		return new Object[]{ "creditsGetCoinsPriceListLoaded", coinsPriceList, error };
	}
}
