/*
 * Shows the results of a nickname search. The nick given at construction is passed to ChatData,
 * and the result list stored for it supplies the names that the SearchResultsView base lists when
 * its load event arrives.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;

public class SearchByNickResultsView extends SearchResultsView
{
	private String nick;
	
	public SearchByNickResultsView(Context context, String nick)
	{
		super(context);
		this.nick = nick;
	}

	@Override
	protected String[] getSearchResults()
	{
		String[] searchResult = ChatData.getInstance().getSearchByNickResultList(nick).getSearchResult();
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
