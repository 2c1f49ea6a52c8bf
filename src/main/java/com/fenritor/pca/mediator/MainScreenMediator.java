/*
 * Bridges PureMVC notifications to an Android Handler so that screen code reacts to them through
 * one message queue. MainScreenMediator subscribes to a fixed list of notification names.
 * handleNotification turns each name into an int event id with getEventId, packs the body and a
 * numeric type into a Message, and posts it to the shared static handler. MSMHandler then forwards
 * every message to MainActivity and PCDialogs.stopWaiting. It also runs a one-shot
 * terms-of-service step that sends "termsOfServiceAccepted", which comes back through this same
 * path. Adding an event takes three matching edits here: a constant, an entry in
 * listNotificationInterests and a branch in getEventId.
 */
package com.fenritor.pca.mediator;

import android.os.Handler;
import android.os.Message;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

/**
 * Registered under MAIN_SCREEN_MEDIATOR_NAME with no view component; all of its state is static,
 * so every instance posts to the same handler.
 */
public class MainScreenMediator extends Mediator {

    /**
     * Each event id below comes from a separate ViewUtils.ITERATOR() call, made in declaration
     * order during class initialization. Code should compare msg.what against these fields, never
     * against literal numbers. handleMessage and MainActivity can only tell two events apart if
     * ITERATOR gives them different values.
     */
    public static final int ROOM_INFO_LOADED = ViewUtils.ITERATOR();
    public static final int ROOMLIST_LOADED = ViewUtils.ITERATOR();
    public static final int MY_ROOMS_ACTIVE_ROOMS_LOADED = ViewUtils.ITERATOR();
    public static final int ACTIVE_DIALOGS_LOADED = ViewUtils.ITERATOR();
    public static final int MY_ROOM_MESSAGES_LOADED = ViewUtils.ITERATOR();
    public static final int PLAIN_PUBLIC_MESSAGE_STATUS = ViewUtils.ITERATOR();
    public static final int PLAIN_PRIVATE_MESSAGE_STATUS = ViewUtils.ITERATOR();
    public static final int PROFILE_LOADED = ViewUtils.ITERATOR();
    public static final int ENTER_ROOM_STATUS = ViewUtils.ITERATOR();
    public static final int SHOW_TERMS_OF_SERVICE = ViewUtils.ITERATOR();
    public static final int SHOW_RATE_DIALOG = ViewUtils.ITERATOR();
    public static final int TERMS_OF_SERVICE_ACCEPTED = ViewUtils.ITERATOR();
    public static final int LETS_START = ViewUtils.ITERATOR();
    public static final int STARTUP = ViewUtils.ITERATOR();
    public static final int MY_PROFILE_LOADED = ViewUtils.ITERATOR();
    public static final int MYLOCATIONS_LOADED = ViewUtils.ITERATOR();
    public static final int PLAIN_DIALOG_MESSAGE_STATUS = ViewUtils.ITERATOR();
    public static final int IMAIL_MESSAGE_STATUS = ViewUtils.ITERATOR();
    public static final int TOP_IMEDIA_LOADED = ViewUtils.ITERATOR();
    public static final int TOP_IPROFILE_LOADED = ViewUtils.ITERATOR();
    public static final int GALLERY_LOADED = ViewUtils.ITERATOR();
    public static final int MY_GALLERY_LOADED = ViewUtils.ITERATOR();
    public static final int MY_FRIENDS_LIST_LOADED = ViewUtils.ITERATOR();
    public static final int MY_DIALOG_MESSAGES_LOADED = ViewUtils.ITERATOR();
    public static final int IMAILS_LOADED = ViewUtils.ITERATOR();
    public static final int PICTURE_LOADED = ViewUtils.ITERATOR();
    public static final int DIALOG_REQUEST_IN_LOADED = ViewUtils.ITERATOR();
    public static final int DIALOG_REQUEST_OUT_LOADED = ViewUtils.ITERATOR();
    public static final int CHANGE_MY_PROFILE_STATUS = ViewUtils.ITERATOR();
    public static final int CHANGE_MY_COUNTRY_STATUS = ViewUtils.ITERATOR();
    public static final int ACCEPT_DIALOG_REQUEST_STATUS = ViewUtils.ITERATOR();
    public static final int REJECT_DIALOG_REQUEST_STATUS = ViewUtils.ITERATOR();
	public static final int LEAVE_ROOM_STATUS = ViewUtils.ITERATOR();
	public static final int LEAVE_DIALOG_STATUS = ViewUtils.ITERATOR();
	public static final int DIALOG_REQUEST_SEND_STATUS = ViewUtils.ITERATOR();
	public static final int ROOM_USERS_LOADED = ViewUtils.ITERATOR();
	public static final int ADD_TO_FRIENDLIST_STATUS = ViewUtils.ITERATOR();
	public static final int REMOVE_FROM_FRIENDLIST_STATUS = ViewUtils.ITERATOR();
	public static final int ADD_TO_BLACKLIST_STATUS = ViewUtils.ITERATOR();
	public static final int REMOVE_FROM_BLACKLIST_STATUS = ViewUtils.ITERATOR();
	public static final int USER_BANNED = ViewUtils.ITERATOR();
	public static final int PERMANENT_BAN = ViewUtils.ITERATOR();
	public static final int TRIAL_EXPIRED = ViewUtils.ITERATOR();
	public static final int FEEDBACK_STATUS = ViewUtils.ITERATOR();
	public static final int REMOVE_THREAD_STATUS = ViewUtils.ITERATOR();
	public static final int REMOVE_PICTURE_STATUS = ViewUtils.ITERATOR();
	public static final int SEARCH_LOADED = ViewUtils.ITERATOR();
	public static final int THERE_ARE_NEW_IMAILS = ViewUtils.ITERATOR();
	public static final int THERE_ARE_NEW_MESSAGES = ViewUtils.ITERATOR();
	public static final int USER_ACCEPT_DIALOG = ViewUtils.ITERATOR();
	public static final int SCREEN_CHANGED_SIZE = ViewUtils.ITERATOR();
	public static final int LAST_SECTION_LOADED = ViewUtils.ITERATOR();
	public static final int LOGOS_LOADED = ViewUtils.ITERATOR();
	public static final int USER_LEAVES_DIALOG = ViewUtils.ITERATOR();
	public static final int CACHE_INITED = ViewUtils.ITERATOR();
	public static final int MYCREDITS_LOADED = ViewUtils.ITERATOR();
	public static final int CREATE_ROOM = ViewUtils.ITERATOR();
	public static final int CREATE_ROOM_STATUS = ViewUtils.ITERATOR();
	public static final int MY_ROOM_INFO = ViewUtils.ITERATOR();
	public static final int ENTER_MY_ROOM_STATUS = ViewUtils.ITERATOR();
	public static final int UPLOAD_PHOTO = ViewUtils.ITERATOR();
	public static final int LOGIN_STATUS = ViewUtils.ITERATOR();
	public static final int MY_BLACK_LIST_LOADED = ViewUtils.ITERATOR();
	public static final int REGISTER_STATUS = ViewUtils.ITERATOR();
	public static final int VOTE_STATUS = ViewUtils.ITERATOR();
	public static final int MY_ROOM_STATUS_CHANGED = ViewUtils.ITERATOR();
	public static final int MY_ROOM_REJECTED = ViewUtils.ITERATOR();
	public static final int NETWORK_ERROR = ViewUtils.ITERATOR();
	public static final int PING_PROFILE_STATUS = ViewUtils.ITERATOR();
	public static final int PROFILE_FRIENDS_LIST_LOADED = ViewUtils.ITERATOR();
	public static final int MY_PROFILE_VOTED_BY_LOADED = ViewUtils.ITERATOR();
	public static final int MY_PROFILE_VISITS_LOG_LOADED = ViewUtils.ITERATOR();
	public static final int GET_MY_PROFILE_OPTIONS_LOADED = ViewUtils.ITERATOR();
	public static final int LOGOUT_STATUS = ViewUtils.ITERATOR();
	public static final int INIT_LOADED = ViewUtils.ITERATOR();
	public static final int GET_DIALOG_REQUESTS_STATUS = ViewUtils.ITERATOR();
	public static final int DIALOG_USERS_LOADED = ViewUtils.ITERATOR();
	public static final int ROOM_REMOVED  = ViewUtils.ITERATOR();
    public static final int COUNTRY_LIST_LOADED = ViewUtils.ITERATOR();
	public static final int APP_DATA_INITED = ViewUtils.ITERATOR();
	public static final int DIALOG_CANCEL_STATUS = ViewUtils.ITERATOR();
	public static final int ONLINE_PEOPLE_COUNT_LOADED = ViewUtils.ITERATOR();
	public static final int SEND_RESTORE_PASSWORD_EMAIL_STATUS = ViewUtils.ITERATOR();
	public static final int NOT_LOGGED_IN = ViewUtils.ITERATOR();
    public static final int CREDITS_GET_ACL_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_GET_COINS_PRICE_LIST_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_GET_POWERPLAYS_PRICE_LIST_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_TOPUP_COINS_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_BUY_POWERPLAYS_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_FEATURE_USE_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_FEATURE_BUY_LOADED = ViewUtils.ITERATOR();
    public static final int CREDITS_BALANCE_COINS_CHANGED = ViewUtils.ITERATOR();
    public static final int CREDITS_BALANCE_POWERPLAYS_CHANGED = ViewUtils.ITERATOR();
    public static final int GOOGLE_PLAY_TRANSACTION_OK = ViewUtils.ITERATOR();
    public static final int GOOGLE_PLAY_TRANSACTION_USER_CANCELLED = ViewUtils.ITERATOR();
    public static final int GOOGLE_PLAY_TRANSACTION_FAILED = ViewUtils.ITERATOR();
    public static final int IMAILS_SET_READ = ViewUtils.ITERATOR();
    public static final int DIALOG_REQUEST_FINISHED = ViewUtils.ITERATOR();
	public static final int PROTOCOL_UNKNOWN = ViewUtils.ITERATOR();
	public static final int ACCS_THAT_REJECTED_MY_REQUEST_LOADED = ViewUtils.ITERATOR();
	public static final int BILLING_FINISHED = ViewUtils.ITERATOR();
    public static final int CREDITS_TOPUP_TRANSACTION_START 	= ViewUtils.ITERATOR();
    public static final int CREDITS_TOPUP_TRANSACTION_FINISH 	= ViewUtils.ITERATOR();
    public static final int BANNER_STATE_CHANGED 	= ViewUtils.ITERATOR();

	
    /**
     * Name passed to the Mediator base constructor; PureMVC looks the mediator up under this
     * string.
     */
    public static final String MAIN_SCREEN_MEDIATOR_NAME = "mainScreenMediator";

