/*
 * Parses profile search results, where data.data maps account ids to short profile objects. It
 * collects the ids into an array and stores that array in ChatData as the result of either a
 * by-nick or a by-parameters search, depending on the constructor used. Profiles not already in
 * ChatData's my-profile list are added as Profile objects whose empty flag is true. The array is
 * stored and returned in a searchLoaded event even when error is non-zero, in which case it is
 * empty.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MulticallProfileSearchParser extends BaseImplementation {
	/**
	 * parse uses a non-empty nik to choose the by-nick result list; the remaining fields are
	 * passed through only for by-params searches.
	 */
	private String nik = "";
	private String age = "";
	private String sex = "";
	private boolean withcontent = false;
	private String city = "";
	private boolean onlineOnly = false;
	
	public MulticallProfileSearchParser(String nik) { // used to search by nick
		super();
		this.nik = nik; 
	}
	
	public MulticallProfileSearchParser(String age, String sex, boolean withcontent, String city, boolean onlineOnly) { // used to search by params
		super();
		this.age = age;
		this.sex = sex;
		this.withcontent = withcontent;
		this.city = city;
		this.onlineOnly = onlineOnly;		
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		String[] idResultSet = new String[0];
		
		if (error == 0) {
			try {
				JSONObject data = jobj.getJSONObject("data");
				JSONObject profiles = null;
				try {
					profiles = data.getJSONObject("data");
				} catch (Exception e) {
				}
				
				if (profiles != null) {					
					List<String> keys = new ArrayList<String>();
					Iterator<String> it = profiles.keys();
					while (it.hasNext()) {
						keys.add(it.next());
					}
					
					idResultSet = new String[keys.size()];
					int position = 0;
					String nick = "";
					boolean isOnline = false;
					boolean canReqDialog = false;
					String userPic = "";
					for (String key : keys) {
						JSONObject profile = profiles.getJSONObject(key);
						// The id is recorded before the skip check, so profiles already in the
						// my-profile list still appear in the results but are not overwritten by
						// this partial data.
						idResultSet[position++] = key;
						if (ChatData.getInstance().isProfileInMyProfileList(key)) {
							continue;
						}
						// Each field is read in its own try, so one unreadable field doesn't stop
						// the others from being read.
						try {
							nick = DataParser.getString(profile, "nick");
						} catch (Exception e) {
						}
						try {
							isOnline = DataParser.getBoolean(profile, "isOnline");
						} catch (Exception e) {
						}
						try {
							userPic = DataParser.getString(profile, "userPic");
						} catch (Exception e) {
						}						
						try {
							canReqDialog = DataParser.getBoolean(profile, "canRequestDialog");
						} catch (Exception e) {
						}						
						Profile prof = new Profile();
						prof.setNick(nick);
						prof.setId(key);
						prof.setUpic(userPic);
						prof.setCanRequest1To1(canReqDialog);
						prof.setIsOnline(isOnline);						
						// The empty flag is set to true here, unlike the error placeholder in the
						// profile-info parser, which sets it to false.
						prof.setEmpty(true);
						ChatData.getInstance().addProfile(prof);
					}
				} 
				
			} catch(Exception e) {
			    PCAUtils.log(e);
			}
		}
		
		// The branch depends only on nik: a by-params parser always has nik "", and a by-nick
		// parser built with an empty nick takes the by-params branch too.
		if (!"".equals(nik)) {
			ChatData.getInstance().setSearchByNickResultList(nik, idResultSet);
		} else {
			ChatData.getInstance().setSearchByParamsResultList(age, sex, withcontent, city, onlineOnly, idResultSet);
		}

		return new Object[] {"searchLoaded", idResultSet, error};
	}
}
