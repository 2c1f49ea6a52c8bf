/*
 * Builds the main scene-finder screen: it inflates one layout, binds five horizontal list sections
 * (rooms, inbox, photos, friends, people) to their adapters, and fills a grid of personal shortcut
 * buttons. A nested mediator registered with the application facade turns facade notifications
 * into Message objects and passes them to handleMessage, which refreshes only the sections tied to
 * that event. Most refreshes are posted through GUIFactory.postAction or a main-looper Handler, so
 * adapter updates and visibility changes run later on the main thread. Login state read from
 * ChatData decides which sections show, how the raters and visitors buttons look, and which header
 * buttons and listeners are offered.
 */
package com.fenritor.pca.view.scenefinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.customfont.OutageTextView;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.DialogPowerplayShop;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.MediaGridView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.RoomGridView;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

/**
 * Serves as a tab-navigator stack item and header provider. Every adapter field must be set before
 * fillView or handleMessage runs, because both call update on them without null checks.
 */
public class SceneFinderView extends FrameLayout implements PCHandler, StackItem, HeaderOption {

	private SceneFriendsAdapter friendsAdapter;
	private SceneInboxAdapter inboxAdapter;
	private SceneRoomsAdapter roomsAdapter;
	private ScenePeopleAdapter peopleAdapter;
	private ScenePhotosAdapter photoAdapter;
	private HorizontalListView friendsList;
	private HorizontalListView inboxList;
	private HorizontalListView peopleList;
	private HorizontalListView photoList;
	private HorizontalListView roomList;
	private HelpView helpView = null;
	
