/*
 * Holds a list of Logos sets, one per language, and looks up a language's logo table, with a
 * fallback for languages not in the list. The list round-trips as a JSON array under "logolist",
 * and Logos itself writes and reads each element.
 */
package com.fenritor.pca.datamodel.chat;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoList extends BaseClass implements Serializator  {

	private final static String LOGOLIST = "logolist";
	
	private Vector<Logos> logos = new Vector<Logos>();
	
	public void addLogos(Logos lgs) {
		logos.addElement(lgs);
	}
	
	/**
	 * Linear scan returning the first set whose lang equals the argument. Otherwise it builds a
	 * fresh default Logos and returns its table, but does not add it to the list, so each miss
	 * builds a new one.
	 */
	public Hashtable<String, String> getLogoByLang(String lang) {
		int len = logos.size();
		for (int i = 0; i < len; i++) {
			Logos temp = logos.elementAt(i);
			if (temp.getLang().equals(lang)) {
				return temp.getLogos();
			}
		}
		Logos temp = new Logos();
		temp.setLang(lang);
		temp.setPaket("default");
		return temp.getLogos();
	}
	
	
	public Vector<Logos> getLogos() {
		return logos;
	}
	
	@Override
	public void sendServerRequest() {
	}
	
	
	@Override
	public void deserialize(JSONObject outer) {
		try {
			JSONArray jArr = null;
			// The list is replaced before reading, so a missing array leaves it empty, and an
			// element that fails keeps only the elements before it.
			logos = new Vector<Logos>();
			jArr = outer.getJSONArray(LOGOLIST);
			int length = jArr.length();
			for (int i = 0; i < length; i++) {
				Logos logt = new Logos();
				logt.deserialize(jArr.getJSONObject(i));
				logos.addElement(logt);
			}
		} catch (Exception e) {
		}
	}

	
	@Override
	public JSONObject serialize() {
		JSONArray jArr = null;
		JSONObject jObj = new JSONObject();
		try {
			jArr = new JSONArray();
			int length = logos.size();
			for (int i = 0; i < length; i++) {
				jArr.put(logos.elementAt(i).serialize());
			}
			jObj.put(LOGOLIST, jArr);
		} catch (Exception e) {
			
		}
		return jObj;
	}
	
	
}
