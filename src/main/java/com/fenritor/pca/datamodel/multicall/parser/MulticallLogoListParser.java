/*
 * Copies every key/value pair of the nested data object into a Hashtable. The table is stored in
 * ChatData under the language given at construction, with null as the first argument. Any
 * exception is swallowed and leaves ChatData unchanged, but logosLoaded is still returned with the
 * language and error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class MulticallLogoListParser extends BaseImplementation {

	private String lang;
	
	public MulticallLogoListParser(String lang) {
		this.lang = lang;
	}
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		if (error == 0) {
			try {
				section = section.getJSONObject("data").getJSONObject("data");
				Hashtable<String, String> logos = new Hashtable<String, String>();
				final Iterator<String> it = section.keys();
				String key;
				while (it.hasNext()) {
					key = (String) it.next();
					logos.put(key, DataParser.getString(section, key));
				}
				// This is reached only if every key was read, so ChatData never receives a partly
				// filled table.
				ChatData.getInstance().setLogos(null, lang, logos);
			} catch (Exception e) {
			}
		}
		return new Object[]{"logosLoaded", lang, error};
	}
}
