/*
 * Base for user lists filled by a search. Subclasses provide the result array and the event id.
 * This class rebuilds the list on SEARCH_LOADED, refreshes it on profile or picture loads, and
 * sends the header button back to the search form.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

public abstract class SearchResultsView extends UserListView
{
	/**
	 * Guards the empty-result dialog so that it shows only once until the user dismisses it.
	 */
	private boolean firstSearch = true;
	
	public SearchResultsView(Context context)
	{
		super(context);
	}
	
	protected abstract String[] getSearchResults();
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == MainScreenMediator.SEARCH_LOADED)
		{
			fillVIew();
		}
		else if(msg.what == MainScreenMediator.PROFILE_LOADED)
		{
			update();
		}
		else if(msg.what == MainScreenMediator.PICTURE_LOADED)
		{
			update();
		}
	}

	@Override
	protected String[] getUserList()
	{
		String[] results = getSearchResults();
		
		// A null result passes through without the dialog; only a non-null empty array triggers
		// it.
		if(results != null &&
		   results.length == 0 &&
		   firstSearch)
		{
			firstSearch = false;
			String text = getResources().getString(R.string.empty_search);
			Drawable ico = getResources().getDrawable(android.R.drawable.ic_dialog_info);
			DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Leaving the results and then rearming the flag lets a later empty search warn
				// again.
				TabNavigator.back(true);
				firstSearch = true;
			}
		};
			
			PCDialogs.info(getContext(), text, ico, onOk);
		}
		
		return results;
	}

	@Override
	protected String getTextForWaiting()
	{
		return getResources().getString(R.string.wait_search);
	}
	
	@Override
	public Drawable getRightButtonDrawable()
	{
		return getResources().getDrawable(R.drawable.header_search);
	}
	
	@Override
	public View.OnClickListener getRightButtonClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TabNavigator.back(true);
			}
		};
	}
}
