/*
 * Edit form for the user's own profile, filled from the MyProfile held by ChatData. Save builds a
 * new MyProfile from the fields and sends a changeMyProfile notification only when it differs from
 * the stored one; the outcome comes back through handleMessage as CHANGE_MY_PROFILE_STATUS, which
 * shows a toast and pops the view on success or an error toast otherwise. Picking a different
 * country in the spinner sends changeMyCountry at once, separately from save. The birthday is kept
 * in bd as seconds and edited with a DatePickerDialog; notifyRestored reloads every field.
 */
package com.fenritor.pca.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.Date;
import java.util.TimeZone;

/**
 * The layout container holding the My Profile edit view.
 */
public class ProfileEditor extends FrameLayout implements PCHandler, StackItem,
    View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

  // My Profile
  // ----------
  private EditText nickname = null;
  private TextView age = null;
  private Spinner country = null;
  private EditText motto = null;
  private ImageButton save = null;
  private ImageButton cancel = null;
  /**
   * Birthday in seconds since the epoch, since setBirthday multiplies by 1000 and onDateSet
   * divides by 1000; 0 means none, and saveProfile then keeps the stored birthday.
   */
  private long bd = 0;
  /**
   * Country names backing the spinner; a spinner position indexes straight into this array.
   */
  private String[] countries = null;
  private LinearLayout genderToggle;
  /**
   * Mirrors the gender toggle; the default true is overwritten by update from the stored profile.
   */
  private boolean male = true;

  public void notifyHide() {

  }

  /**
   * @param context
   */
  public ProfileEditor(Context context) {
    super(context);
    init();
  }

  public String getTitle() {
    return getResources().getString(R.string.header_profile_edit);
  }

  protected void setHelp(View view) {
    final View btnHelp = view.findViewById(R.id.img_help);
    btnHelp.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        NavigationController.openHelpContextView(getContext());
      }
    });
  }

  private void init() {

    // Loaded before the adapter below is built from it; update runs last, once every field has
    // been looked up.
    countries =
        ChatData.getInstance().getCountries().getCountryNameArray();
    // resize the layout to fill all the content space
    final LayoutParams p =
        new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
    setLayoutParams(p);
    final View profileView =
        View.inflate(getContext(), R.layout.sv_profile_edit, null);
    GUIFactory.tiledBackgroundWorkaround(profileView
        .findViewById(R.id.rootview));
    addView(profileView);

    // init myProfileView-layout
    findViewById(R.id.btn_cancel).setOnClickListener(this);
    this.nickname = (EditText) findViewById(R.id.myNickname);
    // This label is replaced by the plain nick when update runs at the end of init.
    nickname.setText(
        getContext().getResources().getString(R.string.nickname) + ": "
            + ChatData.getInstance().getMyProfile()
                .getNick());

    this.age = (TextView) findViewById(R.id.myBirthday);
    age.setOnClickListener(this);
    this.country = (Spinner) findViewById(R.id.myCountry);
    country.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countries));
    // Maps the stored country id to its name, then to that name's index in the country name list,
    // to preselect the matching spinner row.
    country.setSelection(ChatData.getInstance().getCountries().getCountryNameList().indexOf(ChatData.getInstance()
        .getCountries().getCountryById(ChatData.getInstance().getMyProfile().getCountry())));
    country.setOnItemSelectedListener(this);

    setHelp(profileView);
    initGenderToggle();
    
    this.motto = (EditText) findViewById(R.id.myMotto);
    save = (ImageButton) findViewById(R.id.btn_save);
    save.setOnClickListener(this);
    cancel = (ImageButton) findViewById(R.id.btn_cancel);
    // setOnClickListener replaces the listener set on btn_cancel earlier, so cancel is handled
    // here by going back.
    cancel.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        TabNavigator.back(true);
      }
    });
    update();
  }

  private void initGenderToggle() {
    genderToggle = (LinearLayout) findViewById(R.id.myGender);
    final TextView leftToggleView = (TextView) genderToggle.findViewById(R.id.left_label);
    final TextView rightToggleView = (TextView) genderToggle.findViewById(R.id.right_label);
    leftToggleView.setText(R.string.male_uppercase);
    rightToggleView.setText(R.string.female_uppercase);
    
    genderToggle.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
          // Each tap flips the gender and swaps which side is highlighted; padding is zeroed after
          // setBackgroundResource because a new background can bring its own padding.
          male = !male;
          if (male) {
        	genderToggle.setBackgroundResource(R.drawable.option_blue_left);
      	    leftToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_pulluptitle));
      	    rightToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_motto));
          }else {
        	genderToggle.setBackgroundResource(R.drawable.option_blue_right);
        	leftToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_motto));
      	    rightToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_pulluptitle));
          }
          genderToggle.setPadding(0, 0, 0, 0);
      }
    });
    
    genderToggle.setBackgroundResource(R.drawable.option_blue_right);
    genderToggle.setBackgroundResource(R.drawable.option_blue_left);
    genderToggle.setPadding(0, 0, 0, 0);
  }

  private void update() {
    final Profile profile = ChatData.getInstance().getMyProfile();
    try {
      bd = profile.getBirthday();
      // Called so that a failure while reading the age also resets bd to 0, just as a failure
      // reading the birthday does.
      profile.getAge();

    } catch (Throwable e) {
      bd = 0;
    }
    updateBirthday();
    // update the profile settings
    this.nickname.setText(profile.getNick());
    this.motto.setText(profile.getMotto());
    // Any value other than exactly "male", including null, shows the female side.
    this.male = "male".equals(ChatData.getInstance().getMyProfile()
                    .getSex());
    final TextView leftToggleView = (TextView) genderToggle.findViewById(R.id.left_label);
    final TextView rightToggleView = (TextView) genderToggle.findViewById(R.id.right_label);
    if(male){
    	this.genderToggle.setBackgroundResource(R.drawable.option_blue_left);
    	leftToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_pulluptitle));
    	rightToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_motto));
    }else{
    	this.genderToggle.setBackgroundResource(R.drawable.option_blue_right);
    	leftToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_motto));
    	rightToggleView.setTextColor(getContext().getResources().getColor(R.color.sf_pulluptitle));
    }
    this.genderToggle.setPadding(0, 0, 0, 0);
  }

  private void updateBirthday() {
	  age.setText(ViewUtils.formatDate(bd, TimeZone.getDefault()));

  }

  public void handleMessage(Message msg) {
    
    if(msg.what == MainScreenMediator.MYLOCATIONS_LOADED){
      updateLocations();
    }else if(msg.what== MainScreenMediator.CHANGE_MY_PROFILE_STATUS){
      // obj[1] is the name of the saved property and arg1 the result code.
      Object[] obj= (Object[])msg.obj;
      String property = (String)obj[1];
      
      int error = msg.arg1;
      // Default message; codes not listed below keep it.
      int unknownError = R.string.unknown_error;
      switch (error) {
      case 0:
        // On success with no property name the method returns without a toast and without going
        // back.
        if (property == null || "".equals(property))
          return;
        String toastMsg =
            getContext().getResources().getString(R.string.has_been_saved_successfully, property);
        PCDialogs.toast(getContext(), 
            toastMsg);
        // Only success pops this view; every error code leaves the form open with its values so
        // the user can correct them.
        TabNavigator.back(true);
        return;
      case 1:
        unknownError = (R.string.unknown_property);
        break;
      case 2:
        unknownError = (R.string.invalid_nick);
        break;
      case 3:
        unknownError = (R.string.nick_already_used);
        break;
      case 4:
        unknownError = (R.string.wrong_age_value);
        break;
      case 5:
        unknownError = (R.string.invalid_birthday);
        break;
      case 6:
        unknownError = (R.string.wrong_gender);
        break;
      case 7:
        unknownError = (R.string.unknown_media);
        break;
      case 8:
        unknownError = (R.string.media_is_not_accepted_yet);
        break;
      case 9:
        unknownError = (R.string.can_not_set_user_picture_with_rating_greater_than_allowed_for_your_sim);
        break;
      case 98:
        unknownError = (R.string.not_logged_in);
        break;
      case 100:
        unknownError = R.string.unknown_error;
        break;
      }
      PCDialogs.toast(getContext(), 
          unknownError);
    }
  }

  private void updateLocations() {
  }

  public void notifyRestored() {
    update();
  }

  public void onClick(View v) {

  	if (v == save) {
  		saveProfile();
  	} else if (v == age) {
  		setBirthday();
  	} else if (v.getId() == R.id.btn_cancel) {
  		TabNavigator.back(true);
  	}
  }

  private void setBirthday() {
    // bd is in seconds, hence the multiply. With bd 0 the picker opens at the epoch in the default
    // time zone, which is 1969 in zones west of UTC; getYear counts from 1900.
    Date date = new Date(bd * 1000);
    DatePickerDialog dialog = new DatePickerDialog(getContext(), this, date.getYear() + 1900, date.getMonth(), date.getDate());
    dialog.show();
  }

  private void saveProfile() {
    final MyProfile p = new MyProfile();
    // A birthday that was never loaded or set (bd 0) falls back to the stored one instead of
    // sending 0.
    p.setBirthday(bd != 0 ? new Long(bd) : ChatData.getInstance().getMyProfile().getBirthday());
    p.setNick(this.nickname.getText().toString());
    p.setMotto(this.motto.getText().toString());
    p.setSex(male?"male":"female");
    p.setUpic(ChatData.getInstance().getMyProfile()
        .getUpic());

    p.refreshValidTill();
    // When equalsForEdit finds no change, nothing is sent and no wait dialog or navigation
    // happens.
    if (!ChatData.getInstance().getMyProfile()
        .equalsForEdit(p)) {
      PCDialogs.wait(R.string.wait_profile,
          MainScreenMediator.CHANGE_MY_PROFILE_STATUS);
      ApplicationFacade.getInst().sendNotification("changeMyProfile", p,
          null);
    }
  }

  public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
    // Comparing with the current country's name stops the spinner's initial selection callback
    // from sending a change for the country already set.
    if (parent == country && !countries[pos].equals(ChatData.getInstance().getCountries()
        .getCountryById(ChatData.getInstance().getMyProfile().getCountry()))) {
      PCDialogs.wait(R.string.wait_locations,MainScreenMediator.CHANGE_MY_COUNTRY_STATUS);
      ApplicationFacade.getInst().sendNotification("changeMyCountry", countries[pos], null);
    }
  }

  
  public void onNothingSelected(AdapterView<?> arg0) {

  }

  public void onDateSet(DatePicker view, int year, int monthOfYear,
      int dayOfMonth) {
    // The deprecated constructor takes year minus 1900 and builds local midnight. Example: 1990,
    // month 4, day 15 gives 15 May 1990 00:00 local, stored as seconds.
    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
    bd = date.getTime() / 1000;
    updateBirthday();
  }
  @Override
  public int getTopRipVisibility() {
    return 0;
  }


}
