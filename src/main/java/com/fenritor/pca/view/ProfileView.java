/*
 * Shows a chat user's profile screen: main picture, photo strip, rating stars, age, gender, flag,
 * motto and buttons for chat, inbox, friends, rating and the followed room. The two-argument
 * constructor looks the profile up in ChatData and runs init, which inflates one of two layouts
 * depending on whether the profile is the signed-in user's own, wires the buttons and then calls
 * update. update re-reads the profile by profId and repaints everything, ending in prepareView,
 * which decides per button whether it is active or greyed. handleMessage reacts to mediator
 * messages by calling update or refreshing the photo list, and the header methods offer edit or
 * block depending on ownership.
 */
package com.fenritor.pca.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Relations;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.DialogAskAddToBlacklistPhoto;
import com.fenritor.pca.view.scenefinder.SceneFinderView;
import com.fenritor.pca.view.specialadapters.ProfilePhotosAdapter;

/**
 * Acts as its own message handler, click listener, navigation stack item and header option
 * provider, so TabNavigator and the mediator talk to this one object.
 */
public class ProfileView extends FrameLayout implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, PCHandler, View.OnClickListener, StackItem, HeaderOption
{
	
	/**
	 * Cached copy of the shown profile; update, prepareView, updatePhoto and onClickFollow each
	 * reload it from ChatData by profId, so it can turn null if ChatData no longer holds that id.
	 */
	private Profile profile = null;
	
	/**
	 * Button views found in the inflated layout; each stays null when that layout does not contain
	 * it, which is why later code null-checks them before use.
	 */
	private View btnMSG = null;
	private View btnFriends = null;
	private View btnWhoRateMe = null;
	private View btnGuests = null;
	private View btnPowerplay = null;
	private View btnIM = null;
	private View btnRoom = null;
	private Button abuse = null; 
	private View friend = null;
	private ImageView gender = null;
	private ImageView flag = null;
	private LinearLayout btnRate = null;
	
	/**
	 * Lookup key for the profile, kept separately so the profile can be re-fetched after data
	 * loads.
	 */
	private String profId = null;
	
	private TextView cntMSG = null;
	
	/**
	 * Last non-null main picture, drawn again while a fresh one is not available so the picture
	 * does not fall back to a progress spinner.
	 */
	private Bitmap lastImage = null;
	
