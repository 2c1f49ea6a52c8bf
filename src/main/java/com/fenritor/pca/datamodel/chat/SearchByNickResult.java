/*
 * Caches the nick search result for one nick, refreshed by setSearchResult. sendServerRequest asks
 * RequestMaker to search for the stored nick.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

public class SearchByNickResult extends BaseClass {

	
	// Attributes
	private String nick = "";
	private String[] searchResult = null;
	
	
	
	
	// Methods
	public SearchByNickResult () {
		lifeTime = 60*60000; //60 min
		maxLifeTime = 2*lifeTime; //120 min
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public String getNick() {
		return nick;
	}
	
	public String[] getSearchResult() {
		// The validity check is skipped for a null or empty nick, so nothing is requested for a
		// blank search.
		if ((nick!=null)&&(!"".equals(nick)))
			this.checkDataIsActual();
		return searchResult;
	}
	
	public void setSearchResult(String[] sResult) {
		this.refreshValidTill();
		this.searchResult = sResult;
	}
	
	public void sendServerRequest() {
		RequestMaker.getInstance().searchByNick(nick);
	}
	
}
