/*
 * Keeps one SearchByNickResult per nick in an array that grows by one slot for each new nick.
 * Lookups and updates find an entry by exact nick match and append one when none exists.
 */
package com.fenritor.pca.datamodel.chat;

public class SearchByNickResultList extends BaseClass {

	
	// Attributes
	private SearchByNickResult[] searchResultList = null;
	
	
	
	
	// Methods
	public SearchByNickResultList () {
		searchResultList = new SearchByNickResult[0];
	}

	public SearchByNickResult getSearchResultByNick(String nick) {
		SearchByNickResult sbnr;
		
		// A null or empty nick gets a fresh entry that is not stored, so blank searches never
		// enter the list.
		if (nick==null)
			nick = "";
		if (nick.equals("")) {
			sbnr = new SearchByNickResult();
		} else {
			sbnr = null;
			for (int i=0; i<searchResultList.length; i++)
				if ((searchResultList[i]!=null)&&(searchResultList[i].getNick().equals(nick))) {
					sbnr = searchResultList[i];
					break;
				}
			// An unknown nick is appended with no result, so a later lookup returns the same
			// instance.
			if (sbnr==null)
				sbnr = addElement(nick, null);
		}
		
		return sbnr;
	}
	
	private SearchByNickResult addElement(String nick, String[] sResult) {
		SearchByNickResult nElement = new SearchByNickResult();
		nElement.setNick(nick);
		if (sResult!=null)
			nElement.setSearchResult(sResult);
		// Copying into a new array one slot longer makes each insertion cost linear time.
		SearchByNickResult[] tmp = new SearchByNickResult[searchResultList.length+1];
		int i;
		for (i=0; i<searchResultList.length; i++)
			tmp[i] = searchResultList[i];
		tmp[i] = nElement;
		searchResultList = tmp;
		return nElement;
	}
	
	/**
	 * Updates the first entry with this nick, or appends a new one holding sResult.
	 */
	public void setSearchByNickResultList(String nick, String[] sResult) {
		for (int i=0; i<searchResultList.length; i++)
			if ((searchResultList[i]!=null)&&(searchResultList[i].getNick().equals(nick))) {
				searchResultList[i].setSearchResult(sResult);
				return;
			}
		addElement(nick, sResult);
	}
	
	
	public void sendServerRequest() {
		//NOP
	}
}
