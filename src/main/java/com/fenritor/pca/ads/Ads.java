/*
 * Manages banner ads in two fixed containers of the main activity, a top strip and a bottom strip,
 * using one of three ad providers selected by a numeric type code. Server-driven calls to
 * setShowBanner post work to the UI thread, which either tears everything down or resolves the
 * containers, builds the provider's ad view into each, and recomputes visibility. Provider
 * callbacks record a per-container error flag, and topAdViewVisibility combines those flags with
 * the current screen to decide which strip, if any, is shown. All state is static and shared, so
 * DestroyBanner's reset of the containers and the instance governs what the next fill rebuilds.
 */
package com.fenritor.pca.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.BaseClass;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.DialogCoinsShop;
import com.fenritor.pca.view.DialogEditPhotoView;
import com.fenritor.pca.view.DialogPowerplayShop;
import com.fenritor.pca.view.ForgottenPasswordView;
import com.fenritor.pca.view.HelpContentView;
import com.fenritor.pca.view.HelpItemView;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.LoginView;
import com.fenritor.pca.view.MyProfileEditor;
import com.fenritor.pca.view.OptionsView;
import com.fenritor.pca.view.PhotoEditor;
import com.fenritor.pca.view.ProfileEditor;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.SearchView;
import com.fenritor.pca.view.SignupView;
import com.fenritor.pca.view.UpdateAccountView;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

import org.json.JSONObject;

public class Ads extends BaseClass {
	/**
	 * Provider codes stored in typeOfBanner and switched on by fillBanner; UNDEFINED (0) means no
	 * provider is chosen, and every fill path is skipped.
	 */
	public static final int JUICE = 1;
	public static final int INMOBI = 2;
	public static final int MILLENIAL=3;
	public static final int UNDEFINED =0;
	
	private static final boolean testMode = false;
	private static LinearLayout topAdsView = null;
	private static LinearLayout bottomAdsView = null;
	/**
	 * Both flags start true, so neither strip becomes visible until its ad view reports a
	 * successful load through setErrorFlag.
	 */
	private static boolean isErrorTop=true;
	private static boolean isErrorBottom=true;
	
	private static int typeOfBanner=0;
	private static boolean showBanner=false;
	// Views on which no ads are shown
	private static final Object[] viewWithoutBanner = new Object[]{
		com.fenritor.pca.view.DialogCoinsShop.class,
		DialogEditPhotoView.class,
		DialogPowerplayShop.class,
		ForgottenPasswordView.class,
		HelpContentView.class,
		HelpItemView.class,
		HelpView.class,
		LoginView.class,
		MyProfileEditor.class,
		OptionsView.class,
		PhotoEditor.class,
		ProfileView.class,
		ProfileEditor.class,
		SignupView.class,
		SearchView.class,
		UpdateAccountView.class,
	};
	
	/**
	 * Created lazily by getInstance and set back to null by DestroyBanner, so the next getInstance
	 * call after a teardown builds a fresh object.
	 */
	private static volatile Ads instance=null;
	
	public static Ads getInstance(){
		if(instance==null) instance=new Ads();
		return instance;
	}
	
	/**
	 * Calls the inherited checkDataIsActual before reading the shared static flag.
	 */
	public boolean isShowBanner(){
		checkDataIsActual();
		return showBanner;
	}
	
	/**
	 * Does nothing when there is no main activity. The flag is stored at once, but destroying or
	 * filling happens later on the UI thread, and the runnable reads Ads.showBanner again at that
	 * point, so a later call can override an earlier one before it runs.
	 */
	public static void setShowBanner(final boolean showBanner, final JSONObject params) {
		if (MainActivity.getInstance() != null) {
			getInstance();
			Ads.showBanner = showBanner;
			PCAUtils.log("BANNER", "Set visibility ="+showBanner);
			GUIFactory.postAction(MainActivity.getInstance(), new Runnable() {
				public void run() {
					if(!Ads.showBanner) getInstance().DestroyBanner();
					else
					if(typeOfBanner!=Ads.UNDEFINED){
						getInstance().topAdViewVisibility();
						fillTopBanner(params);
						fillBottomBanner(params);
					}
				}
			});
		}
	}
	
	public int getTypeOfBanner() {
		checkDataIsActual();
		return typeOfBanner;
	}
	