	/**
	 * Shared static listeners so prepareView can re-attach the same instances through
	 * setButtonEnabled when the raters or guests list is not empty.
	 */
	public static final OnClickListener onRateMeClickListener =  new OnClickListener() {

		@Override
		public void onClick(View v) {
			NavigationController.openRatedMeListView(MainActivity.getInstance());
		}
	};
	public static final OnClickListener onMyGuestsClickListener =  new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			NavigationController.openMyGuestsListView(MainActivity.getInstance());
		}
	};
	
	private View profileView = null;
	
	private ProfilePhotosAdapter photoAdapter = null;
	
	private HorizontalListView photoList = null;
	
	private ImageView onlineStatus = null;
	
	private View[] rightHeaderContent = null;
	
	/**
	 * Help overlay created at most once in onLayout; the own-profile powerplay button hides it
	 * before opening the shop.
	 */
	private HelpView helpView = null;
	
	/**
	 * The friends button opens the signed-in user's own friend list on their own profile,
	 * otherwise the friend list of the shown user.
	 */
	private final OnClickListener onFriendsViewClickListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			if (isMy()) {
				NavigationController.openFriendListView(getContext());
			}
			else {
				NavigationController.openFriendsOfUserView(getContext(), profile.getId());
			}
		}
	};
	
	/**
	 * Refreshes the photo strip and its header label. Example: 3 adapter items, total media 10,
	 * current media 3 gives "3+ photos"; 1 item gives "1 photo"; when current media is exactly 500
	 * no plus is added; 0 items leaves the label "Photos". The profile here is a local lookup, not
	 * the field.
	 */
	private void invalidateMediaList() {
		photoAdapter.update();
		photoList.postInvalidate();
		int cnt = photoAdapter.getCount();
		String photoTxt;
		if (cnt == 1) {
			photoTxt = "photo";
		} else {
			photoTxt = "photos";
		}
		String plus = "";
		Profile profile = ChatData.getInstance().getProfileById(profId);
		if (null != profile) {
			if (profile.getTotalMediaCount() > profile.getCurrentMediaCount()) {
				if (profile.getCurrentMediaCount() != 500) {
					plus = "+";
				}
			}
		}
		String photoLbl = "Photos";
		// The main picture is clickable only when there are photos; onClickUpic then opens the
		// gallery, but only for someone else's profile.
		if (cnt > 0) {
			photoLbl = String.format("%s%s %s", cnt, plus, photoTxt);
			if (profileView.findViewById(R.id.img_upic) != null)
				profileView.findViewById(R.id.img_upic).setOnClickListener(onClickUpic);
		} else {
			if (profileView.findViewById(R.id.img_upic) != null)
				profileView.findViewById(R.id.img_upic).setOnClickListener(null);
		}
		((TextView) profileView.findViewById(R.id.anim_header)).setText(photoLbl);
	}
	
	@Override
	public String getTitle() {
		return profile.getNick();
	}
	
	/**
	 * Returns the id the view was built or last pushed with, even if ChatData has no profile for
	 * it.
	 */
	public String getProfileId() {
		return profId;
	}
	
	/**
	 * Only builds the empty frame; init is not run, so the inflated content and all button fields
	 * stay unset.
	 */
	public ProfileView(Context context) {
		super(context);
	}
	
	/**
	 * profile must be set before init because init calls isMy to choose the layout.
	 */
	public ProfileView(Context context, String accId) {
		super(context);
		profId = accId;
		profile = ChatData.getInstance().getProfileById(accId);
		init();
	}
	
	/**
	 * Switches to another id and only re-applies the own-profile visibility of the rate, chat and
	 * friend buttons; the layout chosen in init and the rest of the content are not rebuilt here.
	 */
	public void pushProfile(String accId) {
		profId = accId;
		profile = ChatData.getInstance().getProfileById(accId);
		prepareViewForMyProfileIfNeed(profileView);
	}
	
	/**
	 * Order matters: profileView must be inflated before buttons are looked up, createPhotoView
	 * needs profileView, invalidateMediaList needs the adapter, and update needs the flag, gender
	 * and status views found above.
	 */
	protected void init() {

		LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(p);
		
		if (isMy()) {
			profileView = View.inflate(getContext(), R.layout.sv_my_profile, null);
			GUIFactory.tiledBackgroundWorkaround(profileView.findViewById(R.id.rootview));
			btnWhoRateMe = profileView.findViewById(R.id.btn_rate_me);
			btnWhoRateMe.setOnClickListener(onRateMeClickListener);
			btnGuests = profileView.findViewById(R.id.btn_guests);
			btnGuests.setOnClickListener(onMyGuestsClickListener);
			btnPowerplay = profileView.findViewById(R.id.btn_pp);
			// Hides the help overlay first so it does not stay over the shop view that is opened
			// next.
			btnPowerplay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (helpView!=null) {
						helpView.hide();
					}
					DialogPowerplayShop dpps = new DialogPowerplayShop(v.getContext());
					TabNavigator.openView(dpps);
				}
			});
		} else {
			profileView = View.inflate(getContext(), R.layout.sv_profile, null);
			GUIFactory.tiledBackgroundWorkaround(profileView.findViewById(R.id.rootview));
			btnIM = profileView.findViewById(R.id.btn_chat);
			btnRate = (LinearLayout) profileView.findViewById(R.id.btn_rate);
			friend = profileView.findViewById(R.id.btn_add_hot);
			btnRoom = profileView.findViewById(R.id.btn_room);
			// The other-profile layout may lack the room and powerplay buttons, so both are wired
			// only when present.
			if (btnRoom!=null) {
				btnRoom.setOnClickListener(onClickFollow);
			}
			abuse = (Button) profileView.findViewById(R.id.abuse);
			abuse.setOnClickListener(this);
			btnPowerplay = profileView.findViewById(R.id.btn_pp);
			if (btnPowerplay!=null) {
				btnPowerplay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogPowerplayShop dpps = new DialogPowerplayShop(v.getContext());
						TabNavigator.openView(dpps);
					}
				});
			}
		}
		btnMSG = profileView.findViewById(R.id.btn_inbox);
		
		cntMSG = (TextView) profileView.findViewById(R.id.txt_msg_cnt);

		onlineStatus = (ImageView) profileView.findViewById(R.id.img_status);
		
		flag = (ImageView) profileView.findViewById(R.id.img_flag);
		gender = (ImageView) profileView.findViewById(R.id.img_gender);
		
		btnFriends = profileView.findViewById(R.id.btn_hotlist);
		
		if (btnFriends!=null)
			btnFriends.setOnClickListener(onFriendsViewClickListener);
		
		PCAUtils.log("PROFILE", "before prepare buttoms");
		
		prepareViewForMyProfileIfNeed(profileView);
				
		PCAUtils.log("PROFILE", "before add view");
		
		addView(profileView);
		
		PCAUtils.log("PROFILE", "after add view");
		
		createPhotoView(getContext(), profId);
		
		profileView.findViewById(R.id.img_photos_action).setOnClickListener(onClickGrid);
		ImageView img = (ImageView) profileView.findViewById(R.id.img_photos_action);
		// The same grid action icon means "add photo" on one's own profile and "open gallery"
		// otherwise, matching onClickGrid.
		img.setImageResource(isMy() ? R.drawable.pullup_photo_add_2 : R.drawable.pullup_photo_grid_2);
		
		invalidateMediaList();		
		
		update();
		
		// Only another user's profile is pinged, and only while signed in.
		if (!isMy() && ChatData.getInstance().isLoggedIn()) {
			profile.ping();
		}
		
		// An empty listener makes the images box consume clicks so taps on it are not handled by
		// views beneath.
		if (null != profileView.findViewById(R.id.images_box)) {
			((RelativeLayout)profileView.findViewById(R.id.images_box)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// swallows clicks on the images box
				}
			});
		}
	}
	
	/**
	 * The adapter is also the item click listener, so taps on a photo are handled by the adapter
	 * itself.
	 */
	protected void createPhotoView(Context context, String profileId) {
		photoAdapter = new ProfilePhotosAdapter(context, profileId);
		photoList =(HorizontalListView) profileView.findViewById(R.id.profile_gallery);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(photoAdapter);
	}
	
	/**
	 * Sets each button's icon, text colour and listener from the profile flags. When signed out,
	 * buttons are left clickable with plain icons; the rate, friend and inbox handlers then send
	 * the user to login. When signed in, each button is enabled or greyed by its own permission
	 * flag.
	 */
	protected void prepareView() {
		
		int activeFont = this.getResources().getColor(R.color.sf_pulluptitle);
		int inactiveFont = this.getResources().getColor(R.color.font_button_not_enabled);
		
		profile = ChatData.getInstance().getProfileById(profId);
		if (profile != null) {
			
			if(null != btnRoom) {
				if(profile.getFollowRoom() != null) {					
					// The room is fetched by the followed-room id twice, once for its icon and
					// once for its name; a missing icon keeps the old image and an empty name
					// keeps the old title.
					Bitmap img = ChatData.getInstance().getRoomById(profile.getFollowRoom()).getIcoBitmap();
					String roomName = ChatData.getInstance().getRoomById(profile.getFollowRoom()).getName();
					ImageView img_room = (ImageView) btnRoom.findViewById(R.id.img_room);	
					if(img != null) {
						img_room.setImageBitmap(img);
					}
					((TextView)btnRoom.findViewById(R.id.btn_title)).setTextColor(activeFont);
					if(roomName != null && !"".equals(roomName)) {
						((TextView)btnRoom.findViewById(R.id.btn_title)).setText(roomName);
					}
					
				} else {
					((ImageView) btnRoom.findViewById(R.id.img_room)).setImageResource(R.drawable.profile_no_in_room);
					((TextView)btnRoom.findViewById(R.id.btn_title)).setText(getResources().getString(R.string.profile_room));
					((TextView)btnRoom.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
				}
			}
			
			// Signed-out branch; the inbox badge is reset to a hidden "0".
			if (!ChatData.getInstance().isLoggedIn()) {
				
				if (btnIM != null) {
					((ImageView) btnIM.findViewById(R.id.img_im)).setImageResource(profile.isIsOnline() ? 
							R.drawable.userlist_im : R.drawable.profile_im_grey);
					((TextView)btnIM.findViewById(R.id.btn_title)).setTextColor(profile.isIsOnline() ? activeFont : inactiveFont);
					btnIM.setOnClickListener(this);
				}
				if (btnMSG != null) {
					// Exceptions from setting the inbox icon are ignored so the listener and badge
					// below are still set.
					try {
						if (!isMy()) {
							((ImageView) btnMSG.findViewById(R.id.img_inbox)).setImageResource(R.drawable.me_inbox);
						}
					} catch(Exception e) {
					}
					btnMSG.setOnClickListener(this);
					cntMSG.setText("0");
					cntMSG.setVisibility(View.INVISIBLE);
				}
				if (btnRate != null) {
					btnRate.setOnClickListener(onClickRate);
					((TextView)profileView.findViewById(R.id.txt_rate)).setVisibility(View.GONE);
				}
				if (friend!=null) {
					((ImageView) friend.findViewById(R.id.img_add_hot)).setImageResource(R.drawable.button_addtohotlist);
					friend.setOnClickListener(onClickFriendListener);
				}
			} else {
				if (btnIM!=null) {
					((ImageView) btnIM.findViewById(R.id.img_im)).setImageResource(profile.isIsOnline() ? 
							R.drawable.userlist_im : R.drawable.profile_im_grey);
					// Online status only picks the first listener and the icon; the next check
					// replaces the listener, so clickability is decided by isCanRequest1To1 and
					// ownership. Example: online but unable to request gives no listener and a
					// grey icon.
					btnIM.setOnClickListener(profile.isIsOnline() ? this : null);
					((TextView)btnIM.findViewById(R.id.btn_title)).setTextColor(activeFont);
					PCAUtils.log("PROFILE", "Profile id=" + profile.getId()+
							" can 1 to 1 ="+profile.isCanRequest1To1());
					if (profile.isCanRequest1To1()) {
						btnIM.setOnClickListener(this);
						PCAUtils.log("PROFILE", "IM onclick = this");
						if (isMy()) {
							btnIM.setOnClickListener(null);
							PCAUtils.log("PROFILE", "IM onclick = null");
							((ImageView) btnIM.findViewById(R.id.img_im)).setImageResource(R.drawable.profile_im_grey);
							((TextView)btnIM.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
						}
					} else {
						btnIM.setOnClickListener(null);
						PCAUtils.log("PROFILE", "IM onclick = null");
						((ImageView) btnIM.findViewById(R.id.img_im)).setImageResource(R.drawable.profile_im_grey);
						((TextView)btnIM.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
					}
				}
				
				if (btnMSG!=null) {
					PCAUtils.log("PROFILE", "Profile id=" + profile.getId() + " can Inbox =" + 
							profile.isCanInbox() + " UNREAD=" + getUnreadMessageCnt());
					((ImageView) btnMSG.findViewById(R.id.img_inbox)).setImageResource(R.drawable.me_inbox);
					((TextView)btnMSG.findViewById(R.id.btn_title)).setTextColor(activeFont);
					btnMSG.setOnClickListener(this);
					// Owners and users allowed to write see an unread badge, hidden when the count
					// is 0; otherwise the button is greyed with no listener.
					if (profile.isCanInbox() || isMy()) {
						if (getUnreadMessageCnt() > 0) {
							cntMSG.setText("" + getUnreadMessageCnt());
							cntMSG.setVisibility(View.VISIBLE);
						} else {
							cntMSG.setText("0");
							cntMSG.setVisibility(View.INVISIBLE);
						}
					} else if (!profile.isCanInbox()) {
						btnMSG.setOnClickListener(null);
						cntMSG.setVisibility(View.INVISIBLE);
						((ImageView) btnMSG.findViewById(R.id.img_inbox)).setImageResource(R.drawable.profile_msg_grey);
						((TextView)btnMSG.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
					}
				}
				
				if (btnRate != null) {
					PCAUtils.log("PROFILE", "Profile rating=" + profile.getRating() +
							" can be voted =" + profile.getCanBeVoted() + " my vote=" + profile.getMyVote());
					// Already voted (my vote above 0) or not votable shows the rating text and
					// disables the button; otherwise the "rate" text shows and the rating picker
					// is attached.
					if (profile.getMyVote() > 0 || !profile.getCanBeVoted()) {
						btnRate.setOnClickListener(null);
						((TextView)profileView.findViewById(R.id.txt_rate)).setVisibility(View.GONE);
						((TextView)profileView.findViewById(R.id.txt_rating)).setVisibility(View.VISIBLE);
					} else {
						if (profile.getCanBeVoted()) {
							btnRate.setOnClickListener(onClickRate);
							((TextView)profileView.findViewById(R.id.txt_rating)).setVisibility(View.GONE);
							((TextView)profileView.findViewById(R.id.txt_rate)).setVisibility(View.VISIBLE);
						}
					}
				}
				
				PCAUtils.log("PROFILE", "Profile id=" + profile.getId() + " is my friend =" + profile.isIsFriend());
				if (friend!=null) {
					PCAUtils.log("PROFILE", "Profile id=" + profile.getId() + " can be friended =" + profile.getCanBeFriended());
					((ImageView) friend.findViewById(R.id.img_add_hot)).setImageResource(profile.isIsFriend() ? 
							R.drawable.button_removefromhotlist : R.drawable.button_addtohotlist);
					((TextView)friend.findViewById(R.id.btn_title)).setText(profile.isIsFriend() ? R.string.profile_remove_hot : R.string.profile_add_hot);
					((TextView)friend.findViewById(R.id.btn_title)).setTextColor(activeFont);
					// A current friend stays clickable even if not befriendable, so removal
					// remains possible; only a non-friend that cannot be befriended is greyed.
					if (profile.getCanBeFriended()) {
						friend.setOnClickListener(onClickFriendListener);
						((TextView)friend.findViewById(R.id.btn_title)).setTextColor(activeFont);
					} else if (profile.isIsFriend()){
						friend.setOnClickListener(onClickFriendListener);
						((TextView)friend.findViewById(R.id.btn_title)).setTextColor(activeFont);
					} else {
						((ImageView) friend.findViewById(R.id.img_add_hot)).setImageResource(R.drawable.profile_add_hotlist_grey);
						((TextView)friend.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
						friend.setOnClickListener(null);
						PCAUtils.log("PROFILE", "Friend onclick = null");
					}
				}
				
				// On one's own profile the raters and guests buttons are active only when the
				// voter or visitor list is non-null and non-empty.
				if (isMy()) {
					if (ChatData.getInstance().getVoterlist() != null && ChatData.getInstance().getVoterlist().size() != 0) {
						setButtonEnabled(btnWhoRateMe, R.drawable.myprofile_raters, onRateMeClickListener);
					} else {
						setButtonDisabled(btnWhoRateMe, R.drawable.myprofile_raters_grey);
					}
					if (ChatData.getInstance().getVisitorlist() != null && ChatData.getInstance().getVisitorlist().size() != 0) {
						setButtonEnabled(btnGuests, R.drawable.myprofile_visitors, onMyGuestsClickListener);
					} else {
						setButtonDisabled(btnGuests, R.drawable.myprofile_visitors_grey);
					}
				}
			}
		}
	}
	
	/**
	 * Swaps icon and title colour and sets the listener; a missing button or child view raises a
	 * NullPointerException that is only logged.
	 */
	private void setButtonEnabled(View btn, int imgRes, OnClickListener onClick) {
		int activeFont = this.getResources().getColor(R.color.sf_pulluptitle);
		try {
			((ImageView) btn.findViewById(R.id.btn_img)).setImageResource(imgRes);
			((TextView)btn.findViewById(R.id.btn_title)).setTextColor(activeFont);
			btn.setOnClickListener(onClick);
		} catch(NullPointerException ex) {
			PCAUtils.log("ButtonEnabled", ex);
		}
	}
	
	/**
	 * Counterpart of setButtonEnabled: grey icon, inactive colour, no listener, and the same
	 * logging of a missing view.
	 */
	private void setButtonDisabled(View btn, int imgRes) {
		int inactiveFont = this.getResources().getColor(R.color.font_button_not_enabled);
		try {
			((ImageView) btn.findViewById(R.id.btn_img)).setImageResource(imgRes);
			((TextView)btn.findViewById(R.id.btn_title)).setTextColor(inactiveFont);
			btn.setOnClickListener(null);
		} catch(NullPointerException ex) {
			PCAUtils.log("ButtonEnabled", ex);
		}
	}
	
	/**
	 * True only when the cached profile exists, its id is not empty and it equals the id of the
	 * signed-in user's profile from ChatData.
	 */
	public boolean isMy() {
		if (profile != null && !"".equals(profile.getId())) {
			return profile.getId().equals(ChatData.getInstance().getMyProfile().getId());
		}
		return false;
	}
	/**
	 * INVISIBLE rather than GONE keeps the space of the hidden rate, chat and friend buttons so
	 * the layout does not shift on one's own profile.
	 */
	private void prepareViewForMyProfileIfNeed(View profileView) {
		if (btnRate!=null) {
			btnRate.setVisibility(isMy() ? View.INVISIBLE : View.VISIBLE);
		}
		if (btnIM!=null) {
			btnIM.setVisibility(isMy() ? View.INVISIBLE : View.VISIBLE);
		}
		if (friend!=null) {
			friend.setVisibility(!isMy() ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * The photo refresh is posted first and runs later; the rest runs now. Age below 1 leaves the
	 * age line blank, and a null sex is treated as empty so it gets the no-gender icon.
	 * TabNavigator.updateRootView runs last, after the buttons are prepared.
	 */
	private void update() {
		updatePhoto();
		profile = ChatData.getInstance().getProfileById(profId);
		if (profile!=null) {
			PCAUtils.log("PROFILE", "FOLLOW ROOM=" + profile.getFollowRoom());
			// The flag is set only for a non-empty country code.
			if (!"".equals(profile.getCountry())) {
				flag.setImageDrawable(ChatData.getInstance().getCountries().getFlag(profile.getCountry()));
				flag.postInvalidate();
			}
			int age = profile.getAge();
			String sex = profile.getSex();
			if (sex == null) {
				sex = "";
			}
			if (sex.equals("male")) {
				gender.setImageResource(R.drawable.men);
			} else if (sex.equals("female")) {
				gender.setImageResource(R.drawable.women);
			} else {
				gender.setImageResource(R.drawable.nogender);
			}
			profile.getCity();			
			TextView asl = (TextView) profileView.findViewById(R.id.prof_asl);
			if (age < 1) {
				asl.setText("");
			} else {
				asl.setText(getResources().getString(R.string.prof_age, age));
			}			
			// The online indicator is only changed for other users' profiles.
			if (!isMy()) {
				onlineStatus.setImageResource(profile.isIsOnline() ? R.drawable.on : R.drawable.off);
			}
			((TextView)profileView.findViewById(R.id.about)).setText(profile.getMotto());
			showRating(profile.getRating());			
			prepareView();
			TabNavigator.updateRootView();
		}
	}
	
	/**
	 * Runs through GUIFactory.postAction and re-reads the profile inside the runnable. Picture
	 * choice: fresh picture, else the last one shown, else a progress indicator.
	 */
	private void updatePhoto() {
		GUIFactory.postAction(getContext(), new Runnable() {
			
			@Override
			public void run() {
				profile = ChatData.getInstance().getProfileById(profId);
				if (profile!=null) {
					Bitmap image = profile.getUpicImage(1);
					ImageView iv = (ImageView) profileView.findViewById(R.id.img_upic);
					if (image!=null) {
						GUIFactory.fillImageWithBitmap(iv, image);
						lastImage = image;
					} else if (lastImage!=null) {
						GUIFactory.fillImageWithBitmap(iv, lastImage);
					} else {
						GUIFactory.showProgress(iv);
					}
					
					View ru = profileView.findViewById(R.id.rot_upic);
					if (null != ru) {
						ru.invalidate();
					}
				}
			}
		});
	}

	/**
	 * Draws five stars from a rating where each star is worth 2. The cast binds before the
	 * division: 7.3 gives (int)7.3/2 = 3 full stars, delta 1.3 puts a half star on star_4; 7.8
	 * gives delta 1.8 and a full star_4; 10 gives 5 stars and delta 0.
	 */
	public void showRating(double rating) {
		int cnt = 5;
		for (int i=1; i<=cnt; i++) {
			((ImageView)profileView.findViewWithTag("star_" + i)).setImageResource(R.drawable.star_off);
		}
		cnt = (int)rating/2;
		for (int i=1; i<=cnt; i++) {
			((ImageView)profileView.findViewWithTag("star_" + i)).setImageResource(R.drawable.star_on);
		}
		double delta = rating - cnt*2;
		if (delta>=0.5 && delta<=1.5) {
			((ImageView)profileView.findViewWithTag("star_" + (cnt+1))).setImageResource(R.drawable.halfstar);
		} else if (delta>1.5) {
			((ImageView)profileView.findViewWithTag("star_" + (cnt+1))).setImageResource(R.drawable.star_on);
		}
		TextView txt = (TextView)profileView.findViewById(R.id.txt_rating);
		
		if (null != txt) {
			// Text is written only when signed in and either the user already voted on a votable
			// profile or the profile cannot be voted on, matching the branch in prepareView that
			// shows txt_rating.
			if (ChatData.getInstance().isLoggedIn() && ((this.profile.getMyVote() > 0) && (this.profile.getCanBeVoted()) || (!this.profile.getCanBeVoted()))) {
				CharSequence[] items = this.getResources().getTextArray(R.array.ratings);
				// Index is rating minus 1 cast to int, the inverse of onClickRate sending item+1;
				// example: rating 7.9 reads items[6]. The first four characters of the entry are
				// dropped. A rating below 1 shows "NOT RATED YET".
				int item = (int) this.profile.getRating()-1;
				if (item >= 0) {
					txt.setText(((String)items[item]).substring(4));
				} else {
					String notRatedYet = "NOT RATED YET";
					txt.setText(notRatedYet);
				}
			}
		}
	}

	/**
	 * Dispatches mediator messages; profile-loaded messages are ignored unless their object equals
	 * this view's id, and relation, vote and rejected-request results all repaint through update.
	 */
	@Override
	public void handleMessage(Message msg) {

		if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			if (msg.obj != null && msg.obj.equals(profId)) {
				update();
			}
		} else if (msg.what == MainScreenMediator.MY_PROFILE_LOADED) {
			if (msg.obj != null && msg.obj.equals(profId)) {
				update();
			}
		} else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			// A loaded picture refreshes both the strip and the main picture.
			photoAdapter.notifyDataSetChanged();
			updatePhoto();
		} else if (msg.what == MainScreenMediator.GALLERY_LOADED) {
			photoAdapter.notifyDataSetChanged();
			invalidateMediaList();
		}  else if (msg.what == MainScreenMediator.MY_GALLERY_LOADED) {
			// Gallery loads for the signed-in user's own account only touch this view when it
			// shows that account.
			if (ChatData.getInstance().getAccId().equals(profId)) {
				photoAdapter.notifyDataSetChanged();
				invalidateMediaList();
			}
		} else if (msg.what == MainScreenMediator.ADD_TO_BLACKLIST_STATUS) {
			update();
		} else if (msg.what == MainScreenMediator.ADD_TO_FRIENDLIST_STATUS) {
			update();
		} else if (msg.what == MainScreenMediator.REMOVE_FROM_BLACKLIST_STATUS) {
			update();
		} else if (msg.what == MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS) {
			update();
		} else if (msg.what == MainScreenMediator.VOTE_STATUS) {
			update();
		} else if (msg.what == MainScreenMediator.ENTER_ROOM_STATUS) {
			SceneFinderView.enterRoom(this.getContext(), msg);
		} else if (msg.what == MainScreenMediator.CHANGE_MY_PROFILE_STATUS) {
			// A non-zero arg1 is an error code; codes 7, 8 and 9 get specific messages and any
			// other non-zero code the generic one. The toast helper is used because this may run
			// off the UI thread.
			if (msg.arg1 != 0) {
				int errorMessage = R.string.unknown_error;
				switch(msg.arg1) {
				case 7:
					errorMessage = R.string.unknown_media;
					break;
				case 8:
					errorMessage = R.string.media_is_not_accepted_yet;
					break;
				case 9:
					errorMessage = R.string.can_not_set_user_picture_with_rating_greater_than_allowed_for_your_sim;
					break;
				}
				PCDialogs.toastFromNonInterfaceThread(MainActivity.getInstance().getBaseContext(),errorMessage);
			}
        } else if (msg.what == MainScreenMediator.ACCS_THAT_REJECTED_MY_REQUEST_LOADED) {
        	update();
        }
	}
	
	@Override
	public void onDrawerOpened() {
	}

	@Override
	public void onDrawerClosed() {
	}
	
	/**
	 * Shared handler for the photo grid, chat, inbox and abuse buttons; abuse is matched by
	 * reference, the rest by view id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_grid_show) {
			openGallery();
		} else if (v.getId() == R.id.btn_chat) {
			NavigationController.askForChat(this, getContext(), profId);
		} else if (v == abuse) {
			NavigationController.openAbuse(getContext(), profId);
		} else if (v.getId() == R.id.btn_inbox){
			openMessages();
		}
	}
	
	private final OnClickListener editButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			edit();
		}
	};
	
	private final OnClickListener blockUserListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addToBlacklist();
		}
	};
	
	/**
	 * On one's own profile sums new messages over all threads, e.g. threads with 2, 0 and 3 new
	 * give 5; for another user returns the new count of the first thread from that id, or 0 if
	 * none.
	 */
	private int getUnreadMessageCnt() {
		String userId = profile.getId();
		
		int count = 0;
		
		MyIMail[] threads = ChatData.getInstance().getThreadList();
		if (isMy()) {
			for (MyIMail thread : threads) {
				count += thread.getNewInThread();
			}
		} else {
			for (MyIMail thread : threads) {
				if (thread.getFrom().equals(userId)) {
					count = thread.getNewInThread();
					break;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Signed out leads to login; otherwise the owner gets the inbox list and others a message
	 * thread with this user.
	 */
	private void openMessages() {
		if (ChatData.getInstance().isLoggedIn()) {
			if (isMy()) {
				NavigationController.openInboxListView(getContext());
			} else {
				MessageThreadView mtv = new MessageThreadView(getContext(), profId);
				TabNavigator.openView(mtv);
			}			
		} else {
			NavigationController.openLoginView(getContext());
		}
	}
	
	public void addPhoto() {
		DialogAddPhotoView media = new DialogAddPhotoView(getContext());
		media.show();
	}
	
	/**
	 * For another user's profile the gallery hides its "go to profile" link, since that profile is
	 * already open.
	 */
	private void openGallery() {
		PCAUtils.log("PROFILE", "GRID CLICKED");
		MediaGridView media = new MediaGridView(getContext(), profile);
		if (!isMy()) {
			media.setShowGoProfile(false);
		}
		TabNavigator.openView(media);
	}
	
	private View.OnClickListener onClickGrid = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isMy()) {
				addPhoto();
			} else {
				openGallery();
			}
		}
	};
	
	private View.OnClickListener onClickUpic = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isMy()) {
				openGallery();
			}
		}
	};
	
	
	/**
	 * Shows a wait dialog tied to the matching status message, then sends the request; when that
	 * status arrives, handleMessage calls update to repaint the friend button.
	 */
	public View.OnClickListener onClickFriendListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (ChatData.getInstance().isLoggedIn()) {
				if (!profile.isIsFriend()) {
					String text = getResources().getString(R.string.wait_add_friend);
					PCDialogs.wait(text, MainScreenMediator.ADD_TO_FRIENDLIST_STATUS);
					Relations.addToFriendList(profile.getId());
				} else {
					String text = getResources().getString(R.string.wait_remove_friend);
					PCDialogs.wait(text, MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS);
					Relations.removeFromFriendList(profile.getId());
				}
			} else {
				NavigationController.openLoginView(getContext());
			}
		}
	};
	
	/**
	 * Signed in shows a single-choice list of ratings; picking entry n sends rating n+1 and closes
	 * the dialog. The VOTE_STATUS reply later triggers update.
	 */
	private View.OnClickListener onClickRate = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (ChatData.getInstance().isLoggedIn()) {
				CharSequence[] items = getResources().getTextArray(R.array.ratings);
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("Pick a rating");
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        RequestMaker.getInstance().setRating(profId, item+1);
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				NavigationController.openLoginView(getContext());
			}
		}
	};
	
	/**
	 * Reloads the profile so the current followed room is used; a missing profile or room raises a
	 * NullPointerException that is silently ignored.
	 */
	private View.OnClickListener onClickFollow = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				profile = ChatData.getInstance().getProfileById(profile.getId());
				PCAUtils.log("PROFILE", "FOLLOW ROOM=" + profile.getFollowRoom());
				if (profile.getFollowRoom()!=null) {
					NavigationController.enterRoom(getContext(), profile.getFollowRoom());
					
				}
			} catch (NullPointerException ex) {}
		}
	};

	@Override
	public void notifyHide() {		
	}

	/**
	 * Returning to this view recounts the photos and repaints the profile, since data may have
	 * changed while it was hidden.
	 */
	@Override
	public void notifyRestored() {
		invalidateMediaList();
		update();
	}

	public void edit() {
		if (isMy()) {
			View pe = new ProfileEditor(getContext());
			TabNavigator.openView(pe);
		} else {
			PCDialogs.toast(getContext(), getResources().getString(R.string.cant_edit_profile));
		}
	}

	/**
	 * Records this profile id as the active profile in ChatData when active, and clears it
	 * otherwise.
	 */
	public void notifyCurrentProfile(boolean active) {
		ChatData.getInstance().setCurrentActiveProfile(active ? profId : null);
	}

	/**
	 * Own profile shows the edit button; another user shows the block button unless already
	 * blacklisted, in which case no button. getRightButtonClickListener follows the same three
	 * cases.
	 */
	@Override
	public Drawable getRightButtonDrawable() {
		return isMy() 
				? getResources().getDrawable(R.drawable.edit_profile) 
				: (
						profile.isIsBlacklisted()
						? null
						: getResources().getDrawable(R.drawable.block_user)
						);
	}

	@Override
	public OnClickListener getRightButtonClickListener() {
		return isMy() ? editButtonListener : (profile.isIsBlacklisted() ? null : blockUserListener);
	}	
	
	@Override
	public View[] getRightCustomContent() {
		return isMy() 
				? null 
				: rightHeaderContent;
	}
	
	@Override
	public OnClickListener getLeftButtonClickListener() {
		return null;
	}

	@Override
	public Drawable getLeftButtonDrawable() {
		return null;
	}
	
	public void addToBlacklist() {
		DialogAskAddToBlacklistPhoto dialog = new DialogAskAddToBlacklistPhoto(getContext(), profile);
		dialog.show();
	}

	@Override
	public View[] getLeftCustomContent() {
		return null;
	}

	@Override
	public int getTopRipVisibility() {
		return 0; //show
	}

	@Override
	public OnLongClickListener getLeftButtonLongClickListener() {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * onLayout runs on every layout pass; the null check means the help overlay is created and
	 * shown once per view, only for other users' profiles and only while that help is not marked
	 * used.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!isMy() && !ChatData.isHelpUsed("" + R.array.profile_help_msg)) {
			PCAUtils.log("PROFILEVIEW", "PREPARE HELP VIEW");
			if (helpView==null) {
				helpView = new HelpView(getContext(), R.array.profile_help_msg);
				helpView.show();
			}
		}
	}
}
