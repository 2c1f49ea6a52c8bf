/*
 * Holds a parameter search's criteria (age, sex, content flag, city, online flag) together with
 * its result. Only setSearchResult refreshes validity; changing the criteria alone does not.
 * sendServerRequest passes the stored criteria to RequestMaker.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

public class SearchByParametersResult extends BaseClass {

	
	// Attributes
	private String age = "";
	private String sex = "";
	private boolean withcontent = false;
	private boolean onlineOnly = false;
	private String city = "";
	private String[] searchResult = null;
	
	
	
	
	// Methods
	public SearchByParametersResult () {
		lifeTime = 60*60000; //60 min
		maxLifeTime = 2*lifeTime; //120 min
	}

	public boolean isOnlineOnly() {
		return onlineOnly;
	}

	public void setOnlineOnly(boolean onlineOnly) {
		this.onlineOnly = onlineOnly;
	}
	
	public String getAge() {
		return age;
	}
	
	public String getCity() {
		return city;
	}
	
	/**
	 * Calls checkDataIsActual before returning; the result is null until setSearchResult runs.
	 */
	public String[] getSearchResult() {
		this.checkDataIsActual();
		return searchResult;
	}
	
	public String getSex() {
		return sex;
	}
	
	public boolean isWithcontent() {
		return withcontent;
	}
	
	public void setAge(String age) {
		this.age = age;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setSearchResult(String[] sResult) {
		this.refreshValidTill();
		this.searchResult = sResult;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setWithcontent(boolean withcontent) {
		this.withcontent = withcontent;
	}
	
	public void sendServerRequest() {
		// onlineOnly is passed last, after city, which differs from the field order.
		RequestMaker.getInstance().searchByParams(age, sex, withcontent, city, onlineOnly);
	}
	
}