    /**
     * The view component is null because this mediator drives the UI through the static handler
     * instead of a held view.
     */
    public MainScreenMediator() {
        super(MAIN_SCREEN_MEDIATOR_NAME, null);
    }

    /**
     * PureMVC delivers only the names returned here to handleNotification. A name listed here but
     * unknown to getEventId is logged and dropped. A name known to getEventId but not listed here
     * never arrives through this mediator.
     */
    @Override
    public String[] listNotificationInterests() {
        // Entries must match the sender's strings exactly, including case; for example
        // "GetMyProfileOptionsLoaded" starts with a capital G while its neighbours do not.
        // "mainScreen" has no branch in getEventId, so it is only logged. "showRateDialog" is
        // mapped there but is not listed.
        return new String[]{
        		"mainScreen",
        		"startup",
                "roomListLoaded",
                "roomInfoLoaded",
                "activeDialogsLoaded",
                "myRoomMessagesLoaded",
                "myLocationsLoaded",
                "profileLoaded",
                "plainPublicMessageStatus",
                "plainDialogMessageStatus",
                "topIProfileLoaded",
                "galleryLoaded",
                "myGalleryLoaded",
                "topIMediaLoaded",
                "plainPrivateMessageStatus",
                "myRoomsActiveRoomsLoaded",
                "enterRoomStatus",
                "myFriendsListLoaded",
                "myDialogMessagesLoaded",
                "myProfileLoaded",
                "iMailsLoaded",
                "pictureLoaded",
                "dialogRequestInLoaded",
                "dialogRequestOutLoaded",
                "changeMyProfileStatus",
                "changeMyCountryStatus",
                "acceptDialogRequestStatus",
				"rejectDialogRequestStatus",
				"dialogRequestSendStatus",
				"roomUsersLoaded",
				"imailMessageStatus",
				"addToFriendListStatus",
				"addToBlackListStatus",
				"removeFromFriendListStatus",
				"removeFromBlackListStatus",
				"userBaned",
				"permanentBan",
				"leaveRoomStatus",
				"leaveDialogStatus",
				"feedbackStatus",
				"removeThreadStatus",
				"searchLoaded",
				"removePictureStatus",
				"thereAreNewIMails",
				"userLeavesDialog",
				"thereAreNewMessages",
				"lastSectionLoaded",
				"letsStart",
				"showTermsOfService",
				"screenChangedSize", 
				"termsOfServiceAccepted",
				"logosLoaded",
				"trialExpired",
				"cacheInited",
				"myCreditsLoaded",
				"userAcceptDialog",
				"createRoom",
				"createRoomStatus",
				"myRoomInfo",
				"enterMyRoomStatus",
				"uploadPhotoStatus",
				"loginStatus",
				"myBlackListLoaded",
				"registerStatus",
				"voteStatus",
				"myRoomStatusChanged",
				"myRoomRejected",
				"networkError",
				"pingProfileStatus",
				"profileFriendListLoaded",
				"myProfileVotedByLoaded",
				"myProfileVisitsLogLoaded",
				"GetMyProfileOptionsLoaded",
				"logoutStatus",
				"initLoaded",
				"getDialogRequestsStatus",
				"dialogUsersLoaded",
				"roomRemoved",
                "countryListLoaded",
				"appDataInited",
				"dialogCancelStatus",
				"onlinePeopleCountLoaded",
				"sendRestorePasswordEmailStatus",
				"notLoggedIn",
                "creditsGetACLLoaded",
                "creditsGetCoinsPriceListLoaded",
                "creditsGetPowerplaysPriceListLoaded",
                "creditsTopupCoinsLoaded",
                "creditsBuyPowerplaysLoaded",
                "creditsFeatureUseLoaded",
                "creditsFeatureBuyLoaded",
                "creditsBalanceCoinsChanged",
                "creditsBalancePowerplaysChanged",
                "googlePlayTransactionOk",
                "googlePlayTransactionUserCancelled",
                "googlePlayTransactionFailed",
                "iMailsSetRead",
                "dialogRequestFinished",
				"protocolUnknown",
				"accsThatRejectedMyRequestLoaded",
				"billingFinished",
                "creditsTopupTransactionStart",
                "creditsTopupTransactionFinish",
				"bannerStateChanged",
        };
    }
    

