/*
 * Hosts the app's single main screen: startup, navigation, menus, quitting, message dispatch and
 * the results of gallery, camera and purchase activities. onCreate installs the layout and a
 * StackLayout, while onStart spins four flip-digit counters and starts InitService half a second
 * later. Messages arriving through notify/handleMessage drive the next steps: the online count
 * sets the counters' target digits, APP_DATA_INITED calls launch, and LOGOUT_STATUS finishes the
 * activity. Every message is also forwarded to the stack and to handler views in the content
 * container. Most static helpers reach the running activity through the shared instance field,
 * which is set in onCreate and cleared in onDestroy.
 */
package com.fenritor.pca;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.InAppMediator;
import com.fenritor.pca.billing.inapp.util.VerifiedPurchaseManager;
import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.NotificationQueue;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.error.handler.OutOfMemoryErrorHandler;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.mediator.GoogleInappMediator;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.mediator.SoundsMediator;
import com.fenritor.pca.receivers.ScreenReceiver;
import com.fenritor.pca.services.BillingService;
import com.fenritor.pca.services.InitService;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.PowerchatExceptionHandler;
import com.fenritor.pca.utils.SafeBitmapFactory;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.PhotoEditor;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.SearchView;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackLayout;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.NotificationView;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	public static final String    PLATFORM                = "default";
	/**
	 * Flip-animation frames for the user counter, four per digit 0 to 8 and a single one for 9, 37
	 * rows in all. Column 0 is the drawable and column 1 is the digit the frame shows at rest, or
	 * -1 for an in-between frame on which a Roller never stops.
	 */
	private static final int[][]  digits                  = {
	                                                        { R.drawable.numberflip_0_1, 0 }, { R.drawable.numberflip_0_2, -1 }, { R.drawable.numberflip_0_3, -1 }, { R.drawable.numberflip_0_4, -1 },
	                                                        { R.drawable.numberflip_1_1, 1 }, { R.drawable.numberflip_1_2, -1 }, { R.drawable.numberflip_1_3, -1 }, { R.drawable.numberflip_1_4, -1 },
	                                                        { R.drawable.numberflip_2_1, 2 }, { R.drawable.numberflip_2_2, -1 }, { R.drawable.numberflip_2_3, -1 }, { R.drawable.numberflip_2_4, -1 },
	                                                        { R.drawable.numberflip_3_1, 3 }, { R.drawable.numberflip_3_2, -1 }, { R.drawable.numberflip_3_3, -1 }, { R.drawable.numberflip_3_4, -1 },
	                                                        { R.drawable.numberflip_4_1, 4 }, { R.drawable.numberflip_4_2, -1 }, { R.drawable.numberflip_4_3, -1 }, { R.drawable.numberflip_4_4, -1 },
	                                                        { R.drawable.numberflip_5_1, 5 }, { R.drawable.numberflip_5_2, -1 }, { R.drawable.numberflip_5_3, -1 }, { R.drawable.numberflip_5_4, -1 },
	                                                        { R.drawable.numberflip_6_1, 6 }, { R.drawable.numberflip_6_2, -1 }, { R.drawable.numberflip_6_3, -1 }, { R.drawable.numberflip_6_4, -1 },
	                                                        { R.drawable.numberflip_7_1, 7 }, { R.drawable.numberflip_7_2, -1 }, { R.drawable.numberflip_7_3, -1 }, { R.drawable.numberflip_7_4, -1 },
	                                                        { R.drawable.numberflip_8_1, 8 }, { R.drawable.numberflip_8_2, -1 }, { R.drawable.numberflip_8_3, -1 }, { R.drawable.numberflip_8_4, -1 },
	                                                        { R.drawable.numberflip_09, 9 },

	                                                        };
	/**
	 * Set in onCreate and cleared in onDestroy; static helpers that read it without a null check,
	 * such as currentStack and hideKeyboard, need a live activity.
	 */
	public static MainActivity    instance                = null;
	/**
	 * Stays null until launch runs, so getHandler returns null before the app data has been
	 * initialised.
	 */
	private Handler               handler                 = null;
	/**
	 * Guards the profile request in launch's second posted runnable; the first posted runnable
	 * sets it back to false.
	 */
	private boolean               onceStarted             = false;
	private boolean               visibleOnScreen         = false;

	/**
	 * Static so that onDestroy can unregister the ScreenReceiver that launch created; it stays
	 * null if launch never ran.
	 */
	public static BroadcastReceiver mReceiver;
    /**
     * Target digit for each counter slot, thousands first. The starting value 10 matches no frame,
     * so the rollers keep spinning until fillUserCounter supplies a real count.
     */
    private int[]                 uCount                  = new int[] { 10, 10, 10, 10 };
	/**
	 * ImageView ids for the four counter slots, in the same order as uCount.
	 */
	private int[]                 id                      = new int[] { R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4 };
	private StackLayout           stack;
	private CheckBox              quitCheckBox;
	private PowerchatExceptionHandler powerchatExceptionHandler;
	/**
	 * Static so the WebView user agent is read only once per process, even if the activity is
	 * created again.
	 */
	private static String         userAgent               = null;
	/**
	 * Flag that other code sets and reads through the static notifyWaitChat, isWaitingForChat and
	 * setWaitingForChat helpers.
	 */
	private boolean               waitForChatStatus       = false;

	public static MainActivity getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Must set instance before anything else, because create() and the mediators below may reach
	 * the activity through the static accessors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;

		// Creating a WebView can throw on some devices; if it does, userAgent stays null and
		// getUserAgent returns null.
		try {
			if (userAgent == null) {
				WebView wv = new WebView(this);
				userAgent = wv.getSettings().getUserAgentString();
			}
		} catch (Exception e) {
		}
		
		// If the package lookup fails, the version number stays whatever ChatData held before.
		try {
			ChatData.setVersionNumber(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		powerchatExceptionHandler = new PowerchatExceptionHandler();
		// Storage is initialised before the layout and mediators are set up, because they may read
		// persisted values.
		PersistantStorage.init(this);
		setContentView(R.layout.mainview);
		
		try {
			VerifiedPurchaseManager.init();
		} catch (Throwable e) {

		}

		// Each mediator is removed by name and then registered again, so an activity created a
		// second time in the same process does not stack a second registration on the shared
		// facade.
		ApplicationFacade.getInst().removeMediator("soundsMediator");
		ApplicationFacade.getInst().registerMediator(SoundsMediator.getInstance(this));
		ApplicationFacade.getInst().removeMediator("GoogleInappMediator");
        ApplicationFacade.getInst().registerMediator(GoogleInappMediator.getInstance());

		TextView txtVersion = (TextView) findViewById(R.id.txt_version);
		// The revision suffix is added only when the version resource yields a non-empty
		// changeset; the raw resource is read twice here, once for the test and once for the text.
		txtVersion.setText(getResources().getString(R.string.build_version, "" + ChatData.getVersionNumber() + ("".equals(getAppChangsetFromPropertiesFile()) ? "" : " (rev. " + getAppChangsetFromPropertiesFile() + ")")));
		// Path segments of a launching URI are only logged; nothing else uses them.
		Uri data = getIntent().getData();
		if (data != null) {
			List<String> params = data.getPathSegments();
			if (params != null) {
				for (String parameter : params) {
					PCAUtils.log("PARAMETER", parameter);
				}
			}
		}



		// Creates only the StackLayout; the first screen is added later by launch, once
		// APP_DATA_INITED arrives.
		create();
	}

   

    public static String getUserAgent() {
		return userAgent;
	}

	public boolean isVisibleOnScreen() {
		return visibleOnScreen;
	}

	/**
	 * Keeps ScreenReceiver's state and visibleOnScreen in step with whether the activity is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		ScreenReceiver.setScreenOff();
		visibleOnScreen = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		ScreenReceiver.setScreenOn();
		visibleOnScreen = true;
		super.onResume();

	}
	
	/**
	 * The counters spin and InitService starts only when no InitService instance exists yet, so
	 * returning to a started app does neither again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (InitService.getInstance() == null) {
			Random rnd = new Random();
			// Each roller starts on a random frame and advances until it reaches a resting frame
			// for its slot's target digit.
			GUIFactory.postAction(this, new Roller(0, rnd.nextInt(digits.length)));
			GUIFactory.postAction(this, new Roller(1, rnd.nextInt(digits.length)));
			GUIFactory.postAction(this, new Roller(2, rnd.nextInt(digits.length)));
			GUIFactory.postAction(this, new Roller(3, rnd.nextInt(digits.length)));
			// One-shot Timer that starts the service 500 ms later off the UI thread and then
			// cancels itself, so its thread ends.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() { 
					MainActivity.this.startService(new Intent(MainActivity.this, InitService.class));
					t.cancel();
				}
			}, 500);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		InAppMediator.getInstance().onStop();
	}

	/**
	 * Must run before any message reaches handleMessage or before launch, because both expect
	 * stack to exist.
	 */
	private void createStacks() {
		stack = new StackLayout(this);
		((FrameLayout) findViewById(R.id.content)).addView(stack);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		getMenuInflater().inflate(R.menu.basic_menu, m);
		return true;
	}

	/**
	 * Returning to the root is disabled when the stack is already at home, and the item is hidden
	 * altogether in dialog stacks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu m) {
		m.findItem(R.id.m_root).setEnabled(!currentStack().atHome());
		
		if (currentStack().isDialog()) {
			m.findItem(R.id.m_root).setVisible(false);
		}
		
		return true;
	}

	/** Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each view-specific action casts the current tab view; if the view is of another type,
		// the ClassCastException is swallowed and the item does nothing. Every selection reports
		// itself as handled.
		switch (item.getItemId()) {
		case R.id.m_leaveroom:
			try {
				// In a dialog stack the current ChatView is left as a dialog; otherwise it is left
				// as a room, both keyed by its room id.
				if(currentStack().isDialog()) {
					NavigationController.leaveDialog(((ChatView)TabNavigator.currentView()).getRoomId(), true, false);
				} else {
					NavigationController.leaveRoom(((ChatView)TabNavigator.currentView()).getRoomId(), true);
				}
			} catch (ClassCastException cce) {
				
			}
			break;
		case R.id.m_edit:
			try {
				((ProfileView)TabNavigator.currentView()).edit();
			} catch (ClassCastException cce) {
				
			}
			break;
		case R.id.m_add_to_blacklist:
			try {
				((ProfileView)TabNavigator.currentView()).addToBlacklist();
			} catch (ClassCastException cce) {
				
			}
			break;
		case R.id.m_delete_thread:
			try {
				((MessageThreadView)TabNavigator.currentView()).deleteCurrentThread();
			} catch (ClassCastException cce) {
				
			}
			break;
		case R.id.m_add_friend:
			TabNavigator.openView(new SearchView(this));
			break;
		case R.id.m_root:
			try {
				TabNavigator.cleanTab();
			} catch (ClassCastException cce) {
				
			}
			break;
		case R.id.m_close:
			onCloseDialog();
			break;
		}
		return true;
	}

	public void updateNewMessages(int newMessage) {

	}

	public void updateNewIMails(int newImails) {

	}

	/**
	 * Throws a NullPointerException if called when no activity exists, because instance is not
	 * checked.
	 */
	public static StackLayout currentStack() {
		return instance.stack;
	}

	/**
	 * The main looper is taken from instance before posting, so this must be called while the
	 * activity exists. The work itself runs on the UI thread, so callers on any thread may use it,
	 * and failures inside are only logged.
	 */
	public static void hideKeyboard() {

		new Handler(instance.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
					hideKeyboard(imm, instance.stack);
				} catch (Throwable th) {
					PCAUtils.log(th);
				}
			}
		});
	}

	/**
	 * Walks the view tree depth first and asks the input method manager to hide the keyboard for
	 * each leaf view's window token; ViewGroups themselves are never passed to it.
	 */
	private static void hideKeyboard(InputMethodManager imm, View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int cc = vg.getChildCount();
			for (int i = 0; i < cc; i++) {
				hideKeyboard(imm, vg.getChildAt(i));
			}
		} else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * While a notification or dialog view sits in the content container, back does nothing here.
	 * Otherwise it first hides the wisper view if shown, then pops the tab navigator, and opens
	 * the quit dialog when there is nothing left to go back to.
	 */
	@Override
	public void onBackPressed() {
		if (!hasDialogs()) {
			View w = getInstance().findViewById(R.id.wisper);
			if (w.getVisibility() == View.VISIBLE) {
				w.setVisibility(View.GONE);
			} else {
				if (!TabNavigator.back(true)) {
					onCloseDialog();
				}
			}
		}
	}

	/**
	 * Logged-in users get the custom quit dialog with a remember-login checkbox that starts
	 * checked; users who are not logged in get a plain yes/no prompt that stops cache threads and
	 * finishes on yes.
	 */
	public void onCloseDialog() {

		if (ChatData.getInstance().isLoggedIn()) {

			final Dialog dialog = new Dialog(this);

			dialog.setTitle(getResources().getString(R.string.exit));
			dialog.setContentView(R.layout.quit_dialog);
			quitCheckBox = (CheckBox) dialog.findViewById(R.id.quit_checkbox);
			quitCheckBox.setChecked(true);

			Button yesButton = (Button) dialog.findViewById(R.id.button_quit_yes);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unchecked box clears the stored password before logging out, so the next
					// start asks for it again.
					if (!quitCheckBox.isChecked()) {
						ChatData.getInstance().setPassword("");
					}
					powerchatExceptionHandler.startExitChecker();
					// Banned users skip the wait dialog and send the logout notification directly;
					// others go through logout(), which also shows the wait dialog.
					if (!ChatData.getInstance().isBanned()) {
						logout();
					} else {
						ApplicationFacade.getInst().sendNotification("logout", true, null);
					}
				}
			});

			Button noButton = (Button) dialog.findViewById(R.id.button_quit_no);
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} else {
			String quit_string = getResources().getString(R.string.quit_request);

			DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int choice) {
					if (choice == Dialog.BUTTON_POSITIVE) {
						Cache2.stopThreads();
						finish();
					}					
				}
			};
			PCDialogs.yesno(currentStack().getContext(), quit_string, onclick, null);
		}
	}

	/**
	 * The wait dialog is tied to LOGOUT_STATUS; when that message arrives, handleMessage stops the
	 * connection and finishes the activity.
	 */
	public void logout() {
		PCDialogs.wait(R.string.loading, MainScreenMediator.LOGOUT_STATUS);
		ApplicationFacade.getInst().sendNotification("logout", true, null);
	}

	/**
	 * Receiver and service teardown errors are ignored, because unregisterReceiver throws if
	 * launch never registered mReceiver.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Throwable t) {
		}
		try {
			stopService(new Intent(this, InitService.class));
		} catch (Throwable t) {
		}
		super.onDestroy();
		InAppMediator.getInstance().onDestroy();
		instance = null;
		// Ends the whole process, so every static field, instance and userAgent included, starts
		// fresh on the next launch.
		System.exit(0);
	}

	/**
	 * Static entry point for code without an activity reference; messages are dropped silently
	 * when no activity exists.
	 */
	public static void notify(Message m) {
		if (instance != null) {
			instance.handleMessage(m);
		}
	}

	public void handleMessage(Message m) {
		// Pending notifications are shown on every message, whatever its kind.
		NotificationQueue.getInstance().showNotifications();
		if (m.what == MainScreenMediator.ONLINE_PEOPLE_COUNT_LOADED) {
			fillUserCounter(ChatData.getInstance().getOnlinePeopleCount());
		}
		if (m.what == MainScreenMediator.APP_DATA_INITED) {
			launch();
		}
		// quitCheckBox is null if the quit dialog was never shown, for example when logout started
		// elsewhere; the resulting NullPointerException is caught and the login is then not
		// remembered.
		if (m.what == MainScreenMediator.LOGOUT_STATUS) {
			ConnectionClass.getInstance().stop();
			try {
				ChatData.getInstance().saveLoginOnExit(quitCheckBox.isChecked());
			} catch (NullPointerException e) {
				ChatData.getInstance().saveLoginOnExit(false);
			}
			Cache2.stopThreads();
			finish();
		}
		// Before createStacks has run, no message is forwarded; afterwards the stack and then each
		// PCHandler child of the content container get it in child order.
		if (stack != null) {
			stack.handleMessage(m);
			View vv = findViewById(R.id.content_container);
			if (vv != null) {
				for (int i = 0; i < ((ViewGroup) vv).getChildCount(); i++) {
					View v = ((ViewGroup) vv).getChildAt(i);
					if (v instanceof PCHandler) {
						((PCHandler) v).handleMessage(m);
					}
				}
			}
		}
	}

	/**
	 * Splits the count into its last four decimal digits, thousands first. For example, 1234 gives
	 * 1,2,3,4, 56 gives 0,0,5,6, and 12345 gives 2,3,4,5 because the higher digits are dropped.
	 */
	private void fillUserCounter(int n) {
		uCount[0] = n / 1000 % 10;
		uCount[1] = n / 100 % 10;
		uCount[2] = n / 10 % 10;
		uCount[3] = n / 1 % 10;
	}

	/**
	 * Self-reposting animation step for one counter slot; each run shows one frame and posts
	 * itself again until it lands on the target digit.
	 */
	private class Roller implements Runnable {
		private final int slot;
		/**
		 * Index into digits, wrapping to 0 after the last row, so a spin may pass through 9 back
		 * to 0.
		 */
		private int       frame;

		public Roller(int slot, int frame) {
			super();
			this.slot = slot;
			this.frame = frame;
		}

		@Override
		public void run() {
			ImageView view = (ImageView) findViewById(id[slot]);
			view.setImageResource(digits[frame][0]);
			// Stops only on a resting frame whose digit equals the slot's current target;
			// in-between frames carry -1 and never match. With target 3 and a start at frame 5, it
			// shows frames 5 through 12 and stops on row 12.
			if (digits[frame][1] != uCount[slot]) {
				frame++;
				if (frame >= digits.length)
					frame = 0;
				GUIFactory.postAction(MainActivity.this, this);
			}
		}
	}

	private void create() {
		createStacks();
	}

	/**
	 * Runs once the app data is ready. It registers the broadcast receivers, adds the first
	 * SceneFinderView and creates the handler, then posts three UI tasks: one starts banners,
	 * notifications, in-app billing and GCM, one requests the profile and starts the in-app
	 * mediator, and one hides the splash view.
	 */
	private void launch() {
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.fenritor.pca.DISPLAY_MESSAGE"));
		
		powerchatExceptionHandler = new PowerchatExceptionHandler();
		
		// This is the first view on the stack; currentStack().atHome() and the back handling
		// depend on what the stack holds.
		stack.addView(new SceneFinderView(this));
		handler = new Handler();
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
        
        GUIFactory.postAction(instance, new Runnable() {
			@Override
			public void run() {
				RequestMaker.getInstance().getBanner();
				NotificationQueue.getInstance().showNotifications();
				InAppMediator.getInstance().initInApp(MainActivity.this);
				RegisterGCM();
				
				onceStarted = false;
				
			}
		});

		GUIFactory.postAction(instance, new Runnable() {
			@Override
			public void run() {
				// The profile is requested only when the flag is false and no terms-of-service
				// screen has to come first.
				if (!onceStarted) {
					onceStarted = true;
					// skip this when there is need to show the terms of services
					if (!MainScreenMediator.handler.tos()) {
						ChatData.getInstance().getMyProfile();
					}
				}
				InAppMediator.getInstance().onStart();
			}
		});
		
		GUIFactory.postAction(instance, new Runnable() {
			@Override
			public void run() {
				MainActivity.this.findViewById(R.id.splash).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Reads the raw version resource as Java properties and returns the second space-separated
	 * word of its changeset entry, for example "456" for a value "r 456". A missing resource, a
	 * missing key or a value with no second word falls into the catch and yields an empty string.
	 */
	public String getAppChangsetFromPropertiesFile(){
		String appChangeset;
		Resources resources = this.getResources();
		InputStream rawResource = null;
		try {
			rawResource = resources.openRawResource(R.raw.version);
			Properties properties = new Properties();
			properties.load(rawResource);
			appChangeset = properties.getProperty("changeset").split(" ")[1];
		} catch (Exception e) {
			PCAUtils.log(e);
			appChangeset = "";
		} finally {
			PCAUtils.closeQuietly(rawResource);
		}
		return appChangeset;
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// TODO show notification here. Prolly not.
		}
	};

	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Despite the Runnable, the registration runs at once on the calling thread. It does anything
	 * only for logged-in users on API levels above 7; an empty stored registration id starts a new
	 * GCM registration, and an existing one is sent to the server instead.
	 */
	public void RegisterGCM() {

		Runnable runRegistration = new Runnable() {
			public void run() {

				final Context context = MainActivity.getInstance();

				if (ChatData.getInstance().isLoggedIn()) {

					try {
						if (Build.VERSION.SDK_INT > 7) {
							checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
							GCMRegistrar.checkDevice(context);
							final String regId = GCMRegistrar.getRegistrationId(context);
							if (regId.equals("")) {
								GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
							} else {
								RequestMaker.getInstance().setGCMRegId(regId);
							}
						}
					} catch (Exception e) {
						PCAUtils.log(e);
					}
				}
			}
		};
		runRegistration.run();
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	/**
	 * Runs its UI work through view.post, so background loaders may call it. The empty click
	 * listener makes the overlay clickable, so taps land on it and not on the views beneath while
	 * the image pack loads.
	 */
	public void startImagePackLoading() {
		final View view = findViewById(R.id.image_pack);
		view.post(new Runnable() {
			public void run() {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				view.setVisibility(View.VISIBLE);
			}
		});

	}

	public void finishImagePackLoading() {
		final View view = findViewById(R.id.image_pack);
		view.post(new Runnable() {
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Updates the overlay's status text with the file name given; the change is posted to the
	 * view, so the text lags slightly behind the caller.
	 */
	public void notifyImagePackLoadingProgress(final String file) {
		final View view = findViewById(R.id.image_pack);
		view.post(new Runnable() {
			public void run() {
				((TextView) view.findViewById(R.id.unzip_status)).setText(file);
			}
		});
	}

	/**
	 * True when any direct child of the content container is a NotificationView or a notification
	 * Dialog; onBackPressed uses this to leave back presses to those views.
	 */
	private boolean hasDialogs() {
		View vv = findViewById(R.id.content_container);
		PCAUtils.log("HASDIALOGS", "container: " + vv);
		if (vv != null) {
			for (int i = 0; i < ((ViewGroup) vv).getChildCount(); i++) {
				View v = ((ViewGroup) vv).getChildAt(i);
				PCAUtils.log("HASDIALOGS", "v: " + v);
				if (v instanceof NotificationView || v instanceof com.fenritor.pca.view.notification.Dialog) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the last NotificationView in child order, or null when there is none or the
	 * container is missing.
	 */
	public NotificationView topNotification() {
		NotificationView lv = null;
		View vv = findViewById(R.id.content_container);
		if (vv != null) {
			for (int i = 0; i < ((ViewGroup) vv).getChildCount(); i++) {
				View v = ((ViewGroup) vv).getChildAt(i);
				if (v instanceof NotificationView) {
					lv = ((NotificationView) v);
				}
			}
		}
		return lv;
	}

	public static void notifyWaitChat() {
		if (instance != null) {
			instance.waitForChatStatus = true;
		}
	}

	/**
	 * Reports false when no activity exists; the setters likewise do nothing without an instance.
	 */
	public static boolean isWaitingForChat() {
		if (instance != null) {
			return instance.waitForChatStatus;
		}
		return false;
	}

	public static void setWaitingForChat(boolean value) {
		if (instance != null) {
			instance.waitForChatStatus = value;
		}
	}

	/**
	 * Returns null when no activity exists, so callers must handle a null string.
	 */
	public static String getStringFromResources(int resId, Object... formatParams) {
		if (instance != null) {
			return instance.getResources().getString(resId, formatParams);
		}
		return null;
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Remembers the camera output target between getOutputMediaFileUri and onActivityResult; the
	 * TAKE_IMAGE result is ignored while it is null.
	 */
	public static Uri       tmpFileUri       = null;

	/**
	 * Call this to build the capture target before starting the camera, because onActivityResult
	 * reads the path back from tmpFileUri.
	 */
	public static Uri getOutputMediaFileUri(int type) {
		tmpFileUri = Uri.fromFile(getOutputMediaFile(type));
		return tmpFileUri;
	}

	/**
	 * Names the file from the type prefix and a second-resolution timestamp, such as IMG plus
	 * yyyyMMdd_HHmmss plus .jpg, in the external storage root. It returns null when storage is not
	 * mounted, the directory cannot be made, or the type is neither image nor video; two captures
	 * in the same second get the same name.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath());
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					PCAUtils.log("NATIVECAMERA","Directories not created " + mediaStorageDir.getPath());
					return null;
				}
			}

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG" + timeStamp + ".jpg");
			} else if (type == MEDIA_TYPE_VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID" + timeStamp + ".mp4");
			}
		}
		return mediaFile;
	}
	
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and purchase results apart.
	 */
	public static int INAPP_BUY = 102;

	public static int SELECT_IMAGE = 101;

	public static int TAKE_IMAGE   = 100;
	/**
	 * Dispatches on the request code: a gallery pick resolves its MediaStore file path, a camera
	 * shot uses the remembered output path, and both go to openEditor. A purchase result is
	 * consumed and reported to the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.SELECT_IMAGE) {
            if(resultCode == RESULT_OK){  
                String pathName = "";
                // Any failure here is logged and leaves pathName empty, so openEditor then shows
                // the cannot-upload toast instead of opening an editor.
                try{
                    Uri selectedimage = data.getData();
                    PCAUtils.log("NATIVEGALLERY","Gallery selectedimage = " + data);
                    String[] filepathcolumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = instance.getContentResolver().query(selectedimage, filepathcolumn, null, null, null);
                    try {
                        cursor.moveToFirst();
                        int columnindex = cursor.getColumnIndex(filepathcolumn[0]);
                        pathName = cursor.getString(columnindex);
                    } finally {
                        cursor.close();
                    }
                    
                }catch(Throwable ex){
                    PCAUtils.log(ex);
                }
                openEditor(pathName);
            }     
        } else if (requestCode == MainActivity.TAKE_IMAGE && tmpFileUri != null) {
        	if (resultCode == RESULT_OK) {
        		String pathName = tmpFileUri.getEncodedPath(); 
        		PCAUtils.log("NATIVEGALLERY","Camera selectedimage = " + pathName);
        		openEditor(pathName);
        	}
        } else if (requestCode == MainActivity.INAPP_BUY) {
            // A missing RESPONSE_CODE extra reads as -1, which the switch below reports as a
            // failure.
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {

                // Only an OK result with response code 0 counts as a purchase. The purchase data
                // is parsed from JSON and consumed through billing API version 3.
                if (resultCode == RESULT_OK && responseCode == 0) {
                    PurchaseDetails pdata = new PurchaseDetails(new JSONObject(purchaseData));
                    BillingService service = BillingService.instance;
                    // Without a bound billing service, the purchase is reported as finished
                    // without being consumed.
                    if (service != null && service.getService()!=null) {
                        try {
                        	PCAUtils.log("INAPP","1. Consuming purchase: " + pdata.getVerifiedPurchase().productId+" token:"+pdata.getVerifiedPurchase().purchaseToken);
                            service.getService().consumePurchase(3, pdata.getVerifiedPurchase().packageName, pdata.getVerifiedPurchase().purchaseToken);
                        } catch (RemoteException e) {
                            String errorMessage = e.getMessage();
                            PurchaseDetails.PurchaseResult error = PurchaseDetails.PurchaseResult.FAILED;
                            // Handle errors
                            PCAUtils.log("INAPP",errorMessage);
                    		RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(error, "---", errorMessage));
                            return;
                        }
                    }
                    RequestMaker.getInstance().creditsTopupTransactionFinish(pdata);
                } else {
                    String errorMessage;
                    PurchaseDetails.PurchaseResult error;
                    // Maps the billing response code to a result. Only 1 counts as a user cancel
                    // and 3 as billing not supported; every other code, unknown ones included, is
                    // reported as FAILED with a message.
                    switch (responseCode) {
                    case -1:
                        errorMessage = "No RESPONSE_CODE extra in intent";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    case 1:
                        errorMessage = "User pressed back or canceled a dialog";
                        error = PurchaseDetails.PurchaseResult.USER_CANCELED;
                        break;
                    case 3:
                        errorMessage = "Billing API version is not supported for the type requested";
                        error = PurchaseDetails.PurchaseResult.BILLING_NOT_SUPPORTED;
                        break;
                    case 4:
                        errorMessage = "Requested product is not available for purchase";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    case 5:
                        errorMessage = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    case 6:
                        errorMessage = "Fatal error during the API action";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    case 7:
                        errorMessage = "Failure to purchase since item is already owned";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    case 8:
                        errorMessage = "Failure to consume since item is not owned";
                        error = PurchaseDetails.PurchaseResult.FAILED;
                        break;
                    default:
                        errorMessage = "Unknown Error with requestPurchase: " + responseCode;
                        error = PurchaseDetails.PurchaseResult.FAILED;
                    }
                    PCAUtils.log("PCA",errorMessage);
            		RequestMaker.getInstance().creditsTopupTransactionFinish(new PurchaseDetails(error, "---", errorMessage));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * A null or empty path shows a toast. A file that cannot be decoded yields a null bitmap and
	 * opens nothing, without any message to the user.
	 */
	private void openEditor(String pathName) {
		if(pathName!=null && !"".equals(pathName)){
	        try{
                Bitmap bm = getScaledBitmap(pathName);
                PCAUtils.log("NATIVEGALLERY","Bitmap  = " + bm);
                if(bm != null){
                    final PhotoEditor photoEditor = new PhotoEditor(instance.getApplicationContext(),bm);
                    TabNavigator.openView(photoEditor);
                }
            }catch(Exception ex){
                PCAUtils.log("ActivityResult", ex);
            }
		}else{
        	GUIFactory.toast(this, "This photo can not be uploaded. Please select other photo");
        }
	}

    /**
     * Decodes in two passes over two streams: the first reads only the image bounds, and the
     * second decodes pixels, downsampled when the image is large. Every failure, out-of-memory
     * included, is logged and returns null, and the finally block closes both streams whatever
     * happens.
     */
    private Bitmap getScaledBitmap(String path) {
        Uri myUri = Uri.parse(path);
        Bitmap bitmap = null;
        InputStream is1 = null;
        InputStream is2 = null;
        try {
        	is1 = new FileInputStream(myUri.getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            SafeBitmapFactory.decodeStream(is1, null, options);
            is1.close();
            
            int scale = 1;
            // The sample size is the pixel count divided by 1,200,000, rounded up. For example,
            // 3264 by 2448 is 7,990,272 pixels, which gives 6.66 and so 7. Because inSampleSize
            // shrinks each side, the area falls far more than that factor.
            if((options.outWidth*options.outHeight)>1200000){
            	scale = (int) FloatMath.ceil((float)options.outWidth*options.outHeight/(float)1200000);
            }
            
            PCAUtils.log("MC2", "scale = " + scale + ", orig-width: " + options.outWidth + ", orig-height: " + options.outHeight);
            is2 = new FileInputStream(myUri.getPath());
            // A fresh Options object is needed for the second decode, since the first one still
            // has inJustDecodeBounds set and would return no bitmap.
            if (scale > 1) {
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                bitmap = SafeBitmapFactory.decodeStream(is2, null, options);
                // A collection is requested right after a downsampled decode to free memory before
                // the editor takes the bitmap.
                System.gc();
            } else {
                bitmap = SafeBitmapFactory.decodeStream(is2);
            }

            is2.close();  
            PCAUtils.log("MC2", "bitmap size - width: " +bitmap.getWidth()+", height: " +bitmap.getHeight());
    
        } catch(IOException e) {
        	PCAUtils.log("MC2", e);
        	bitmap = null;
        } catch (OutOfMemoryError e) {
        	OutOfMemoryErrorHandler.handle(e);
        	PCAUtils.log("MC2", e);
        	bitmap = null;
		} catch (Throwable e){
			PCAUtils.log("MC2", e);
			bitmap = null;
        } finally {
        	PCAUtils.closeQuietly(is1);
        	PCAUtils.closeQuietly(is2);
        }

        return bitmap;  
    }
    
}
