/*
 * Keeps a growing array of search entries and uses it as a lookup cache. Each entry is keyed by
 * age, sex, city, a with-content flag and an online-only flag. The getter returns the entry whose
 * key matches, or appends a new entry that has no results. The setter stores a result array on the
 * matching entry, or appends a new entry that carries it. Both scan the array in order and both
 * fall back to the private append helper, so entries are added but never removed.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.utils.PCAUtils;

public class SearchByParametersResultList extends BaseClass {

	/**
	 * Starts empty rather than null, so the scans and the copy in addElement need no null check.
	 * Slots that are null are skipped by the scans.
	 */
	private SearchByParametersResult[] searchResult = new SearchByParametersResult[0];

	public SearchByParametersResult getRezultatPoiskaPoParametram(String age, String sex, boolean withcontent, String city, boolean onlineOnly) {
		try {
			for (int i = 0; i < searchResult.length; i++) {
				// String keys match when both are null or both are equal, so a null age only
				// matches an entry stored with a null age.
				if (searchResult[i] != null
						&& (((searchResult[i].getAge() == null && age == null) || (searchResult[i].getAge() != null && searchResult[i].getAge().equals(age))))
						&& (((searchResult[i].getCity() == null && city == null) || (searchResult[i].getCity() != null && searchResult[i].getCity().equals(city))))
						&& (((searchResult[i].getSex() == null && sex == null) || (searchResult[i].getSex() != null && searchResult[i].getSex().equals(sex))))
						&& searchResult[i].isWithcontent() == withcontent && searchResult[i].isOnlineOnly() == onlineOnly) {
					return searchResult[i];
				}
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		// Reached when nothing matches and also when the scan throws. In both cases a new entry
		// with no result array is appended and returned. Example: on an empty list, a call with
		// age "25" appends an entry at index 0 and returns it.
		return addElement(age, sex, withcontent, city, onlineOnly, null);
	}

	private SearchByParametersResult addElement(String age, String sex, boolean withcontent, String city, boolean onlineOnly, String[] sResult) {
		SearchByParametersResult newElement = new SearchByParametersResult();
		newElement.setAge(age);
		newElement.setCity(city);
		newElement.setSex(sex);
		newElement.setWithcontent(withcontent);
		newElement.setOnlineOnly(onlineOnly);
		if (sResult != null) {
			newElement.setSearchResult(sResult);
		}
		// Grows the array by exactly one slot. After the copy loop, i equals the old length, which
		// is the index of the new last slot.
		SearchByParametersResult temp[] = new SearchByParametersResult[searchResult.length + 1];
		int i = 0;
		for (i = 0; i < searchResult.length; i++) {
			temp[i] = searchResult[i];
		}
		temp[i] = newElement;
		searchResult = temp;
		return newElement;
	}

	public void setSearchByParamsResultList(String age, String sex, boolean withcontent, String city, boolean onlineOnly, String[] sResult) {
		try {
			for (int i = 0; i < searchResult.length; i++) {
				if (searchResult[i] != null
						&& (((searchResult[i].getAge() == null && searchResult[i].getAge() == age) || (searchResult[i].getAge() != null && searchResult[i].getAge().equals(
								age))))
						&& (((searchResult[i].getCity() == null && city == null) || (searchResult[i].getCity() != null && searchResult[i].getCity().equals(city))))
						&& (((searchResult[i].getSex() == null && searchResult[i].getSex() == sex) || (searchResult[i].getSex() != null && searchResult[i].getSex().equals(sex))))
						&& searchResult[i].isWithcontent() == withcontent && searchResult[i].isOnlineOnly() == onlineOnly) {
					// Replaces the results in place and returns at once, so a key that already
					// matches never gets a second entry from this method.
					searchResult[i].setSearchResult(sResult);
					return;
				}
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		addElement(age, sex, withcontent, city, onlineOnly, sResult);
	}

	@Override
	public void sendServerRequest() {
	}

}