	private static void startInitialWaiting() {
	}
    
    /**
     * Runs on whatever thread sent the notification and does no UI work itself. It only queues a
     * Message, so the handler processes the event later on its own looper thread, in posting
     * order.
     */
    @Override
    public void handleNotification(INotification notification) {
    	// getEventId returns -1 for unmapped names, and those are ignored here after it has logged
    	// them.
    	int what = getEventId(notification.getName());
    	if (what != -1){
    		// what carries the event id, obj carries the notification body unchanged, and arg1
    		// carries the notification type as an integer.
    		Message msg = new Message();
    		msg.what = what;
    		msg.obj = notification.getBody();
    		try {
    			// The type string is treated as a number when it parses. For example, type "3"
    			// gives arg1 = 3, while a null type, or a word such as "ok", throws inside
    			// parseInt and falls back to arg1 = 0. Receivers therefore cannot tell a type of
    			// "0" from a missing or non-numeric one.
    			msg.arg1 = Integer.parseInt(notification.getType());
    		} catch (Exception e) {
    			//Not a common notification
    			msg.arg1 = 0;
			}
    		// Posting to the static handler moves delivery onto the thread whose Looper the
    		// handler was bound to.
    		handler.sendMessage(msg);
    	}
    }
    
    /**
     * Maps a notification name to its event id by checking the names one at a time in the order
     * written; the first equal string wins. Calling equals on the literal makes a null name safe:
     * it matches nothing, is logged, and yields -1. It is public and static, so it can translate
     * names without a mediator instance.
     */
    public static int getEventId(String notificationName){
		int what = -1;
    	// The names are compared case-sensitively, so a sender using different capitalization
    	// falls through to the log branch.
    	if ("showTermsOfService".equals(notificationName)) {
			what = SHOW_TERMS_OF_SERVICE;
		} else if ("termsOfServiceAccepted".equals(notificationName)) {
			what = TERMS_OF_SERVICE_ACCEPTED;
		} else if ("letsStart".equals(notificationName)) {
			what = LETS_START;
		} else if ("startup".equals(notificationName)) {
    		what = STARTUP;
    	} else if ("roomListLoaded".equals(notificationName)){
    		what = MainScreenMediator.ROOMLIST_LOADED;
    	} else if ("myProfileLoaded".equals(notificationName)) {
    		what = MainScreenMediator.MY_PROFILE_LOADED;
    	} else if ("roomInfoLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.ROOM_INFO_LOADED;
    	} else if ("enterRoomStatus".equals(notificationName)) { 
    			what = MainScreenMediator.ENTER_ROOM_STATUS;
    	} else if ("activeDialogsLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.ACTIVE_DIALOGS_LOADED;
    	} else if ("myRoomMessagesLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.MY_ROOM_MESSAGES_LOADED;
    	} else if ("profileLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.PROFILE_LOADED;
    	} else if ("myLocationsLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.MYLOCATIONS_LOADED;
    	} else if ("plainPublicMessageStatus".equals(notificationName)) { 
    		what = MainScreenMediator.PLAIN_PUBLIC_MESSAGE_STATUS;
    	} else if ("plainPrivateMessageStatus".equals(notificationName)) { 
    		what = MainScreenMediator.PLAIN_PRIVATE_MESSAGE_STATUS;
    	} else if ("plainDialogMessageStatus".equals(notificationName)) { 
    		what = MainScreenMediator.PLAIN_DIALOG_MESSAGE_STATUS;
    	} else if ("imailMessageStatus".equals(notificationName)) { 
    		what = MainScreenMediator.IMAIL_MESSAGE_STATUS;
    	} else if ("topIMediaLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.TOP_IMEDIA_LOADED;
    	} else if ("topIProfileLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.TOP_IPROFILE_LOADED;
    	} else if ("galleryLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.GALLERY_LOADED;
    	} else if ("myGalleryLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.MY_GALLERY_LOADED;
    	} else if ("myRoomsActiveRoomsLoaded".equals(notificationName)) {
    		what = MainScreenMediator.MY_ROOMS_ACTIVE_ROOMS_LOADED;
    	} else if ("myFriendsListLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.MY_FRIENDS_LIST_LOADED;
    	} else if ("myDialogMessagesLoaded".equals(notificationName)) { 
    		what = MainScreenMediator.MY_DIALOG_MESSAGES_LOADED;
    	} else if ("iMailsLoaded".equals(notificationName)) {
    		what = MainScreenMediator.IMAILS_LOADED;
    	} else if ("pictureLoaded".equals(notificationName)) {
    		what = MainScreenMediator.PICTURE_LOADED;
    	} else if ("dialogRequestInLoaded".equals(notificationName)) {
    		what = MainScreenMediator.DIALOG_REQUEST_IN_LOADED;
    	} else if ("dialogRequestOutLoaded".equals(notificationName)) {
    		what = MainScreenMediator.DIALOG_REQUEST_OUT_LOADED;
    	} else if ("changeMyProfileStatus".equals(notificationName)) {
    		what = MainScreenMediator.CHANGE_MY_PROFILE_STATUS;
    	} else if ("changeMyCountryStatus".equals(notificationName)) {
    		what = MainScreenMediator.CHANGE_MY_COUNTRY_STATUS;
    	} else if ("acceptDialogRequestStatus".equals(notificationName)) {
    		what = MainScreenMediator.ACCEPT_DIALOG_REQUEST_STATUS;
    	} else if ("rejectDialogRequestStatus".equals(notificationName)) { 
    		what = MainScreenMediator.REJECT_DIALOG_REQUEST_STATUS;
    	} else if ("leaveRoomStatus".equals(notificationName)){
    		what = MainScreenMediator.LEAVE_ROOM_STATUS;
    	} else if ("leaveDialogStatus".equals(notificationName)){
    		what = MainScreenMediator.LEAVE_DIALOG_STATUS;
    	} else if ("dialogRequestSendStatus".equals(notificationName)){
    		what = MainScreenMediator.DIALOG_REQUEST_SEND_STATUS;
    	} else if ("roomUsersLoaded".equals(notificationName)) {
    		what = MainScreenMediator.ROOM_USERS_LOADED;
    	} else if ("addToFriendListStatus".equals(notificationName)) {
    		what = MainScreenMediator.ADD_TO_FRIENDLIST_STATUS;
    	} else if ("removeFromFriendListStatus".equals(notificationName)) {
    		what = MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS;
    	} else if ("addToBlackListStatus".equals(notificationName)) {
    		what = MainScreenMediator.ADD_TO_BLACKLIST_STATUS;
    	} else if ("removeFromBlackListStatus".equals(notificationName)) {
    		what = MainScreenMediator.REMOVE_FROM_BLACKLIST_STATUS;
    	} else if ("userBaned".equals(notificationName)) {
    		what = MainScreenMediator.USER_BANNED;
    	} else if ("permanentBan".equals(notificationName)) {
    		what = MainScreenMediator.PERMANENT_BAN;
    	} else if ("trialExpired".equals(notificationName)) {
    		what = MainScreenMediator.TRIAL_EXPIRED;
    	} else if ("feedbackStatus".equals(notificationName)) {
    		what = FEEDBACK_STATUS;
    	} else if ("removeThreadStatus".equals(notificationName)) {
    		what = REMOVE_THREAD_STATUS;
    	} else if ("removePictureStatus".equals(notificationName)) {
    		what = REMOVE_PICTURE_STATUS;
    	} else if ("searchLoaded".equals(notificationName)) {
    		what = SEARCH_LOADED;
    	} else if ("thereAreNewIMails".equals(notificationName)) {
    		what = THERE_ARE_NEW_IMAILS;
    	} else if ("thereAreNewMessages".equals(notificationName)) {
    		what = THERE_ARE_NEW_MESSAGES;
    	} else if ("userAcceptDialog".equals(notificationName)) {
    		what = USER_ACCEPT_DIALOG;
    	} else if ("screenChangedSize".equals(notificationName)) {
    		what = SCREEN_CHANGED_SIZE;
    	} else if ("userLeavesDialog".equals(notificationName)) {
    		what = USER_LEAVES_DIALOG;
    	} else if ("lastSectionLoaded".equals(notificationName)) {
    		what = LAST_SECTION_LOADED;
    	} else if ("logosLoaded".equals(notificationName)) {
    		what = LOGOS_LOADED;
    	} else if ("cacheInited".equals(notificationName)) {
    		what = CACHE_INITED;
    	} else if ("myCreditsLoaded".equals(notificationName)) {
    		what = MYCREDITS_LOADED;
    	} else if ("createRoom".equals(notificationName)) {
    		what = CREATE_ROOM;
    	} else if ("createRoomStatus".equals(notificationName)) {
    		what = CREATE_ROOM_STATUS;
    	} else if ("myRoomInfo".equals(notificationName)) {
    		what = MY_ROOM_INFO;
    	} else if ("enterMyRoomStatus".equals(notificationName)) {
    		what = ENTER_MY_ROOM_STATUS;
    	} else if ("uploadPhotoStatus".equals(notificationName)) {
    		// The name "uploadPhotoStatus" maps to UPLOAD_PHOTO, whose constant name drops the
    		// Status suffix that the other status events keep.
    		what = UPLOAD_PHOTO;
    	} else if ("loginStatus".equals(notificationName)) {
    		what = LOGIN_STATUS;
    	} else if ("myBlackListLoaded".equals(notificationName)) {
    		what = MY_BLACK_LIST_LOADED;
    	} else if ("registerStatus".equals(notificationName)) {
    		what = REGISTER_STATUS;
    	} else if ("voteStatus".equals(notificationName)) {
    		what = VOTE_STATUS;
    	} else if ("myRoomStatusChanged".equals(notificationName)) {
    		what = MY_ROOM_STATUS_CHANGED;
    	} else if ("myRoomRejected".equals(notificationName)) {
    		what = MY_ROOM_REJECTED;
    	} else if ("networkError".equals(notificationName)) {
    		what = NETWORK_ERROR;
    	} else if ("pingProfileStatus".equals(notificationName)) {
    		what = PING_PROFILE_STATUS;
    	} else if ("profileFriendListLoaded".equals(notificationName)) {
        	what = PROFILE_FRIENDS_LIST_LOADED;
    	} else if ("myProfileVotedByLoaded".equals(notificationName)) {
    		what = MY_PROFILE_VOTED_BY_LOADED;
		} else if ("myProfileVisitsLogLoaded".equals(notificationName)) {
			what = MY_PROFILE_VISITS_LOG_LOADED;
		} else if ("GetMyProfileOptionsLoaded".equals(notificationName)) {
			what = GET_MY_PROFILE_OPTIONS_LOADED; 
		} else if ("logoutStatus".equals(notificationName)) {
			what = LOGOUT_STATUS;
		} else if ("initLoaded".equals(notificationName)) {
			what = INIT_LOADED;
		} else if ("getDialogRequestsStatus".equals(notificationName)) {
			what = GET_DIALOG_REQUESTS_STATUS;
		} else if ("dialogUsersLoaded".equals(notificationName)) {
			what = DIALOG_USERS_LOADED;
		} else if ("roomRemoved".equals(notificationName)) {
			what = ROOM_REMOVED;
        } else if ("countryListLoaded".equals(notificationName)) {
            what = COUNTRY_LIST_LOADED;
		} else if ("appDataInited".equals(notificationName)) {
			what = APP_DATA_INITED;
		} else if("dialogCancelStatus".equals(notificationName)){
			what = DIALOG_CANCEL_STATUS;
		} else if ("onlinePeopleCountLoaded".equals(notificationName)) {
			what = ONLINE_PEOPLE_COUNT_LOADED;
    	} else if ("sendRestorePasswordEmailStatus".equals(notificationName)) {
        	what = SEND_RESTORE_PASSWORD_EMAIL_STATUS;
    	} else if ("notLoggedIn".equals(notificationName)) {
    		what = NOT_LOGGED_IN;
    	} else if ("creditsGetACLLoaded".equals(notificationName)) {
    		what = CREDITS_GET_ACL_LOADED;
    	} else if ("creditsGetCoinsPriceListLoaded".equals(notificationName)) {
    		what = CREDITS_GET_COINS_PRICE_LIST_LOADED;
    	} else if ("creditsGetPowerplaysPriceListLoaded".equals(notificationName)) {
    		what = CREDITS_GET_POWERPLAYS_PRICE_LIST_LOADED;
    	} else if ("creditsTopupCoinsLoaded".equals(notificationName)) {
    		what = CREDITS_TOPUP_COINS_LOADED;
    	} else if ("creditsBuyPowerplaysLoaded".equals(notificationName)) {
    		what = CREDITS_BUY_POWERPLAYS_LOADED;
    	} else if ("creditsFeatureUseLoaded".equals(notificationName)) {
    		what = CREDITS_FEATURE_USE_LOADED;
    	} else if ("creditsFeatureBuyLoaded".equals(notificationName)) {
    		what = CREDITS_FEATURE_BUY_LOADED;
    	} else if ("creditsBalanceCoinsChanged".equals(notificationName)) {
    		what = CREDITS_BALANCE_COINS_CHANGED;
    	} else if ("creditsBalancePowerplaysChanged".equals(notificationName)) {
    		what = CREDITS_BALANCE_POWERPLAYS_CHANGED;
    	} else if ("googlePlayTransactionOk".equals(notificationName)) {
    		what = GOOGLE_PLAY_TRANSACTION_OK;
    	} else if ("googlePlayTransactionUserCancelled".equals(notificationName)) {
    		what = GOOGLE_PLAY_TRANSACTION_USER_CANCELLED;
    	} else if ("googlePlayTransactionFailed".equals(notificationName)) {
    		what = GOOGLE_PLAY_TRANSACTION_FAILED;
    	} else if ("iMailsSetRead".equals(notificationName)) {
    		what = IMAILS_SET_READ;
    	} else if ("dialogRequestFinished".equals(notificationName)) {
    		what = DIALOG_REQUEST_FINISHED;
    	} else if ("protocolUnknown".equals(notificationName)) {
    		what = PROTOCOL_UNKNOWN;
    	} else if ("accsThatRejectedMyRequestLoaded".equals(notificationName)) {
    		what = ACCS_THAT_REJECTED_MY_REQUEST_LOADED;
    	} else if ("showRateDialog".equals(notificationName)) {
    		what = SHOW_RATE_DIALOG;
    	} else if ("billingFinished".equals(notificationName)) {
    		what = BILLING_FINISHED;
    	} else if ("creditsTopupTransactionStart".equals(notificationName)) {
    		what = CREDITS_TOPUP_TRANSACTION_START;
    	} else if ("creditsTopupTransactionFinish".equals(notificationName)) {
    		what = CREDITS_TOPUP_TRANSACTION_FINISH;
    	} else if ("bannerStateChanged".equals(notificationName)) {
    		what = BANNER_STATE_CHANGED;
    	} else {
			// Logs every name without a branch, which makes a missing mapping for a newly listed
			// notification visible in the log.
			PCAUtils.log("MainScreenMediator", "Notification not forwarded: " + notificationName);
		}	    
    	// -1 means "do not forward"; any other value is one of the event id constants above.
    	return what;
    }
    