	/**
	 * No check is made on the value; any code other than 1 to 3 leaves fillBanner adding no ad
	 * view.
	 */
	public static void setTypeOfBanner(int typeOfBanner) {
		Ads.typeOfBanner = typeOfBanner;
	}
	
	/**
	 * Fills the top strip only once: while topAdsView is set the call returns immediately, so a
	 * new ad is built only after DestroyBanner has cleared the field. A missing main activity
	 * raises the NullPointerException that is caught here, and the method then returns quietly.
	 */
	public static void fillTopBanner(JSONObject params) {
		try {
			if (topAdsView != null) return; 
			else topAdsView = (LinearLayout) MainActivity.getInstance().findViewById(R.id.adview_flat);
		} catch (NullPointerException e) {return;}
		
		if(topAdsView!=null){	
			if(typeOfBanner!=Ads.UNDEFINED){
				getInstance();
				fillBanner(typeOfBanner,topAdsView, params);
			}
		}
	}
	
	/**
	 * Mirrors fillTopBanner for the bottom strip, except that the whole body is skipped rather
	 * than returning early when the container is already resolved.
	 */
	public static void fillBottomBanner(JSONObject params) {
		if (bottomAdsView == null) {
			try {
				bottomAdsView = (LinearLayout) MainActivity.getInstance().findViewById(R.id.adview_bottom_flat);
			} catch (NullPointerException e) {return;}
			
			if(bottomAdsView!=null){
				if(typeOfBanner!=Ads.UNDEFINED){
					getInstance();
					fillBanner(typeOfBanner, bottomAdsView, params);
				}
			}
		}
	}
	
	/**
	 * Reads provider settings from params and hands them to the matching builder. A missing key or
	 * a null params object is swallowed by the catch, leaving site and zone at 0 or the id at an
	 * empty string, and the builder is still called with those defaults.
	 */
	public static void fillBanner(int type, LinearLayout adParent, JSONObject params) {
		switch (type) {
			case JUICE:
				int site = 0;
				int zone = 0;
				
				try {
					site = params.getInt("site");
					zone = params.getInt("zone");
				} catch (Exception e) {}
				
				getInstance().getJuiceBanner(adParent, site, zone);
				break;
				
			case INMOBI:
				String appId="";
				
				try {
					appId = params.getString("appId");
				} catch (Exception e) {}
				
				getInstance().getInMobiBanner(adParent, appId);
				break;
				
			case MILLENIAL:
				String Apid="";
				try {
					Apid = params.getString("Apid");
				} catch (Exception e) {}
				
				getInstance().getMMBanner(adParent, Apid);
				break;
		}
		
		adParent.postInvalidate();
	}

	
	/**
	 * Make Millennial ad view
	 * Implements listener.
	 * Sets age and gender
	 */
	private void getMMBanner(LinearLayout adParent, String Apid) {
		
		// Targeting map given to the Millennial view; it stays empty when the user is not logged
		// in or the profile lookup throws a NullPointerException.
		@SuppressWarnings("rawtypes")
		Hashtable map = new Hashtable();
		
		try {
			if (ChatData.getInstance().isLoggedIn()) {
				Profile profile = ChatData.getInstance().getProfileById(
						ChatData.getInstance().getAccId());
				map.put("age", "" + profile.getAge());
				map.put("gender",  profile.getSex());
			}
		} catch (NullPointerException ex) {
			PCAUtils.log(ex);
		}
		// The container is hidden while the request is pending; only a later topAdViewVisibility
		// call makes it visible again.
		adParent.setVisibility(View.GONE);
		
		MMAdView adView = null;
		// The strip is identified by reference equality with the static container fields, which
		// decides the tag, id and ad name used.
		if (adParent == topAdsView){
			adView = new MMAdView(MainActivity.getInstance(), Apid,"MMBannerAdTop", 30,  map);
			adView.setTag("topbanner");
			//We set public id for topbanner if we want work with this after creation
			adView.setId(1897808289);
			PCAUtils.log("BANNER","Create top banner obj="+topAdsView +" Apid="+Apid+" View id=="+adView.getId());
		}
		if (adParent == bottomAdsView){
			adView = new MMAdView(MainActivity.getInstance(), Apid,"MMBannerAdBottom", 30,  map);
			adView.setTag("bottombanner");
			//We set public id for bottombanner if we want work with this after creation
			adView.setId(1897808290);
			PCAUtils.log("BANNER","Create bottom banner obj="+bottomAdsView +" Apid="+Apid+" View id=="+adView.getId());
		}
			
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adView.setListener(new MMAdView.MMAdListener() {
			
			// A returned ad clears this strip's error flag and then recomputes which strip should
			// show on the current screen.
			public void MMAdReturned(MMAdView arg0) {
				setErrorFlag(arg0, false);
				topAdViewVisibility();
				PCAUtils.log("BANNER MMAdView", "Returned arg0="+arg0);
			}
			
			public void MMAdRequestIsCaching(MMAdView arg0) {
				PCAUtils.log("BANNER MMAdView", "Request is caching arg0="+arg0);
			}
			
			public void MMAdOverlayLaunched(MMAdView arg0) {
						
			}
			
			// Hides both strips, not only the failing one, then marks this strip's flag so later
			// visibility passes keep it hidden.
			public void MMAdFailed(MMAdView arg0) {
				hideBanner();
				setErrorFlag(arg0, true);
				
				PCAUtils.log("BANNER MMAdView", "Error occured arg0="+arg0);
			}
			
			public void MMAdClickedToOverlay(MMAdView arg0) {
			}
			
			public void MMAdClickedToNewBrowser(MMAdView arg0) {
			}
			
			public void MMAdCachingCompleted(MMAdView arg0, boolean arg1) {
				PCAUtils.log("BANNER MMAdView", "CachingCompleted arg0="+arg0+" arg1="+arg1);
			}
		});
		
		adParent.addView(adView, lp);
	}
	
