/*
 * Shows the results of a search by gender, age, location, pictures-only and online-only filters.
 * Each filter is kept from construction and passed to ChatData to fetch the matching result list.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;

public class SearchByParametersResultsView extends SearchResultsView
{
	private String gender = null;
	private String age = null;
	private String location = null;
	private boolean picturesOnly;
	private boolean onlineOnly;
	
	public SearchByParametersResultsView(Context context, String gender,
			String age, 
			String location, 
			boolean picturesOnly, 
			boolean onlineOnly)
	{
		super(context);
		this.gender = gender;
		// A case-insensitive "any" becomes an empty string. A null argument throws inside the try,
		// the exception is swallowed, and the field stays null.
		try
		{
			this.age = age.equalsIgnoreCase("any") ? "" : age;
		}
		catch(Exception e)
		{
		}
		try
		{
			this.location = location.equalsIgnoreCase("any") ? "" : location;
		}
		catch(Exception e)
		{
		}
		this.picturesOnly = picturesOnly;
		this.onlineOnly = onlineOnly;
	}

	@Override
	protected String[] getSearchResults()
	{
		// ChatData takes age first and gender second, which differs from the constructor's order.
		String[] searchResult = ChatData.getInstance().getSearchByParamsResultList(age, gender, picturesOnly, location, onlineOnly).getSearchResult();
		return searchResult;
	}

	@Override
	protected int getIdOfLoadedEvent()
	{
		return MainScreenMediator.SEARCH_LOADED;
	}

	@Override
	public String getTitle()
	{
		return getContext().getResources().getString(R.string.search_results);
	}

	@Override
	public View[] getLeftCustomContent()
	{
		return null;
	}
}
