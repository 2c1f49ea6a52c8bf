/*
 * Reads the country list, pairs of code and name, from a multicall response and stores it in the
 * shared ChatData countries.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Country;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallGetCountriesListParser extends BaseImplementation {

	public MulticallGetCountriesListParser() {
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		List<Country> countryList = new ArrayList<>();
		if(error==0){
			JSONArray ja_data = null;
			try{
				// A missing or non-array data is swallowed, leaving ja_data null and the list
				// empty.
				ja_data = (JSONArray)section.getJSONArray("data");
			}catch(Exception e){}
			if(ja_data!=null){
				try{
					// An unreadable entry ends the loop through the logging catch; countries read
					// before it are kept.
					for(int i=0, size=ja_data.length(); i<size; i++){
						JSONObject jo_country = ja_data.getJSONObject(i);
						final Country country = new Country(DataParser.getString(jo_country, "code"), DataParser.getString(jo_country, "name"));
						countryList.add(country);
					}
				}catch(Exception e){
					PCAUtils.log(e);
				}
			}
		}
		// Stored on every call, so an error stores an empty list; the event's Boolean is always
		// true, leaving the outcome to the error element.
		ChatData.getInstance().getCountries().setCountryList(countryList);
		return new Object[]{ "countryListLoaded", new Boolean(true), error };
	}
}