	/**
	 * Receives every forwarded event on its Looper thread. It handles the terms-of-service events
	 * specially, then passes every message on. The two flags make the accept step run at most once
	 * for each SHOW_TERMS_OF_SERVICE.
	 */
	public static class MSMHandler extends Handler {
		/**
		 * Starts true, but tos() does nothing until tosFlagNeeded is also set, so a call before
		 * any SHOW_TERMS_OF_SERVICE message returns false.
		 */
		private boolean tosFlag = true;
		/**
		 * Becomes true only when a SHOW_TERMS_OF_SERVICE message arrives, and is cleared when
		 * tos() runs the accept step.
		 */
		private boolean tosFlagNeeded = false;
		
		@Override
		public void handleMessage(Message msg) {
			// Both flags are re-armed on every SHOW_TERMS_OF_SERVICE, so a repeated request lets
			// tos() run the accept step again.
			if (msg.what == SHOW_TERMS_OF_SERVICE) {
				tosFlag = true;
				tosFlagNeeded = true;
				// When MainActivity has no instance yet, the flags stay set and the step is left
				// pending. A later public call to tos() can then complete it.
				if (MainActivity.getInstance() != null) {
					tos();
				}
			} else if (msg.what == TERMS_OF_SERVICE_ACCEPTED) {
				// Reached when the accept notification sent by onAcceptTos comes back through
				// handleNotification, or when any other sender posts "termsOfServiceAccepted".
				ChatData.getInstance().setTermsAccepted();
			}
			// Runs for every event, including the two terms-of-service ones. For
			// SHOW_TERMS_OF_SERVICE it runs after tos(), but any message tos() caused is still
			// queued behind this one.
			MainActivity.notify(msg);
			// Called with the event id of every message, mapped or special-cased, after
			// MainActivity has been notified.
			PCDialogs.stopWaiting(msg.what);
		}

