/*
 * Builds the search form in one of two layouts, parameter search and nickname search, and swaps
 * them by clearing this frame and inflating the other layout. The searchByParams flag records
 * which layout is showing, so the shared go and switch listeners call the matching search. A
 * search reads the current controls, turns them into query values and opens a results view through
 * TabNavigator. The location spinner's countries come from ChatData and are reloaded when the
 * mediator reports that the country list has loaded.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.Toggle;
import com.fenritor.pca.view.controls.ToggleThree;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class SearchView extends FrameLayout implements StackItem,
		View.OnClickListener
{

	/**
	 * These control fields are looked up again whenever their layout is inflated, so they refer to
	 * the views of the layout built most recently.
	 */
	private ToggleThree gender = null;
	private Spinner location = null;
	private Button btn_nick = null;
	private Button btn_params = null;
	private ArrayAdapter<String> dataAdapter = null;
	private ArrayAdapter<CharSequence> ageSpinnerAdapter = null;
	private Toggle onlineOfflineToggle;
	private Toggle allPicturesToggle;
	
	/**
	 * True while the parameter layout is showing. It starts true because init builds that layout.
	 */
	private boolean searchByParams = true;
	private EditText searchUsername = null;
	private Spinner ageSpinner = null;
	
	private HelpView helpView = null;

	private OnClickListener searchChangeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(searchByParams)
				initSearchByUsernameView();
			else
				initSearchByParamsView();
			
			// The flag flips after the new layout is built, so it matches the layout now on
			// screen.
			searchByParams = !searchByParams;
		}
	};
	
	private OnClickListener searchGoClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(searchByParams)
				searchByParameters();
			else
				searchByNick();
		}
	};
	
	@Override
	public String getTitle()
	{
		return getContext().getResources().getString(R.string.search);
	}
	
	@SuppressWarnings("deprecation")
	public SearchView(Context context)
	{
		super(context);

		init();
	}

	private void init()
	{
		LayoutParams p = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(p);
		initSearchByParamsView();
	}
	
	@SuppressWarnings("deprecation")
	private void initSearchByParamsView()
	{
		// Removing the current children first keeps the two layouts from stacking when the view
		// switches.
		this.removeAllViews();
		this.addView(View.inflate(getContext(), R.layout.search, null));
		GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));
		
		searchUsername = (EditText) findViewById(R.id.search_username);

		gender = (ToggleThree) findViewById(R.id.search_gender);

		ageSpinner = (Spinner) findViewById(R.id.age_spinner);
		// Age choices come from the ages array resource, and searchByParameters turns the selected
		// label into a range string.
		ageSpinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.ages, android.R.layout.simple_spinner_item);
		ageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setAdapter(ageSpinnerAdapter);

		location = (Spinner) findViewById(R.id.search_location);
		dataAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, ChatData
						.getInstance().getCountries().getCountryNameArray());
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		location.setAdapter(dataAdapter);

		onlineOfflineToggle = (Toggle) findViewById(R.id.search_online_offline);
		
		allPicturesToggle = (Toggle) findViewById(R.id.search_all_pictures);
		
		RelativeLayout searchButton = (RelativeLayout) findViewById(R.id.search_go_button);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchByParameters();
			}
		});
		
		// The help icon may be absent from this layout, so its listener is attached only when the
		// icon is found.
		if(findViewById(R.id.img_help) != null)
			findViewById(R.id.img_help).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NavigationController.openHelpContextView(getContext());
				}
			});
		
		ImageView searchByUsernameButton = (ImageView)findViewById(R.id.search_by_username_button);
		searchByUsernameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchByNick();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initSearchByUsernameView()
	{
		this.removeAllViews();
		// This layout reuses R.id.search_go_button, here as an ImageButton rather than the
		// RelativeLayout used in the parameter layout.
		this.addView(View.inflate(getContext(), R.layout.search_by_name, null));
		GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));
		
		searchUsername = (EditText) findViewById(R.id.search_username);
		
		TextView advancedSearch = (TextView) findViewById(R.id.advanced_search);
		// The advanced-search link switches back to the parameter layout through the shared
		// listener.
		advancedSearch.setOnClickListener(searchChangeClickListener);
		
		ImageButton searchGoButton = (ImageButton) findViewById(R.id.search_go_button);
		searchGoButton.setOnClickListener(searchGoClickListener);
	}

	private void searchByNick()
	{
		// Surrounding whitespace is dropped, so input of only spaces counts as empty and shows a
		// prompt toast instead of searching.
		String nick = searchUsername.getText().toString().trim();
		if (nick == null || "".equals(nick))
		{
			PCDialogs.toastFromNonInterfaceThread(getContext(),
					R.string.please_enter_username);
			return;
		}
		
		SearchByNickResultsView view = new SearchByNickResultsView(getContext(), nick);
		TabNavigator.openView(view);
	}

	private void searchByParameters()
	{
		// builds search parameters for relevant user view
		String gender = null;
		// The center option selects "male" and the right option "female". Any other state leaves
		// gender null.
		if (this.gender.isCenterOptionSelected())
		{
			gender = "male";
		}
		else if (this.gender.isRightOptionSelected())
		{
			gender = "female";
		}

		String age = null;
		String ageLabel = ageSpinner.getSelectedItem().toString();
		// Age labels map to a range string. "40+" becomes "40-99", and "Any" or an empty label
		// becomes null. Any other label has its en dash replaced by a hyphen, so "20–30" becomes
		// "20-30".
		if (ageLabel == null || "".equals(ageLabel))
		{
			age = null;
		}
		else if ("40+".equals(ageLabel))
		{
			age = "40-99";
		}
		else if("Any".equals(ageLabel))
		{
			age = null;
		}
		else
		{
			age = ageLabel.replace('\u2013', '-');
		}

		String location = null;
		if (this.location != null)
		{
			Object selectedItem = this.location.getSelectedItem();
			if (selectedItem != null)
			{
				String locationLabel = selectedItem.toString();

				// A non-empty country name is converted to its country id through ChatData before
				// the search.
				if (locationLabel == null || "".equals(locationLabel))
				{
					location = null;
				}
				else
				{
					location = ChatData.getInstance().getCountries()
							.getCountryId(locationLabel);
				}
			}
		}

		// Pictures-only is set when the all-pictures toggle is not on its left option. Online-only
		// is set when its toggle is on the left option.
		boolean picturesOnly = !allPicturesToggle.isLeftOptionSelected();
		
		boolean onlineOnly = onlineOfflineToggle.isLeftOptionSelected();
		
		SearchByParametersResultsView view = new SearchByParametersResultsView(getContext(), gender, age, location, picturesOnly, onlineOnly);
		TabNavigator.openView(view);
	}

	@Override
	public void notifyHide()
	{

	}

	@Override
	public void notifyRestored()
	{

	}

	@Override
	public void onClick(View v)
	{
		if (v == btn_params)
		{
			searchByParameters();
		}
		else if (v == btn_nick)
		{
			searchByNick();
		}
	}

	@Override
	public int getTopRipVisibility()
	{
		return View.INVISIBLE;
	}

	public void handleMessage(Message msg)
	{
		// A fresh adapter is built from the country names now loaded and set on the spinner,
		// replacing the list that was read when the form was inflated.
		if (msg.what == MainScreenMediator.COUNTRY_LIST_LOADED)
		{
			dataAdapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, ChatData
							.getInstance().getCountries().getCountryNameArray());
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			location.setAdapter(dataAdapter);
		}
	}

}