	/**
	 * Builds Mastad view. 
	 * Sets up handlers
	 */
	private void getJuiceBanner(LinearLayout adParent, int site, int zone) {
		
		MASTAdView adserverView = null;
		
		// Remove the previous Juice banner before recreating it
		{
			MASTAdView singleAdserverView = (MASTAdView) adParent.findViewWithTag("AdJuice");
			if (singleAdserverView != null) {
				adParent.removeView(singleAdserverView);
			}
		}
		
		// A new view is built on every call, with site and zone from the server parameters, or 0
		// when they were missing.
		adserverView = new MASTAdView(MainActivity.getInstance(), site, zone);
		
		PCAUtils.log("BANNER", "Create banner MASTAdView site="+site+" zone="+zone+" View="+adserverView);
		
		if (adParent == topAdsView) {
			adserverView.setId(1);
			adserverView.setTag("topbanner");
			// The same refresh setting is applied to both strips; only the id and tag differ
			// between them.
			adserverView.setUpdateTime(60);
		} else if (adParent == bottomAdsView) {
			adserverView.setId(2);
			adserverView.setUpdateTime(60);
			adserverView.setTag("bottombanner");
		}
		adserverView.setTest(testMode);
		
		setAdLayoutParams(adserverView);
		adserverView.setOnAdDownload(new MASTAdViewCore.MASTOnAdDownload() {
			
			@Override
			public void error(MASTAdView sender, String arg0) {
				PCAUtils.log("BANNER", "Error occured arg0=" + arg0);
				// Only this exact message hides the strips and sets the error flag; any other
				// error is just logged and leaves the current flags and visibility as they are.
				if (arg0.compareTo("empty server response (no ads)") == 0) {
					hideBanner();
					setErrorFlag(sender, true);
				}
			}
			
			@Override
			public void end(MASTAdView sender) {
				PCAUtils.log("BANNER", "End of download sender width="+sender.getContentHeight()+"   "+sender.getParent());
				setErrorFlag(sender, false);
				topAdViewVisibility();
			}
			
			@Override
			public void begin(MASTAdView sender) {
				PCAUtils.log("BANNER", "Begin of download");
			}
		});
		adserverView.setBackgroundColor(0x00000000);// transparent;
		adserverView.update();
		adParent.addView(adserverView);
	}
	/**
	 * Fix size of juice ad view
	 */
	private void setAdLayoutParams(MASTAdView adserverView) {
		WindowManager wm = (WindowManager) MainActivity.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics m = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(m);

		int height = 50;
		int maxSize = m.heightPixels;
		
		if (maxSize < m.widthPixels) maxSize = m.widthPixels;
		
		if (maxSize <= 480) {
			height = 50;
		} else if (maxSize > 480 && maxSize <= 800) {
			height = 100;
		} else if (maxSize > 800) {
			height = 120;
		}

		ViewGroup.LayoutParams params = adserverView.getLayoutParams();
		if (params == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			adserverView.setLayoutParams(lp);
		}
		adserverView.setMaxSizeX(m.widthPixels);
		adserverView.setMaxSizeY(height);
		
		PCAUtils.log("BANNER", "width="+m.widthPixels+"  height="+height);
		adserverView.requestLayout();
	}
	
