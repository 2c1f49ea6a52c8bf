/*
 * Handles the reply to a coin top-up: on success it copies data.balanceCoins into the shared
 * credits data, then reports two events, the top-up result with the id given to the constructor
 * and a billing-finished flag.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

import org.json.JSONObject;

public class MulticallCreditsTopupCoinsParser extends BaseImplementation {
	private long topupId;

	public MulticallCreditsTopupCoinsParser(long topupId) {
		this.topupId = topupId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		if(error==0){
			JSONObject jo_data = null;
			try{
				jo_data = (JSONObject)section.getJSONObject("data");
			}catch(Exception e){}
			if(jo_data!=null){
				long balanceCoins = 0;
				try{
					// A missing or unreadable balanceCoins leaves the value 0, and that 0 is still
					// stored.
					balanceCoins = DataParser.getLong(jo_data, "balanceCoins");
				}catch(Exception e){}
				try{
					ChatData.getInstance().getCredits().setBalanceCoins(balanceCoins);
				}catch(Exception e){
					PCAUtils.log(e);
				}
			}
		}
		Vector<Object[]> v = new Vector<>();
		v.addElement(new Object[]{ "creditsTopupCoinsLoaded", topupId, error });
		// The billing-finished flag is true only when error is zero.
		v.addElement(new Object[]{ "billingFinished", error==0?true:false, error });
		return v;
	}
}
