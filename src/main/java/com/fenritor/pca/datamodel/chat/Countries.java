/*
 * Holds the server's country list with a 6000000 ms lifetime and answers lookups over it: name to
 * id, id to name, and id to flag drawable. Flags come from a resource pack when it has one, else
 * from bundled resources chosen by a fixed id mapping. getCountryList requests getCountriesList
 * from the server when the cached list has expired.
 */
package com.fenritor.pca.datamodel.chat;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class Countries extends BaseClass {
	/**
	 * AU and AUSTRALIA hold the same string.
	 */
	public static final String AU = "Australia"; 
	public static final String AUSTRALIA = "Australia";
	public static final String UK = "United Kingdom";
	public static final String CANADA = "Canada";
	public static final String US = "United States";
	public static final String NZ = "New Zealand";	
	
	private List<Country> countryList = new ArrayList<Country>();	
	
	public Countries() {
		lifeTime = 6000000L;
		// Setting maxLifeTime equal to lifeTime caps refreshValidTill at exactly 6000000 ms
		// whatever the idle time, and checkDataIsActual can then never shorten it.
		maxLifeTime = lifeTime;
	}
	
	public void setCountryList(List<Country> countryList) {
		refreshValidTill();
		this.countryList = countryList;
	}
	
	public List<Country> getCountryList() {
		checkDataIsActual();
		return countryList;
	}
	
	/**
	 * Reads countryList directly instead of through getCountryList, so it never triggers an expiry
	 * check or refresh. Names keep list order.
	 */
	public String[] getCountryNameArray() {
		String[] result = new String[countryList.size()];
		int i=0;
		for(Country country: countryList){
			result[i++] = country.getName();
		}
		return result;
	}
	
	/**
	 * Like getCountryNameArray, this skips the expiry check.
	 */
	public List<String> getCountryNameList() {
		List<String> countryNameList = new ArrayList<String>();
		for(Country country: countryList){
			countryNameList.add(country.getName());
		}
		return countryNameList;
	}
	
	/**
	 * Maps a display name to its id by exact, case-sensitive match. A name that matches no entry
	 * yields "us".
	 */
	public String getCountryId(String loc) {
		for(Country country: countryList){
			if (country.getName().equals(loc)){
				return country.getId();
			}
		}
		return "us";
	}
	
	/**
	 * Reverse of getCountryId. An id that matches no entry yields "United States".
	 */
	public String getCountryById(String loc) {
		for(Country country: countryList){
			if (country.getId().equals(loc)){
				return country.getName();
			}
		}
		return "United States";
	}

	/**
	 * Comparison ignores case. Any id other than AU, CA, NZ or US, including null, gets the UK
	 * flag.
	 */
	public int getFlagId(String countryId) {
		if("AU".equalsIgnoreCase(countryId)) {
			return R.drawable.flag_au;
		} else if("CA".equalsIgnoreCase(countryId)) {
			return R.drawable.flag_ca;
		} else if("NZ".equalsIgnoreCase(countryId)) {
			return R.drawable.flag_nz;
		} else if("US".equalsIgnoreCase(countryId)) {
			return R.drawable.flag_us;
		} else {
			return R.drawable.flag_uk;
		}
	}
	
	/**
	 * Uses the same mapping and UK fallback as getFlagId, but returns the user-list flag
	 * resources.
	 */
	public int getFlagUserListId(String countryId) {
		if("AU".equalsIgnoreCase(countryId)) {
			return R.drawable.userlist_flag_au;
		} else if("CA".equalsIgnoreCase(countryId)) {
			return R.drawable.userlist_flag_ca;
		} else if("NZ".equalsIgnoreCase(countryId)) {
			return R.drawable.userlist_flag_nz;
		} else if("US".equalsIgnoreCase(countryId)) {
			return R.drawable.userlist_flag_us;
		} else {
			return R.drawable.userlist_flag_uk;
		}
	}
	
	/**
	 * Tries the pack first with "flag_" plus the lowercased id, so "CA" looks up "flag_ca", and
	 * falls back to getFlagId. countryId must be non-null because it is lowercased before either
	 * lookup.
	 */
	public Drawable getFlag(String countryId){
		Drawable flagDrawable = ResourceManager.getFlagDrawableFromPack("flag_" + countryId.toLowerCase());
		if(flagDrawable != null) {
			return flagDrawable;
		} else {
			return MainActivity.getInstance().getResources().getDrawable(getFlagId(countryId));
		}
	}
	
	/**
	 * Same as getFlag, with the "flag_small_" prefix and the getFlagUserListId fallback.
	 */
	public Drawable getFlagUserList(String countryId){
		Drawable flagDrawable = ResourceManager.getFlagDrawableFromPack("flag_small_" + countryId.toLowerCase());
		if(flagDrawable != null) {
			return flagDrawable;
		} else {
			return MainActivity.getInstance().getResources().getDrawable(getFlagUserListId(countryId));
		}
	}
	
	@SuppressWarnings("unused")
	private Drawable setBounds(Drawable drawable, int size_id) {
		// Define the size of the drawable returned 
		float scale = MainActivity.getInstance().getResources().getDimension(size_id);
	    scale /= (float)drawable.getIntrinsicWidth();
	    PCAUtils.log("DRAW", "SCALE=" + scale);
	  
	    // Define the scale drawable
	    ScaleDrawable scaledDrawable = new ScaleDrawable(drawable, Gravity.CENTER, (int)(drawable.getIntrinsicWidth()*scale), (int)(drawable.getIntrinsicHeight()*scale));
	    drawable = scaledDrawable.getDrawable();
	   
	    drawable.setBounds( 0, 0, (int)(drawable.getIntrinsicWidth()*scale), (int)(drawable.getIntrinsicHeight()*scale) );
	    
	    PCAUtils.log("DRAW", drawable.getBounds().toString());
	    return drawable;
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().getCountriesList();		
	}
}
