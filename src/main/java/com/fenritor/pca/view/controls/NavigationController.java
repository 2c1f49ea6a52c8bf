/*
 * Routes UI actions either to a new screen pushed through TabNavigator or to a PureMVC
 * notification sent through ApplicationFacade. Server-bound actions first open a PCDialogs wait
 * dialog keyed to a MainScreenMediator status constant. They then send a named notification whose
 * body, often an Object array in a fixed order, must match what the receiving side unpacks. Most
 * screen openers check ChatData's login state and fall back to the login view. Room and dialog
 * entry also update ChatData's active-room state before notifying. Every member is static, and the
 * ChatData singleton is the only shared state.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyRoom;
import com.fenritor.pca.datamodel.chat.Relations;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.mediator.CreditsMediator;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;
import com.fenritor.pca.view.AbuseView;
import com.fenritor.pca.view.BlackListView;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.CreateRoomView;
import com.fenritor.pca.view.DialogAddPhotoView;
import com.fenritor.pca.view.ForgottenPasswordView;
import com.fenritor.pca.view.FriendListView;
import com.fenritor.pca.view.FriendsOfUserView;
import com.fenritor.pca.view.GuestsListView;
import com.fenritor.pca.view.HelpContentView;
import com.fenritor.pca.view.HelpItemView;
import com.fenritor.pca.view.HelpView;
import com.fenritor.pca.view.LoginView;
import com.fenritor.pca.view.MediaGridView;
import com.fenritor.pca.view.MediaView;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.MessageThreadsListView;
import com.fenritor.pca.view.OptionsView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.RatedMeListView;
import com.fenritor.pca.view.RoomChattersView;
import com.fenritor.pca.view.SearchView;
import com.fenritor.pca.view.SignupView;
import com.fenritor.pca.view.TopChattersView;
import com.fenritor.pca.view.UpdateAccountView;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.OutgoingDialogNotification;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.observer.Notification;

public class NavigationController {
	/**
	 * The body is [accId, vote], with vote autoboxed to an Integer, so the receiver must read the
	 * elements in that order.
	 */
	public static void vote(String accId, int vote) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.VOTE_STATUS);
		ApplicationFacade.getInst().sendNotification( "vote",
			new Object[] { accId, vote }, null);
	}
	
	/**
	 * The body order is mail, pass, nick, gender, birthday, with birthday autoboxed to a Long.
	 */
	public static void register( String mail, String pass, String nick, String gender, long birthday) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.REGISTER_STATUS);
		ApplicationFacade.getInst().sendNotification( "register", new Object[] { mail, pass, nick, 
				gender, birthday}, null);
	}
	
	public static void login( String mail, String pass) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.LOGIN_STATUS);
		ApplicationFacade.getInst().sendNotification( "login", new Object[] { mail, pass}, null);
	}
	
	public static void openUpdateAccountView(Context context) {
		UpdateAccountView v = new UpdateAccountView(context);
		TabNavigator.openView(v);
	}
	
	public static void openSignupView(Context context) {
		SignupView sv = new SignupView(context);
		TabNavigator.openView(sv);
		
	}
	
	public static void openForgottenPasswordView(Context context) {
		ForgottenPasswordView fpv = new ForgottenPasswordView(context);
		TabNavigator.openView(fpv);
	}
	
	public static void openLoginView(Context context) {
		LoginView lv = new LoginView(context);
		TabNavigator.openView(lv);
	}
	
	/**
	 * Picks one of three paths from the room status. Status 3 opens the chat directly only while
	 * ChatData also lists the room as active. Status 2 asks the server to load the room. Anything
	 * else, including status 3 with an inactive room, goes through enterRoom with the room's own
	 * id.
	 */
	public static void enterMyRoom(Context context) {
		MyRoom room = ChatData.getInstance().getMyRoom();
		// if my room is loaded
		if (room.getStatus() == 3 &&
			ChatData.getInstance().isActiveRoom(room.getRoomId())) {
			ChatView cv = new ChatView(context, false, room.getRoomId());
			TabNavigator.openView(cv);
		} 
		else if (room.getStatus() == 2) {
			 // if my room is not loaded
			PCDialogs.wait(R.string.wait_enter_room, MainScreenMediator.MY_ROOM_MESSAGES_LOADED);
			// Passes 0L with the flag true instead of the room id, so ChatData treats this as
			// entering my own room.
			ChatData.getInstance().processEnterRoom(0L, true);
			ApplicationFacade.getInst().sendNotification( "enterMyRoom", null, null);
		} 
		else {
			enterRoom( context, room.getRoomId());			
		}
	}
	
	/**
	 * When logged in, an inactive room is marked as entering and requested from the server with a
	 * Long body, while an already active room opens at once.
	 */
	public static void enterRoom(Context context, long roomId) {
		if ( ChatData.getInstance().isLoggedIn()) {
			if (!ChatData.getInstance().isActiveRoom( roomId) ) {
				PCDialogs.wait(R.string.wait_enter_room, MainScreenMediator.ENTER_ROOM_STATUS);
				ChatData.getInstance().processEnterRoom( roomId, false);
				ApplicationFacade.getInst().sendNotification( "enterRoom", new Long( roomId), null);
			}
			else {
				ChatView cv = new ChatView(context, false, roomId);
				TabNavigator.openView(cv);
			}
		}
		else {
			// When logged out, the room is recorded locally as last visited and active.
			// "myRoomsActiveRoomsLoaded" is then broadcast with type "0", and the chat opens
			// without any server round trip.
			ChatData.getInstance().setLastVisitedRoom(roomId);
			ChatData.getInstance().addRoomToActiveRooms(roomId);
			ApplicationFacade.getInst().sendNotification( "myRoomsActiveRoomsLoaded", null, "0");			
			ChatView cv = new ChatView(context, false, roomId);
			TabNavigator.openView(cv);
		}
	}

	public static void enterDialog(Context context, long dialogId) {
		// The same ChatView constructor serves rooms, which pass false, and dialogs, which pass
		// true here.
		ChatView cv = new ChatView(context, true, dialogId);
		TabNavigator.openView(cv);
	}
	
	public static void openChattersView(Context context, long roomId) {
		RoomChattersView cv = new RoomChattersView(context, roomId);
		TabNavigator.openView(cv);
	}	

	/**
	 * Like the other gated openers in this class, this opens openLoginView instead of the
	 * requested screen when ChatData reports no login.
	 */
	public static void createRoom(Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			CreateRoomView crv = new CreateRoomView(context);
			TabNavigator.openView(crv);
		}
		else
			openLoginView(context);
	}
	
	public static void openFriendListView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){

			FriendListView flv = new FriendListView( context);
			TabNavigator.openView( flv);
		}
		else
			openLoginView(context);
	}

	public static void openInboxListView(Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			MessageThreadsListView mtlv = new MessageThreadsListView( context);
			TabNavigator.openView(mtlv);
		}
		else
			openLoginView(context);
	}	
	
	public static void openMyProfileView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			ProfileView v = new ProfileView( context, ChatData.getInstance().getAccId());
			TabNavigator.openView( v);
		}
		else
			openLoginView(context);
	}

	public static void openBlackListView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			BlackListView blv = new BlackListView( context);
			TabNavigator.openView( blv);
		}
		else
			openLoginView(context);
	}
	
	public static void openRatedMeListView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			RatedMeListView blv = new RatedMeListView( context);
			// Shown through CreditsMediator under the key "view_who_rated_me" rather than pushed
			// through TabNavigator, so whether and how it appears is decided there.
			CreditsMediator.getInstance().showView(blv, "view_who_rated_me");
		}
		else
			openLoginView(context);		
	}

	public static void openMyGuestsListView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			GuestsListView blv = new GuestsListView( context);
			CreditsMediator.getInstance().showView(blv, "view_who_viewed_my_profile");
		}
		else
			openLoginView(context);
	}

	public static void openOptionsView( Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			OptionsView ov = new OptionsView( context);
			TabNavigator.openView( ov);		
		}
		else
			openLoginView(context);
	}
	
	public static void openFriendsOfUserView(Context context, String accId) {
		if (ChatData.getInstance().isLoggedIn()){
			FriendsOfUserView ofv = new FriendsOfUserView( context, accId);
			TabNavigator.openView( ofv);
		} 
		else
			openLoginView(context);
	}

	/**
	 * The room type decides the notification name and wait status. A null lookup fails the
	 * instanceof test, so an unknown id is treated as a plain room. When logged out, the method
	 * only navigates back and sends nothing.
	 */
	public static void leaveRoom(long roomId, boolean inRoom) {
		if (ChatData.getInstance().isLoggedIn()) {
			// determines dialog-room
			Room r = ChatData.getInstance().getRoomById(roomId);
			INotification n;
			if (r instanceof MyDialog) {
				n = new Notification("leaveDialog", new Long( roomId), null);
				PCDialogs.wait( R.string.wait_leave_room, MainScreenMediator.LEAVE_DIALOG_STATUS);
			} 
			else {
				n = new Notification( "leaveRoom", new Long( roomId), null);
				PCDialogs.wait( R.string.wait_leave_room, MainScreenMediator.LEAVE_ROOM_STATUS);
			}
			// Inside the room, the notification is handed to TabNavigator.back together with the
			// navigation. Elsewhere it is dispatched directly to observers.
			if (inRoom)
				TabNavigator.back(n);
			else {
				ApplicationFacade.getInst().notifyObservers(n);
			}
		}
		else
			TabNavigator.back(true);
	}

	public static void leaveDialog(long dialogId, boolean inDialog,
			boolean home) {
		// Defaults leaveDialogIfNeed to true.
		leaveDialog(dialogId, inDialog, home, true);
	}

	public static void leaveDialog(long dialogId, boolean inDialog,
			boolean home, boolean leaveDialogIfNeed) {
		// The wait dialog is shown on every path, even when only the home navigation carries the
		// notification.
		PCDialogs.wait( R.string.wait_leave_dialog, MainScreenMediator.LEAVE_DIALOG_STATUS);
		INotification n = new Notification( "leaveDialog",
				new Long(dialogId), null);
		// inDialog alone is not enough: if the current view is not a ChatView, control falls to
		// the second branch. There, home still goes through backToHome, and otherwise the
		// notification is dispatched directly.
		if (inDialog && TabNavigator.currentView() instanceof ChatView) {
			if (home)
				TabNavigator.backToHome(n);
			else
				TabNavigator.back(n, leaveDialogIfNeed);
		}
		else {
			if (home)
				TabNavigator.backToHome(n);
			else
				ApplicationFacade.getInst().notifyObservers(n);
		}
	}

	/**
	 * Reuses the "leaveDialog" notification and LEAVE_DIALOG_STATUS; only the wait text differs
	 * from leaveDialog.
	 */
	public static void cancelRequest(long roomId) {
		PCDialogs.wait(R.string.wait_cancel_request,
				MainScreenMediator.LEAVE_DIALOG_STATUS);
		ApplicationFacade.getInst().sendNotification(
				"leaveDialog", new Long(roomId), null);
	}

	public static void sendMessageToDialog(String message, long dialogId) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.PLAIN_DIALOG_MESSAGE_STATUS);
		// Body is [message, Long id]. sendPrivateMessageToRoom appends accId as a third element.
		ApplicationFacade.getInst().sendNotification( "plainDialogMessage", 
				new Object[] { message, new Long( dialogId)}, null);
	}

	public static void sendMessageToRoom( String message, long roomId) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.PLAIN_PUBLIC_MESSAGE_STATUS);
		ApplicationFacade.getInst().sendNotification( "plainPublicMessage", 
				new Object[] { message, new Long( roomId)}, null);
	}

	public static void sendPrivateMessageToRoom(String message, long roomId, String accId) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.PLAIN_PRIVATE_MESSAGE_STATUS);
		ApplicationFacade.getInst().sendNotification( "plainPrivateMessage", 
				new Object[] { message, new Long( roomId), accId}, null);
	}
	
	public static void sendEmail(String text, String accId) {
		PCDialogs.wait( R.string.loading, MainScreenMediator.IMAIL_MESSAGE_STATUS);
		ApplicationFacade.getInst().sendNotification( "sendImail", 
				new Object[] { text, accId}, null);
	}
	
	/**
	 * No notification is sent here. Relations does the work after the wait dialog opens, and the
	 * same holds for the three relation methods below.
	 */
	public static void addFriend( String accId) {
		PCDialogs.wait( R.string.wait_add_friend, MainScreenMediator.ADD_TO_FRIENDLIST_STATUS);
		Relations.addToFriendList(accId);
	}
	
	public static void addBlacklisted( String accId) {
		PCDialogs.wait( R.string.wait_add_black, MainScreenMediator.ADD_TO_BLACKLIST_STATUS);
		Relations.addToBlackList(accId);
	}
	
	public static void removeFriend( String accId) {
		PCDialogs.wait( R.string.wait_remove_friend, MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS);
		Relations.removeFromFriendList(accId);
	}
	
	public static void removeBlacklisted( String accId) {
		PCDialogs.wait( R.string.wait_remove_black, MainScreenMediator.REMOVE_FROM_BLACKLIST_STATUS);
		Relations.removeFromBlackList(accId);
	}

	/**
	 * A null or empty accId returns silently. There is no login check, unlike openMyProfileView.
	 */
	public static void openProfile(Context context, String accId) {
		if(accId == null || "".equals(accId))
			return;
		ProfileView pv = new ProfileView(context, accId);
		TabNavigator.openView(pv);		
	}

	/**
	 * The context comes from the parent view. currentImage must be non-null because its owner is
	 * read to look up the profile.
	 */
	public static void openFullScreenImage( View parent, Media[] gallery, Media currentImage) {
		Context context = parent.getContext();
		if ( ChatData.getInstance().isLoggedIn()){
	        MediaView myMedia = new MediaView( context, gallery, currentImage);
	        myMedia.setProfile( ChatData.getInstance().getProfileById( currentImage.getOwner()));
			// Opened from a profile screen, the viewer hides the right image control and switches
			// to the user-pictures type.
			if (TabNavigator.currentView() instanceof ProfileView) {
				myMedia.setShowImgRight(false);
				myMedia.setType(MediaView.USER_PICTURES);
			}
	        TabNavigator.openView( myMedia);
		}
		else
			openLoginView(context);
	}

	public static void openMyMedia( Context context) {
		if ( ChatData.getInstance().isLoggedIn()){
	        MediaGridView myMedia = new MediaGridView( context, ChatData.getInstance().getMyProfile());
	        TabNavigator.openView( myMedia);
		}
		else
			openLoginView(context);
	}
	
	/**
	 * Not login-gated. The profile is looked up by id, and current selects the starting picture.
	 */
	public static void openProfileMedia( View parent, String profileId, int current) {
		Context context = parent.getContext();
        MediaView myMedia = new MediaView( context, ChatData.getInstance().getProfileById( profileId), current);
		myMedia.setType( MediaView.USER_PICTURES);
        TabNavigator.openView( myMedia);
	}
	
	public static void setUpic( String imgId) {
		PCDialogs.wait( R.string.wait_set_upic, MainScreenMediator.CHANGE_MY_PROFILE_STATUS);
		ApplicationFacade.getInst().sendNotification( "changeMyProfileUpic", imgId, null);
	}
	
	public static void deleteUpic( String imgId) {
		PCDialogs.wait( R.string.wait_del_upic, MainScreenMediator.REMOVE_PICTURE_STATUS);
		ApplicationFacade.getInst().sendNotification( "removePicture", imgId, null);
	}

	public static void markThreadAsRead( String accId) {
		ApplicationFacade.getInst().sendNotification( "setMessagesRead", accId, null);
	}
	
	public static void deleteMailThread( String accId, boolean inThread) {
		PCDialogs.wait( R.string.wait_delete_thread, MainScreenMediator.REMOVE_THREAD_STATUS);
		// When the thread is open, the method navigates back before the removal notification is
		// sent.
		if ( inThread)
			TabNavigator.back(true);
		ApplicationFacade.getInst().sendNotification( "removeThread", accId, null);
	}
	
	public static void openMailThread(Context context, String accId) {
		if ( ChatData.getInstance().isLoggedIn()){
			MessageThreadView mtv = new MessageThreadView(context, accId);
			TabNavigator.openView(mtv);
		}
		else
			openLoginView( context);
	}

	public static void openSearch(Context context) {
		{
			SearchView sv = new SearchView(context);
			TabNavigator.openView(sv);
		}		
	}

	public static void openTopChatters(Context context) {
		TopChattersView tcv = new TopChattersView( context);
		TabNavigator.openView(tcv);
	}

	public static void abuseUser(String nick, String accId, String from, String category, String comment) {
		PCDialogs.wait( R.string.wait_abuse, MainScreenMediator.FEEDBACK_STATUS);
		// The five values are formatted into one string through the pca_abuse_data resource. The
		// view then goes back at once, without waiting for the feedback result.
		String data = ResourceManager.getString(R.string.pca_abuse_data, nick, accId, from, category, comment);
		ApplicationFacade.getInst().sendNotification("feedback", data, null);
		TabNavigator.back(true);
	}

	public static void openAbuse( Context context, String profId) {
		View av = new AbuseView( context, profId);
		TabNavigator.openView(av);
	}
	
	public static void askForChat(View view, Context context, String profId) {
		if ( ChatData.getInstance().isLoggedIn()) {
			OutgoingDialogNotification dialog = new OutgoingDialogNotification( context, profId);
			// The chat request is shown through CreditsMediator under "accept_dialog_request"
			// rather than opened as a screen.
			CreditsMediator.getInstance().showView(dialog, "accept_dialog_request");
		}
		else
			openLoginView( context);
	}
	
	public static void askUploadPhoto(Context context) {
		if (ChatData.getInstance().isLoggedIn()){
			DialogAddPhotoView dialog = new DialogAddPhotoView( context);
			// Shown as its own dialog instead of going through TabNavigator.
			dialog.show();
		}
		else
			openLoginView(context);
	}	

	/**
	 * helpId must name a string-array resource, otherwise Resources throws. A buttonId of zero or
	 * less selects the default R.id.img_help. If no button is found, nothing is wired.
	 */
	public static void initHelpContextButton( View view, int buttonId, int helpId) {
		final String[] arrHelp = view.getResources().getStringArray(helpId);

		View btnHelp;
		if ( buttonId <= 0)
			btnHelp = view.findViewById( R.id.img_help);
		else
			btnHelp = view.findViewById( buttonId);
		
		if ( btnHelp != null) {
			PCAUtils.log("HELP", "arra help length=" + arrHelp.length);
			// An empty array means there is no page-specific help, so a click opens the general
			// help screen.
			if (arrHelp.length == 0) {
				PCAUtils.log("HELP", "set contexthelp");
				btnHelp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View av = new HelpContentView(v.getContext());
						TabNavigator.openView(av);
					}
				});
			} else {
				// The listener reads the id back from the clicked view's tag and parses it with
				// Integer.parseInt. For example, a helpId of 42 is stored as "42", so the tag must
				// stay a plain decimal string.
				btnHelp.setTag("" + helpId);
				PCAUtils.log("HELP", "set contexthelp" + helpId);
				btnHelp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PCAUtils.log("HELP", "set help view" + v.toString());
						HelpView helpView = new HelpView(v.getContext(),
								Integer.parseInt(v.getTag().toString()));
						helpView.show();
					}
				});
			}
		}
	}
	
	public static void openHelpContextView( Context context) {
		View av = new HelpContentView(context);
		TabNavigator.openView(av);
	}
	
	public static void openHelpItemView( Context context, int layoutId) {
		View av = new HelpItemView(context, layoutId);
		TabNavigator.openView(av);
	}
}
