/*
 * Holds one language's logo table, a string-to-string map, together with its language and package
 * names, which default to en and default. sendServerRequest asks RequestMaker for the logos of the
 * current package and language. serialize and deserialize move all three fields through JSON.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class Logos extends BaseClass implements Serializator {

	private final static String LANG = "lang";
	private final static String LOGOS = "logos";
	/**
	 * The JSON key is spelled packege, and both serialize and deserialize use this constant, so
	 * stored objects load only while it stays the same.
	 */
	private final static String PACKEGE = "packege";
	
	private String paket = "default";
	private String lang = "en";
	private Hashtable<String, String> logos = new Hashtable<String, String>();
	
	public Logos() {
	}
	

	public String getLang() {
		return lang;
	}


	public String getPaket() {
		return paket;
	}


	public void setLang(String lang) {
		this.lang = lang;
	}


	public void setPaket(String paket) {
		this.paket = paket;
	}


	public void setLogos(Hashtable<String, String> logos) {
		refreshValidTill();
		this.logos = logos;
	}
	
	
	public Hashtable<String, String> getLogos() {
		checkDataIsActual();
		return logos;
	}
	
	public void sendServerRequest() {
		RequestMaker.getInstance().logos(paket, lang);
	}
	
	/**
	 * lang and paket are assigned before the logos object is read. If that object is missing, they
	 * change while the old table stays; a value failing midway leaves a partly filled new table.
	 */
	public void deserialize(JSONObject outer) {
		try {
			lang = DataParser.getString(outer, LANG);
			paket = DataParser.getString(outer, PACKEGE);
			JSONObject jsObj = outer.getJSONObject(LOGOS);
			Iterator<String> keys = jsObj.keys();
			logos = new Hashtable<String, String>();
			while (keys.hasNext()) {
				String key = keys.next();
				logos.put(key, DataParser.getString(jsObj, key));
			}
			
		} catch (Exception e) {
			PCAUtils.log(e);
		}
	}

	
	public JSONObject serialize() {
		JSONObject out = new JSONObject();
		try {
			out.put(LANG, lang);
			out.put(PACKEGE, paket);
			JSONObject jsObj = new JSONObject();
			Enumeration<String> keys = logos.keys();
			while (keys.hasMoreElements()) {
				String elem = keys.nextElement();
				jsObj.put(elem, logos.get(elem));
			}
			out.put(LOGOS, jsObj);
		} catch (Exception e) {}
		return out;
	}
}