	public SceneFinderView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(View.inflate(getContext(), R.layout.sv_scenefinder, null));
		GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));
		
		// The create calls come before the mediator is registered and before fillView, so a
		// notification arriving right away finds every adapter and list in place.
		createRooms(context);
		createInbox(context);
		createMe(context);
		createPhoto(context);
		createFriends(context);
		createPeople(context);

		// The mediator keeps a reference to this view and forwards matching notifications to
		// handleMessage from then on.
		// A handler left by an earlier instance of this view is replaced by this one.
		ApplicationFacade.getInst().removeMediator(LoginStatusHandler.NAME);
		LoginStatusHandler loginHandler = new LoginStatusHandler(this);
		ApplicationFacade.getInst().registerMediator(loginHandler);
		
		// updateLoggedUsersViews posts its work, so fillView on the next line runs at once and
		// then runs again when the posted runnable executes.
		updateLoggedUsersViews();
		fillView();
		updateAdsVisibility();
	}
	
	/**
	 * The adapter is both the data source and the item click listener, so a tap on an entry is
	 * handled by the adapter. A tap on the section title opens the full friend list.
	 */
	protected void createFriends(Context context) {
		friendsAdapter = new SceneFriendsAdapter(context);
		friendsList = (HorizontalListView) findViewById(R.id.friendlist);
		friendsList.setAdapter(friendsAdapter);
		friendsList.setOnItemClickListener(friendsAdapter);
		
		findViewById(R.id.scene_friends_title).setOnClickListener(friendsClickListener);
    }

	protected void createPeople(Context context) {
		peopleAdapter = new ScenePeopleAdapter(context);
		peopleList = (HorizontalListView) findViewById(R.id.peoplelist);
		peopleList.setAdapter(peopleAdapter);
		peopleList.setOnItemClickListener(peopleAdapter);
		
		findViewById(R.id.scene_people_title).setOnClickListener(peopleClickListener);
    }

	/**
	 * Rooms follow the same adapter-as-listener pattern. A tap on the title pushes a new
	 * RoomGridView onto the tab navigator.
	 */
	protected void createRooms(Context context) {
		roomsAdapter = new SceneRoomsAdapter(context);
		roomList = (HorizontalListView) findViewById(R.id.roomlist);
		roomList.setAdapter(roomsAdapter);
		roomList.setOnItemClickListener(roomsAdapter);
		
		findViewById(R.id.scene_room_title).setOnClickListener(roomsClickListener);
    }

	protected void createInbox(Context context) {
		inboxAdapter = new SceneInboxAdapter(context);
		inboxList = (HorizontalListView) findViewById(R.id.inboxlist);
		inboxList.setAdapter(inboxAdapter);
		inboxList.setOnItemClickListener(inboxAdapter);
		
		findViewById(R.id.scene_inbox_title).setOnClickListener(inboxClickListener);
    }

	protected void createPhoto(Context context) {
		photoAdapter = new ScenePhotosAdapter(context);
		photoList = (HorizontalListView) findViewById(R.id.photoslist);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(photoAdapter);
		findViewById(R.id.scene_photos_title).setOnClickListener(photosClickListener);
    }

	/**
	 * Each shortcut is an included layout with its own title and icon children, so the button is
	 * found first and its children are looked up inside it.
	 */
	protected void createMe(Context context) {
		((TextView)((View)findViewById(R.id.btn_profile)).findViewById(R.id.title)).setText(R.string.see_scenefinder_item_me_profile);
		((TextView)((View)findViewById(R.id.btn_media)).findViewById(R.id.title)).setText(R.string.see_scenefinder_item_me_media);
		((TextView)((View)findViewById(R.id.btn_inbox)).findViewById(R.id.title)).setText(R.string.btn_meinbox);
		((TextView)((View)findViewById(R.id.btn_friends)).findViewById(R.id.title)).setText(R.string.btn_friwnds);
		((TextView)((View)findViewById(R.id.btn_black)).findViewById(R.id.title)).setText(R.string.see_scenefinder_item_me_blacklist);
		((TextView)((View)findViewById(R.id.btn_options)).findViewById(R.id.title)).setText(R.string.see_scenefinder_item_me_options);
		((TextView)((View)findViewById(R.id.btn_help)).findViewById(R.id.title)).setText(R.string.myprofile_help);
		((TextView)((View)findViewById(R.id.btn_pp)).findViewById(R.id.title)).setText(R.string.sf_pp);
		((TextView)((View)findViewById(R.id.btn_raters)).findViewById(R.id.title)).setText(R.string.myprofile_raters);
		((TextView)((View)findViewById(R.id.btn_visitors)).findViewById(R.id.title)).setText(R.string.myprofile_guests);
		((TextView)((View)findViewById(R.id.btn_share)).findViewById(R.id.title)).setText(R.string.myprofile_share);
		
		// Any failure while reading the profile, such as a null profile or sex, is caught, and the
		// profile icon is still set, so construction continues.
		try{
			if( ChatData.getInstance().getMyProfile().getSex().equals( "female"))
				((ImageView)((View)findViewById(R.id.btn_profile)).findViewById(R.id.icon)).setImageResource( R.drawable.me_profile );
			else if( ChatData.getInstance().getMyProfile().getSex().equals( "male"))
				((ImageView)((View)findViewById(R.id.btn_profile)).findViewById(R.id.icon)).setImageResource( R.drawable.me_profile );
			else
					((ImageView)((View)findViewById(R.id.btn_profile)).findViewById(R.id.icon)).setImageResource( R.drawable.me_profile );
		} catch ( Throwable e) {
			((ImageView)((View)findViewById(R.id.btn_profile)).findViewById(R.id.icon)).setImageResource( R.drawable.me_profile );
		}
		((ImageView)((View)findViewById(R.id.btn_media)).findViewById(R.id.icon)).setImageResource( R.drawable.me_media );
		((ImageView)((View)findViewById(R.id.btn_inbox)).findViewById(R.id.icon)).setImageResource( R.drawable.me_inbox );
		((ImageView)((View)findViewById(R.id.btn_friends)).findViewById(R.id.icon)).setImageResource( R.drawable.me_friends );
		((ImageView)((View)findViewById(R.id.btn_black)).findViewById(R.id.icon)).setImageResource( R.drawable.me_blacklist );
		((ImageView)((View)findViewById(R.id.btn_options)).findViewById(R.id.icon)).setImageResource( R.drawable.me_settings );
		((ImageView)((View)findViewById(R.id.btn_help)).findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_help );
		((ImageView)((View)findViewById(R.id.btn_pp)).findViewById(R.id.icon)).setImageResource( R.drawable.ico_powerplay_large );
		// The system share icon is tinted with SRC_IN: its shape keeps its alpha but takes the
		// room-name color.
		Drawable dr = (getResources().getDrawable(android.R.drawable.ic_menu_share));
		dr.setFilterBitmap(true);
		dr.setColorFilter(getResources().getColor(R.color.sf_roomname), PorterDuff.Mode.SRC_IN);
		((ImageView)((View)findViewById(R.id.btn_share)).findViewById(R.id.icon)).setImageDrawable(dr);
		

		findViewById(R.id.scene_me_title).setOnClickListener(profileClickListener);
		findViewById(R.id.btn_profile).setOnClickListener(profileClickListener);
		findViewById(R.id.btn_media).setOnClickListener(mediaClickListener);
		findViewById(R.id.btn_inbox).setOnClickListener(inboxClickListener);
		findViewById(R.id.btn_friends).setOnClickListener(friendsClickListener);
		findViewById(R.id.btn_black).setOnClickListener(blackClickListener);
		findViewById(R.id.btn_share).setOnClickListener(shareListener);
		
		
		// The help button gets its click handling from NavigationController, which is given the
		// same help message array that onLayout uses.
		NavigationController.initHelpContextButton(this, R.id.btn_help, R.array.main_help_msg);
		findViewById(R.id.btn_options).setOnClickListener(optionsClickListener);
		findViewById(R.id.btn_pp).setOnClickListener(ppClickListener);
		prepareMeButtons();
    }

	/**
	 * Sets the raters and visitors buttons from login state and list contents, posted to the main
	 * looper so it runs after the current call returns. When the user is logged out, both buttons
	 * stay enabled with the profile listeners. A NullPointerException from a missing view or list
	 * is logged and swallowed, leaving the buttons as they were.
	 */
	private void prepareMeButtons() {
		Handler handler = new Handler(getContext().getMainLooper());
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					View btnRaters = findViewById(R.id.btn_raters);
					View btnVisitors = findViewById(R.id.btn_visitors);
					if(ChatData.getInstance().isLoggedIn())
					{
						// When logged in, a button is enabled only if its list is non-null and has
						// at least one entry. An empty voter list gives the grey icon, the
						// disabled text color and no listener.
						if (ChatData.getInstance().getVoterlist() != null && ChatData.getInstance().getVoterlist().size() != 0) {
							btnRaters.setOnClickListener(ProfileView.onRateMeClickListener);
							((ImageView)btnRaters.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_raters );
							((TextView)btnRaters.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.sf_roomname ) );
				
						} else {
							((TextView)btnRaters.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.font_button_not_enabled ) );
							((ImageView)btnRaters.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_raters_grey );
							// Removing the listener makes taps on a greyed button do nothing, not
							// just look disabled.
							btnRaters.setOnClickListener( null );
						}
				
						if (ChatData.getInstance().getVisitorlist() != null&& ChatData.getInstance().getVisitorlist().size() != 0) {
							btnVisitors.setOnClickListener(ProfileView.onMyGuestsClickListener);
							((ImageView)btnVisitors.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_visitors );
							((TextView)btnVisitors.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.sf_roomname ) );
						} else {
							((TextView)btnVisitors.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.font_button_not_enabled ) );
							((ImageView)btnVisitors.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_visitors_grey );
							btnVisitors.setOnClickListener( null );
						}				
					} else { 
						btnRaters.setOnClickListener(ProfileView.onRateMeClickListener);
						((ImageView)btnRaters.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_raters );
						((TextView)btnRaters.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.sf_roomname ) );
						btnVisitors.setOnClickListener(ProfileView.onMyGuestsClickListener);
						((ImageView)btnVisitors.findViewById(R.id.icon)).setImageResource( R.drawable.myprofile_visitors );
						((TextView)btnVisitors.findViewById(R.id.title)).setTextColor(getResources().getColor( R.color.sf_roomname ) );
					}
				} catch( NullPointerException ex ) {
					PCAUtils.log( ex );
				}
				
				}
		});

	}
	/**
	 * Posted so that it runs on the main thread. It sets inbox and friends visibility from login
	 * state, then refreshes the shortcut buttons and all sections. Within fillView, updateFriends
	 * and updateInbox later hide an empty section again, so a logged-in user with no mail ends up
	 * with the inbox hidden.
	 */
	private void updateLoggedUsersViews(){
		GUIFactory.postAction(getContext(), new Runnable() {
			@Override
			public void run() {
				if(ChatData.getInstance().isLoggedIn()) {
					findViewById(R.id.inbox).setVisibility(View.VISIBLE);
					findViewById(R.id.friends).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.inbox).setVisibility(View.GONE);
					findViewById(R.id.friends).setVisibility(View.GONE);
				}
				prepareMeButtons();
				fillView();
			}
		});
	}
	
		
	/**
	 * reset runs only on the friends and inbox adapters, before their updates. Rooms update
	 * inline, while the other four are posted, so updateRootView and invalidate here can run
	 * before those sections hold new data.
	 */
	private void fillView() { 
		friendsAdapter.reset(); inboxAdapter.reset();
		updateRooms(); updateFriends();	updateInbox();  updatePhotos(); updatePeople();
		TabNavigator.updateRootView();
		invalidate();
	}

	private void updatePeople() {
		GUIFactory.postAction(getContext(),new Runnable() { @Override public void run() { peopleAdapter.update();	}});
	}
	private void updatePhotos() {
		GUIFactory.postAction(getContext(), new Runnable() { @Override public void run() { photoAdapter.update(); }});	
	}
	private void updateRooms() {
		roomsAdapter.update();
	}
	/**
	 * The count is read after update. Three friends while logged out still gives GONE, and zero
	 * friends while logged in also gives GONE.
	 */
	private void updateFriends() {
		GUIFactory.postAction(getContext(), new Runnable() { @Override public void run() {
				friendsAdapter.update();
				if(friendsAdapter.getCount() == 0 || !ChatData.getInstance().isLoggedIn()) findViewById(R.id.friends).setVisibility(View.GONE); 
				else findViewById(R.id.friends).setVisibility(View.VISIBLE);
			}
		});
	}

	private void updateInbox() {
		GUIFactory.postAction(getContext(), new Runnable() { @Override public void run() {
			inboxAdapter.update();
			if(inboxAdapter.getCount() == 0 || !ChatData.getInstance().isLoggedIn()) findViewById(R.id.inbox).setVisibility(View.GONE); 
			else findViewById(R.id.inbox).setVisibility(View.VISIBLE);
		}});
	}

	private void updateAdsVisibility(){

	}

	/**
	 * Registered under its simple class name, which lets the constructor remove an earlier
	 * instance by that name. It holds a strong reference to the view it forwards to.
	 */
	private static class LoginStatusHandler extends Mediator {
		private static final String NAME = LoginStatusHandler.class.getSimpleName();

		private SceneFinderView sceneFinder;

		public LoginStatusHandler(SceneFinderView sceneFinder) {
			super(NAME, null);
			this.sceneFinder = sceneFinder;
		}

		@Override
		public String[] listNotificationInterests() {
			// Only these notification names reach handleNotification. Room, media and picture
			// events reach handleMessage by other routes.
			String[] interests = { "myBlackListLoaded",
				"myFriendsListLoaded",
				"iMailsLoaded",
				"loginStatus",
				"myProfileVisitsLogLoaded",
				"myProfileVotedByLoaded"
			};
			return interests;
		}

		@Override
		public void handleNotification(INotification note) {
			// getEventId maps a notification name to a Message id. A result of -1 means the name
			// has no mapping, and the notification is dropped.
			int eventId = MainScreenMediator.getEventId(note.getName());
			if (eventId != -1) {
				Message msg = new Message();
				msg.what = eventId;
				msg.obj = note.getBody();
				try {
					// Integer.parseInt throws on a null or non-numeric type, so arg1 falls back to
					// 0. A type of "2" gives arg1 = 2.
					msg.arg1 = Integer.parseInt(note.getType());
				} catch (Exception e) {
					msg.arg1 = 0;
				}
				// handleMessage runs directly on the thread that sent the notification, not
				// through a Handler. The update methods post their own work where needed.
				sceneFinder.handleMessage(msg);
			}
		}

	};


	/**
	 * The title is empty, so the header shows no text for this screen.
	 */
	@Override
	public String getTitle() {
		return "";
	}

	/**
	 * Sends an ACTION_SEND intent with any MIME type and a text that embeds the current account
	 * id. It is started through a chooser from the main activity instance.
	 */
	private final OnClickListener shareListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("*/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share liked application");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "http://m.powerchat.example/androidpc/download.php?referrer=user%3A" + ChatData.getInstance().getAccId());
			MainActivity.getInstance().startActivity(Intent.createChooser(shareIntent, "Share Powerchat"));
			
		}
	};

	private final OnClickListener profileClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NavigationController.openMyProfileView(getContext());
		}
	};
	
	private final OnClickListener mediaClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NavigationController.openMyMedia(getContext());
		}
	};

	private final OnClickListener blackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NavigationController.openBlackListView(getContext());
		}
	};

	/**
	 * Called when this view returns to the top of the navigation stack, so every section is
	 * refilled with current data.
	 */
	@Override
	public void notifyRestored() {
		fillView(); 
		updateAdsVisibility();
	}

	@Override
	public void notifyHide() {
	}

	/**
	 * Dispatches on msg.what, and unknown ids are ignored. PROFILE_LOADED refreshes four sections
	 * but not photos, while PICTURE_LOADED refreshes all five.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.ROOMLIST_LOADED) {
			updateRooms();
		} else if (msg.what == MainScreenMediator.TOP_IPROFILE_LOADED) {
			updatePeople();
		} else if (msg.what == MainScreenMediator.MY_FRIENDS_LIST_LOADED) {
			updateFriends();
		} else if (msg.what == MainScreenMediator.TOP_IMEDIA_LOADED) {
			updatePhotos();
		} else if (msg.what == MainScreenMediator.ROOM_INFO_LOADED) {
			updateRooms();
		} else if (msg.what == MainScreenMediator.IMAILS_LOADED) {
			updateInbox();
		} else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			updateRooms();
			updateInbox();
			updatePeople();
			updateFriends();
		} else if (msg.what == MainScreenMediator.CREDITS_BALANCE_POWERPLAYS_CHANGED) {
			TabNavigator.updateRootView();
		} else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			updateRooms();
			updateInbox();
			updatePhotos();
			updatePeople();
			updateFriends();
		} else if (msg.what == MainScreenMediator.LOGIN_STATUS) {
			updateLoggedUsersViews();
		} else if (msg.what == MainScreenMediator.ENTER_ROOM_STATUS) {
			// enterRoom takes the room id from msg.obj and the result code from msg.arg1.
			enterRoom(getContext(), msg);
		}  else if (msg.what == MainScreenMediator.MY_ROOM_INFO) {
			updateRooms();
		}  else if (msg.what == MainScreenMediator.MY_ROOM_STATUS_CHANGED) {
			updateRooms();
		}  else if (msg.what == MainScreenMediator.MY_ROOM_REJECTED) {
			// Uses the toast helper for non-interface threads because this handler may run off the
			// UI thread. msg.obj supplies the format argument of the message.
			PCDialogs.toastFromNonInterfaceThread(getContext(), getResources().getString(R.string.your_room_rejected, msg.obj));
			updateRooms();
		} else if (msg.what == MainScreenMediator.GET_MY_PROFILE_OPTIONS_LOADED) {
			// Answers the request sent by optionsClickListener. The options view opens only once
			// this event arrives.
			NavigationController.openOptionsView(getContext());
		} else if (msg.what == MainScreenMediator.CREDITS_GET_ACL_LOADED) {
			TabNavigator.updateRootView();
		} else if (msg.what == MainScreenMediator.INIT_LOADED) {
			TabNavigator.updateRootView();
		} else if (msg.what == MainScreenMediator.MY_PROFILE_VISITS_LOG_LOADED) {
			prepareMeButtons();
		} else if (msg.what == MainScreenMediator.MY_PROFILE_VOTED_BY_LOADED) {
			prepareMeButtons();
		}
	}
	
	public static void enterRoom(Context context, Message msg) {
		// msg.obj must be a Long. A null throws NullPointerException on unboxing, and any other
		// type throws ClassCastException.
		enterRoom(context, (long) (Long) msg.obj, msg.arg1);
	}

	/**
	 * An error of 0 opens a ChatView for the room. Codes 1 to 3 map to specific messages, and
	 * anything else gives the unknown-error text. For example, error 2 shows unknown_roomid as a
	 * toast.
	 */
	public static void enterRoom(Context context, Long roomId, int error) {
		if (error == 0) {
			ChatView room = new ChatView(context, false,roomId);
			TabNavigator.openView(room);
		} else {
			int errorCode = R.string.unknown_error;
			switch (error) {
				case 1:
					errorCode = R.string.empty_roomid;
					break;
				case 2:
					errorCode = R.string.unknown_roomid;
					break;
				case 3:
					errorCode = R.string.can_not_enter_room;
					break;
				default:
					errorCode = R.string.unknown_error;
					break;
			}
			PCDialogs.toastFromNonInterfaceThread(context, errorCode);
		}
	}

	/**
	 * Logged in gives no right button. Logged out after an earlier login gives the login icon, and
	 * never logged in gives the signup icon, matching getRightButtonClickListener case for case.
	 */
	@Override
	public Drawable getRightButtonDrawable() {
		return ChatData.getInstance().isLoggedIn() ? null : (ChatData.loggedBefore() ? getResources().getDrawable(R.drawable.login) : getResources().getDrawable(R.drawable.signup));
	}

	@Override
	public Drawable getLeftButtonDrawable() {
		return ChatData.getInstance().isLoggedIn() ? getResources().getDrawable(R.drawable.logout) : null;
	}
	
	

	@Override
	public OnClickListener getRightButtonClickListener() {
		return ChatData.getInstance().isLoggedIn() ? null : (ChatData.loggedBefore() ? loginClickListener : signupClickListener);
	}

	/**
	 * The logout listener is returned even when logged out, when getLeftButtonDrawable gives null.
	 */
	@Override
	public OnClickListener getLeftButtonClickListener() {
		return logoutListener;
	}
	
	@Override
	public OnLongClickListener getLeftButtonLongClickListener() {
		return null;
	}
	
	private final OnClickListener loginClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openLoginView(getContext());
		}
	};

	private final OnClickListener signupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openSignupView(getContext());
		}
	};

	private final OnClickListener logoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.getInstance().onCloseDialog();
		}
	};
		
	/**
	 * When logged in, this shows a wait dialog bound to GET_MY_PROFILE_OPTIONS_LOADED and then
	 * sends the request. handleMessage opens the options view when that event arrives. When logged
	 * out, it opens the login view.
	 */
	private final OnClickListener optionsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ChatData.getInstance().isLoggedIn()) {
				PCDialogs.wait(R.string.loading, MainScreenMediator.GET_MY_PROFILE_OPTIONS_LOADED);
				ApplicationFacade.getInst().sendNotification("GetMyProfileOptions", null, null);
			} else NavigationController.openLoginView(getContext());
		}
	};
	
	/**
	 * The powerplay shop opens only for logged-in users. The same listener also serves the balance
	 * text built in getRightCustomContent.
	 */
	private final OnClickListener ppClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ChatData.getInstance().isLoggedIn()) {
				DialogPowerplayShop dpps = new DialogPowerplayShop(v.getContext());
				TabNavigator.openView(dpps);
			} else NavigationController.openLoginView(getContext());
		}
	};

	private final OnClickListener inboxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openInboxListView(getContext());
		}
	};

	private final OnClickListener peopleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openTopChatters(getContext());
		}
	};
	
	private final OnClickListener roomsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RoomGridView view = new RoomGridView(getContext());
			TabNavigator.openView(view);
		}
	};
	
	private final OnClickListener friendsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openFriendListView(getContext());
		}
	};

	/**
	 * If top media or its pictures are missing, the NullPointerException is swallowed and the tap
	 * does nothing.
	 */
	private final OnClickListener photosClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				MediaGridView grid = new MediaGridView(getContext(),ChatData.getInstance().getTopMedia().getTopPictures());
				grid.setIsTopMedia(true);
				TabNavigator.openView(grid);
			} catch (NullPointerException ex ) { /* Nothing to handle situation object is null inside */ }
		}
	};
	
	private HelpView createHelpView(){
		return new HelpView(getContext(), R.array.main_help_msg);
	}
	
	/**
	 * onLayout runs on every layout pass. The helpView field limits the overlay to one per
	 * instance, and isHelpUsed, keyed by the help array's resource id as a string, stops it across
	 * instances once marked.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Show the help overlay once, until it has been marked as used
		if(!ChatData.isHelpUsed("" + R.array.main_help_msg) && helpView == null) {
			helpView = createHelpView();
			helpView.show();
		}
	}

	/**
	 * The top rip is visible regardless of login state.
	 */
	@Override
	public int getTopRipVisibility() {
		return VISIBLE;
	}

	/**
	 * Builds a new text view on each call, showing the powerplay balance with the power icon;
	 * tapping it acts like the shop button. It returns null when logged out or when the balance is
	 * null.
	 */
	@Override
	public View[] getRightCustomContent() {
		if(ChatData.getInstance().isLoggedIn() && (ChatData.getInstance().getCredits().getBalancePowerplays() != null )){
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		OutageTextView txt = new OutageTextView(getContext());
		txt.setLayoutParams(lp);
		txt.setText(Long.toString(ChatData.getInstance().getCredits().getBalancePowerplays()));
		txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_power, 0, 0, 0);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setTextColor(getResources().getColor(R.color.default_text));
		txt.setOnClickListener(ppClickListener);
		return new View[]{txt};
		} else return null;
	}
	
	@Override
	public View[] getLeftCustomContent() {
		return null;
	}
}