		/**
		 * Runs the accept step only when both flags are set. It clears both flags before acting,
		 * so a second call returns false until another SHOW_TERMS_OF_SERVICE re-arms them. It is
		 * synchronized because it is public and can also be called from outside handleMessage, so
		 * two callers cannot both see the flags set.
		 */
		public synchronized boolean tos() {
			boolean result = false;
			// The result is true only on the call that actually ran onAcceptTos. The caller uses
			// this to learn whether the pending step was consumed.
			if (tosFlag && tosFlagNeeded) {
				// The flags are cleared before onAcceptTos, so sending the notification (which
				// queues a new message on this handler) cannot re-enter the step.
				tosFlag = false;
				tosFlagNeeded = false;
				onAcceptTos();
				result = true;
			}
			return result;
		}

		/**
		 * Sends the acceptance as a PureMVC notification instead of setting ChatData directly. The
		 * terms are then marked accepted only when the TERMS_OF_SERVICE_ACCEPTED message is
		 * handled. MainActivity receives that message too.
		 */
		private void onAcceptTos() {
			// A banned user gets no acceptance. Even so, tos() has already cleared the flags and
			// returns true.
			if (!ChatData.getInstance().isBanned()) {
				// The body and type are both null, so the resulting message has a null obj, and
				// arg1 falls back to 0 in handleNotification.
				ApplicationFacade.getInst().sendNotification("termsOfServiceAccepted", null, null);
				startInitialWaiting();
			}
		}

	}

	/**
	 * Created during class initialization with Handler's no-argument constructor, which binds it
	 * to the Looper of the thread that first initializes this class. That thread needs a Looper,
	 * and handleMessage runs on it. It is public and static, so all mediator instances and outside
	 * callers of tos() share one set of flags.
	 */
	public static final MSMHandler handler = new MSMHandler();
}
