/*
 * Edits the user's own profile as a list of preference rows for nick, birthday, gender, country,
 * location and motto; init builds the rows and update loads them from ChatData's profile. The
 * location choices come from ChatData's location list, and when that list is absent a wait dialog
 * is shown and handleMessage fills the choices once MYLOCATIONS_LOADED arrives. A country change
 * is sent at once through onPreferenceChange, while the other fields are written back and sent as
 * changeMyProfile when the view is hidden.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.preference.Preference;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyLocation;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.specialadapters.DefaultParamAdapter;
import com.fenritor.pca.view.specialadapters.PCDatePreference;
import com.fenritor.pca.view.specialadapters.PCEditTextPreference;
import com.fenritor.pca.view.specialadapters.PCListPreference;

public class MyProfileEditor extends FrameLayout implements PCHandler, StackItem, Preference.OnPreferenceChangeListener {

    
    private PCEditTextPreference nick=null;
    private PCDatePreference bday=null;
    
    private PCListPreference genders=null;
    
    private PCListPreference country=null;
    private PCListPreference location=null;
    
    private PCEditTextPreference motto = null;
    
    private String[] gender_list=null;

	public void notifyHide() {
		saveProfile(); 
	}

	public String getTitle() {
		return this.getClass().getSimpleName();
	}

	public MyProfileEditor(Context context) {
        super(context);
        init();
    }

	private void init() {

	    Profile profile=ChatData.getInstance().getMyProfile();
	    // The frame and the list share this one params object: full width, content height.
	    LayoutParams p=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
	    
		this.setLayoutParams(p);
		
		Context context = this.getContext();
		
		ListView mainView = new ListView(context);
		
		mainView.setLayoutParams(p);
		
		this.addView(mainView);
		
		DefaultParamAdapter adapter = new DefaultParamAdapter(context);
		
		nick = new PCEditTextPreference(context, 
				getResources().getString(R.string.pca_pedit_nickname),profile.getNick());
		
		bday = new PCDatePreference(context, 
				getResources().getString(R.string.pca_pedit_birthday));
		
		String sg_male = getResources().getString(R.string.male);
		String sg_female = getResources().getString(R.string.female);
		gender_list = new String[]{ sg_male, sg_female };
		
		genders = new PCListPreference(context, 
				getResources().getString(R.string.pca_pedit_gender),
				gender_list,
				profile.getSex());
		// The labels show; the raw values are what the profile keeps.
		genders.setEntryValues(new String[]{ "male", "female" });
		
		country = new PCListPreference(context, 
				getResources().getString(R.string.pca_pedit_country)
				,ChatData.getInstance().getCountries().getCountryNameArray(),
	            ChatData.getInstance().getCountries().getCountryById(profile.getCountry()));
		
		// Starts with no items; updateLocations fills them.
		location = new PCListPreference(context, 
				getResources().getString(R.string.pca_pedit_location),
				new String[]{},"");
		
		motto = new PCEditTextPreference(context, 
				getResources().getString(R.string.pca_pedit_motto),profile.getMotto());
		
		adapter.addParameter(nick);
		
		adapter.addParameter(bday);
		
		adapter.addParameter(genders);
		
		adapter.addParameter(country);
		
		adapter.addParameter(location);
		
		adapter.addParameter(motto);
		
		// Edits are routed to onPreferenceChange, which only acts on the country row.
		adapter.setOnPreferenceChangeListener(this);
		
		mainView.setAdapter(adapter);

		update();
	}

    private void update()
    {
        
        Profile profile=ChatData.getInstance().getMyProfile();
        
        nick.setValue(profile.getNick());
        
        // A birthday that fails to read leaves 0, which saveProfile treats as unset and does not
        // write back.
        long bd=0;
        try { bd=profile.getBirthday(); } 
        catch(Throwable e) {};
        bday.setDate(bd);
        country.setValue(ChatData.getInstance().getCountries().getCountryById(profile.getCountry()));
        motto.setValue(profile.getMotto());
        genders.setValue(profile.getSex());

        updateLocations();
    }
    
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.MYLOCATIONS_LOADED) {
			updateLocations();
		}
	}

	private void updateLocations() {

		Profile profile=ChatData.getInstance().getMyProfile();

		MyLocation[] locations = ChatData.getInstance().getMyLocations();
		// Each MyLocation is listed by its toString text; three locations give a three-item list.
		if(locations!=null) {
			String[] locs = new String[locations.length];
			for (int i = 0; i < locs.length; i++) {
				locs[i] = locations[i].toString();
			}
			location.setItems(locs);
		} else {
			// No list yet, so a wait dialog is shown for MYLOCATIONS_LOADED, whose arrival calls
			// this method again through handleMessage.
			PCDialogs.wait(R.string.wait_locations, MainScreenMediator.MYLOCATIONS_LOADED);
		}

		// The current city is shown as value and summary whether or not the list has loaded.
		String cloc = profile.getCity();
		location.setValue(cloc);
        location.setSummary(cloc);
	}
	
	public void notifyRestored() {
	    update();
	}

	/**
	 * Writes the edited fields into the cached profile object and sends it; the country is not
	 * written here, because onPreferenceChange has already sent it.
	 */
	private void saveProfile() {
		Profile p=ChatData.getInstance().getMyProfile();
		// Example: a birthday date of 0 leaves the stored birthday unchanged.
		if (bday.getDate() != 0)
			p.setBirthday(new Long(bday.getDate()));
		p.setNick(nick.getValue().toString());
		p.setMotto(motto.getValue()==null?null:motto.getValue().toString());
		p.setCity(location.getValue());
	    p.setSex(genders.getValue());
	    p.refreshValidTill();
	    PCDialogs.wait(R.string.wait_profile,MainScreenMediator.CHANGE_MY_PROFILE_STATUS);
	    ApplicationFacade.getInst().sendNotification("changeMyProfile", p, null);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    
	    // Maps the chosen country name back to its id; the id is only compared when the changed
	    // row is the country row.
	    String id=ChatData.getInstance().getCountries().getCountryId(newValue.toString());
		if (preference == country)
			if(!id.equals(ChatData.getInstance().getMyProfile().getCountry())) {
				// The old city belongs to the previous country, so the location row is cleared
				// before changeMyCountry is sent.
				location.setValue("");
				location.setSummary("");
				PCDialogs.wait(R.string.wait_locations, MainScreenMediator.CHANGE_MY_COUNTRY_STATUS);
				ApplicationFacade.getInst().sendNotification("changeMyCountry", newValue, null);
			}
		
		// Always true, so every edit is kept in its preference.
		return true;
	}

	public int getTopRipVisibility() {
		// 0 is the value of View.VISIBLE.
		return 0;
	}
}