	/**
	 * Make inmobi ad view. 
	 * Implements listener.
	 * Loads the first ad
	 */
	private void getInMobiBanner(LinearLayout adParent, String appId){
		 IMAdView imAdView =null;
		 // An empty appId, including the default left by fillBanner when the key is missing, means
		 // no InMobi view is created or added.
		 if("".equals(appId)) PCAUtils.log("BANNER", "InMobi appId can't be empty string");
		 else {
		    try{
		    	PCAUtils.log("BANNER", "Start");
		    	PCAUtils.log("BANNER", "InMOBI adParent="+adParent +" child count="+adParent.getChildCount());
			    adParent.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);	 
			    if(MainActivity.getInstance()!=null){
								
					 // 15 is the 320x50 ad unit
					 imAdView = new IMAdView(MainActivity.getInstance(), 15, appId);
					 PCAUtils.log("BANNER", "InMOBI object is created ="+imAdView);
					 float scale = MainActivity.getInstance().getResources().getDisplayMetrics().density;
					 
	
					 // Converts 320x50 density-independent pixels to physical pixels, rounding by
					 // adding 0.5 before truncation; at density 1.5 this gives 480.5 → 480 wide
					 // and 75.5 → 75 high.
					 int width  = (int) (320 * scale + 0.5f);
					 int height = (int) ( 50 * scale + 0.5f);
	
					 imAdView.setLayoutParams(new FrameLayout.LayoutParams(
							 width,
							 height));
					 IMAdRequest adRequest=new IMAdRequest();
					 adRequest.setTestMode(testMode);
					 imAdView.setRefreshInterval(60);
					 imAdView.setIMAdRequest(adRequest);
					 
					 imAdView.setIMAdListener(new IMAdListener(){
						
							@Override
							public void onShowAdScreen(IMAdView arg0) {
								PCAUtils.log("BANNER", "on show screen");										
							}
							
							@Override
							public void onLeaveApplication(IMAdView arg0) {
								PCAUtils.log("BANNER", "LeaveApplication");
								// Asks for a new ad when the user leaves the app through the ad.
								arg0.loadNewAd();
							}
							
							@Override
							public void onDismissAdScreen(IMAdView arg0) {
								PCAUtils.log("BANNER", "Dismiss screen");	
							}
							
							@Override
							public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
								PCAUtils.log("BANNER", "Request failed errorcode="+arg1);
								hideBanner();								
								setErrorFlag(arg0, true);
							}
							
							@Override
							public void onAdRequestCompleted(IMAdView arg0) {
								PCAUtils.log("BANNER", "Request request complited true");
								setErrorFlag(arg0, false);
								topAdViewVisibility();
							}
						});
					 
					 if(adParent==topAdsView){
						 //We set public id for topbanner if we want work with this after creation
						 imAdView.setId(1);
						 imAdView.setTag("topbanner");
					 }else if(adParent==bottomAdsView) {
						 //We set public id for bottombanner if we want work with this after creation
						 imAdView.setId(2);
						 imAdView.setTag("bottombanner");
					 }
					 imAdView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);	

					 adParent.addView(imAdView);
					 imAdView.loadNewAd();					
			    }
				
		   } catch(NullPointerException ex){
			   PCAUtils.log("BANNER", "InMOBI Exception");
			   PCAUtils.log("BANNER", ex);
		   } catch(ClassCastException e){
			   PCAUtils.log("BANNER", "ClassCastException");
		   }
		 }
	}
	/**
	 * Set flag for each ad
	 */
	private void setErrorFlag(View adView,boolean value){
		try{
			if(adView.getParent() == topAdsView)isErrorTop = value;
			else if(adView.getParent() == bottomAdsView) isErrorBottom = value;
		}catch(NullPointerException e){
			isErrorBottom=true;
			isErrorTop=true;
			}
	}
	
	/**
	 * Everytime we checked view in which we set banner.
	 */
	public void topAdViewVisibility(){
		GUIFactory.postAction(MainActivity.getInstance(), new Runnable() {
			public void run() {
				if(!showBanner) DestroyBanner();
				else {	View lastView = TabNavigator.currentView();
						// checkView also returns GONE when instance is null, which causes the same
						// early return. A null current view skips the check entirely.
						if(lastView != null) if(checkView(lastView)==View.GONE){
							PCAUtils.log("BANNER", "return from topAdViewVisibility after checkView");
							return; //Current view shows no ads
						}
						int topVisibility=View.VISIBLE;
						int bottomVisibility=View.VISIBLE;
						if (lastView instanceof SceneFinderView){ topVisibility=View.GONE;} else bottomVisibility=View.GONE;//If Scene finder, bottom visible, else top
						if(isErrorTop) topVisibility=View.GONE;
						if(isErrorBottom) bottomVisibility=View.GONE;
						PCAUtils.log("BANNER", "topError "+isErrorTop);
						PCAUtils.log("BANNER", "bottomError "+isErrorBottom);
						if(topAdsView!=null){
							PCAUtils.log("BANNER", "topView set visibility="+topVisibility +"(visible is "+View.VISIBLE +")");
							topAdsView.setVisibility(topVisibility);
							topAdsView.invalidate();
						}
						if(bottomAdsView!=null){
							PCAUtils.log("BANNER", "bottomView set visibility="+bottomVisibility +"(visible is "+View.VISIBLE +")");
							bottomAdsView.setVisibility(bottomVisibility);
							bottomAdsView.invalidate();
						}
				}
			}
		});
	}
	
	/**
	 * Destroys all ad views and resets the instance
	 */
	private void DestroyBanner() {
		PCAUtils.log("BANNER", "Destroy banner "+showBanner);
		if(topAdsView!=null){
			
			if(topAdsView.findViewWithTag("topWebView")!=null){
				if(topAdsView.findViewWithTag("topWebView") instanceof MMAdView) ((MMAdView) topAdsView.findViewWithTag("topWebView")).halt();
			}
			topAdsView.setVisibility(View.GONE);
			topAdsView.removeAllViews();
			topAdsView.invalidate();
			topAdsView=null;
		}
		if(bottomAdsView!=null)
		{
			if(bottomAdsView.findViewWithTag("bottomWebView")!=null){
				if(bottomAdsView.findViewWithTag("bottomWebView") instanceof MMAdView) ((MMAdView) bottomAdsView.findViewWithTag("bottomWebView")).halt();								
			}
			bottomAdsView.setVisibility(View.GONE);
			bottomAdsView.removeAllViews();
			bottomAdsView.invalidate();
			bottomAdsView=null;
		}
		instance=null;
	}
	
	/**
	 * Check if this view is in the no-ads list or not
	 * @return GONE if the view shows no ads (or there is no instance), VISIBLE otherwise
	 */
	private int checkView(View view){
		int result =View.GONE;
		if(instance!=null){
			PCAUtils.log("BANNER", "checkView");
			try {
				for (Object className : viewWithoutBanner) {
					if (view.getClass().equals(className)){
						if(topAdsView!=null){
							topAdsView.setVisibility(View.GONE);
							topAdsView.invalidate();
						}
						if(bottomAdsView!=null) {
							bottomAdsView.setVisibility(View.GONE);
							bottomAdsView.invalidate();
						}
						PCAUtils.log("BANNER", "checkView return VISIBLE");
						return result;
					}
				}
			} catch (NullPointerException ex) {
				PCAUtils.log(ex);
			}
			PCAUtils.log("BANNER", "checkView return GONE");
			result = View.VISIBLE;
		}
		
		return result;
	}
	
	/**
	 * Posts each change to its container's message queue, so the strip is hidden later on the UI
	 * thread. The null check inside each runnable covers a DestroyBanner call that clears the
	 * field before the posted work runs.
	 */
	private void hideBanner(){
		PCAUtils.log("BANNER", "hide banner");
		if(topAdsView !=null){
			topAdsView.post(new Runnable() {
				public void run() {
					if(topAdsView!=null) topAdsView.setVisibility(View.GONE);
				}
			});
		}
		if(bottomAdsView !=null){
			bottomAdsView.post(new Runnable() {
				public void run() {
					if(bottomAdsView!=null)bottomAdsView.setVisibility(View.GONE);
				}
			});
		}
	}
	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().getBanner();
	}
}
