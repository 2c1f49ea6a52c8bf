/*
 * Central PureMVC facade for the app. It names every notification as a string constant, keeps one
 * shared facade and connection, and binds each request name to the command class that handles it.
 * The first getInst call builds the facade, and PureMVC's Facade constructor runs
 * initializeController, so all thirty command bindings exist before anything is sent. That same
 * call also fetches the ConnectionClass singleton. Calling startup afterwards sends STARTUP, which
 * the binding turns into a fresh StartupCommand; notifications are matched by exact string value,
 * so two constants sharing a value would act as one notification.
 */
package com.fenritor.pca;

import com.fenritor.pca.controller.ChangeMyCountryCommand;
import com.fenritor.pca.controller.ChangeMyProfileCommand;
import com.fenritor.pca.controller.ChangeMyProfileUpicCommand;
import com.fenritor.pca.controller.CreateRoomCommand;
import com.fenritor.pca.controller.DialogCancelCommand;
import com.fenritor.pca.controller.DialogRequestAcceptCommand;
import com.fenritor.pca.controller.DialogRequestOutCommand;
import com.fenritor.pca.controller.DialogRequestRejectCommand;
import com.fenritor.pca.controller.EnterMyRoomCommand;
import com.fenritor.pca.controller.EnterRoomCommand;
import com.fenritor.pca.controller.FeedbackCommand;
import com.fenritor.pca.controller.GetMyProfileOptionsCommand;
import com.fenritor.pca.controller.LeaveDialogCommand;
import com.fenritor.pca.controller.LeaveRoomCommand;
import com.fenritor.pca.controller.LoginCommand;
import com.fenritor.pca.controller.LogoutCommand;
import com.fenritor.pca.controller.PingProfileCommand;
import com.fenritor.pca.controller.PlainDialogMessageCommand;
import com.fenritor.pca.controller.PlainPrivateMessageCommand;
import com.fenritor.pca.controller.PlainPublicMessageCommand;
import com.fenritor.pca.controller.RegisterCommand;
import com.fenritor.pca.controller.RemovePictureCommand;
import com.fenritor.pca.controller.RemoveThreadCommand;
import com.fenritor.pca.controller.SearchByNickCommand;
import com.fenritor.pca.controller.SearchByParametersCommand;
import com.fenritor.pca.controller.SendIMailCommand;
import com.fenritor.pca.controller.SendRestorePasswordEmailCommand;
import com.fenritor.pca.controller.SetMessagesReadCommand;
import com.fenritor.pca.controller.StartupCommand;
import com.fenritor.pca.controller.VoteCommand;
import com.fenritor.pca.http.ConnectionClass;

import org.puremvc.java.patterns.facade.Facade;
import org.puremvc.java.patterns.observer.Notification;

/**
 * Extends the PureMVC Facade so the base constructor installs the command map below; the constants
 * are public so senders and observers share one spelling of each notification name.
 */
public class ApplicationFacade extends Facade
{
    // Notification name constants
    //***Control Events (request)
    public static final String STARTUP = "startup";
    /**
     * From STARTUP down to SEND_RESTORE_PASSWORD_EMAIL, each request name has exactly one command
     * bound in initializeController; changing a value here changes the name that command runs
     * under, so code sending the old literal string would no longer reach it.
     */
    public static final String ENTER_ROOM = "enterRoom";
    public static final String LEAVE_ROOM = "leaveRoom";
    public static final String LEAVE_DIALOG = "leaveDialog";
    public static final String PLAIN_PUBLIC_MESSAGE = "plainPublicMessage";
    public static final String PLAIN_PRIVATE_MESSAGE = "plainPrivateMessage";
    public static final String PLAIN_DIALOG_MESSAGE = "plainDialogMessage";
    public static final String CHANGE_MY_PROFILE = "changeMyProfile";
    public static final String CHANGE_MY_COUNTRY = "changeMyCountry";
    public static final String CHANGE_MY_PROFILE_UPIC = "changeMyProfileUpic";
    public static final String DIALOG_REQUEST_ACCEPT = "dialogRequestAccept";
    public static final String DIALOG_REQUEST_REJECT = "dialogRequestReject";
    public static final String SEND_IMAIL = "sendImail";
    /**
     * Bound in initializeController to DialogRequestOutCommand, not to a class named after SEND.
     */
    public static final String DIALOG_REQUEST_SEND = "dialogRequestSend";
    public static final String SET_MESSAGES_READ = "setMessagesRead";
    public static final String FEEDBACK = "feedback";
    public static final String REMOVE_THREAD = "removeThread";
    public static final String ENTER_MY_ROOM = "enterMyRoom";
    public static final String CREATE_ROOM = "createRoom";
    public static final String SEARCH_BY_NICK = "searchByNick";
    public static final String SEARCH_BY_PARAMS = "searchByParams";
    public static final String REMOVE_PICTURE = "removePicture";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String VOTE = "vote";
    public static final String PING_PROFILE = "pingProfile";
    /**
     * The value begins with a capital letter, unlike most names here; lookup compares exact
     * strings, so senders must match this spelling, and GET_MY_PROFILE_OPTIONS_LOADED follows the
     * same capitalised pattern.
     */
    public static final String GET_MY_PROFILE_OPTIONS = "GetMyProfileOptions";
    public static final String LOGOUT = "logout";
    public static final String DIALOG_CANCEL = "dialogCancel";
    public static final String SEND_RESTORE_PASSWORD_EMAIL = "sendRestorePasswordEmail";

    //***State
    public static final String USER_LEAVES_DIALOG = "userLeavesDialog";
    /**
     * None of the state, status or event names from here on has a command bound in this class, so
     * sending one only reaches observers that other code registers for that exact string.
     */
    public static final String USER_ACCEPT_DIALOG = "userAcceptDialog";
    public static final String USER_BANED = "userBaned";

    //***Status (response)
    public static final String ENTER_ROOM_STATUS = "enterRoomStatus";
    /**
     * Status values mostly echo a request value plus Status, e.g. enterRoom and enterRoomStatus,
     * but some, such as the blacklist and friendlist ones, have no matching request constant here.
     */
    public static final String LEAVE_ROOM_STATUS = "leaveRoomStatus";
    public static final String LEAVE_DIALOG_STATUS = "leaveDialogStatus";
    public static final String PLAIN_DIALOG_MESSAGE_STATUS = "plainDialogMessageStatus";
    public static final String PLAIN_PRIVATE_MESSAGE_STATUS = "plainPrivateMessageStatus";
    public static final String PLAIN_PUBLIC_MESSAGE_STATUS = "plainPublicMessageStatus";
    public static final String CHANGE_MY_PROFILE_STATUS = "changeMyProfileStatus";
    public static final String CHANGE_MY_COUNTRY_STATUS = "changeMyCountryStatus";
    public static final String DIALOG_REQUEST_SEND_STATUS = "dialogRequestSendStatus";
    public static final String ACCEPT_DIALOG_REQUEST_STATUS = "acceptDialogRequestStatus";
    public static final String REJECT_DIALOG_REQUEST_STATUS = "rejectDialogRequestStatus";
    public static final String FEEDBACK_STATUS = "feedbackStatus";
    public static final String REMOVE_THREAD_STATUS = "removeThreadStatus";
    public static final String ADD_TO_BLACKLIST_STATUS = "addToBlackListStatus";
    public static final String REMOVE_FROM_BLACKLIST_STATUS = "removeFromBlackListStatus";
    public static final String ADD_TO_FRIENDLIST_STATUS = "addToFriendListStatus";
    public static final String REMOVE_FROM_FRIENDLIST_STATUS = "removeFromFriendListStatus";
    public static final String CREATE_ROOM_STATUS = "createRoomStatus";
    public static final String ENTER_MY_ROOM_STATUS = "enterMyRoomStatus";
    public static final String REMOVE_PICTURE_STATUS = "removePictureStatus";
    public static final String LOGIN_STATUS = "loginStatus";
    public static final String REGISTER_STATUS = "registerStatus";
    public static final String VOTE_STATUS = "voteStatus";
    public static final String PING_PROFILE_STATUS = "pingProfileStatus";
    public static final String LOGOUT_STATUS = "logoutStatus";
    public static final String DIALOG_CANCEL_STATUS = "dialogCancelStatus";
    public static final String SEND_RESTORE_PASSWORD_EMAIL_STATUS = "sendRestorePasswordEmailStatus";
    /**
     * The constant name drops the Status suffix that its value carries, so code must use the
     * constant or the literal uploadPhotoStatus, not a string built from the name.
     */
    public static final String UPLOAD_PHOTO = "uploadPhotoStatus";

    //***Events (received)
    public static final String ROOMLIST_LOADED = "roomListLoaded";
    /**
     * Values in this group need not echo their constant names, so listeners should always refer to
     * the constant rather than retyping the string.
     */
    public static final String ONLINE_PEOPLE_COUNT_LOADED = "onlinePeopleCountLoaded";
    public static final String ROOM_INFO_LOADED = "roomInfoLoaded";
    public static final String ROOM_USERS_LOADED = "roomUsersLoaded";
    public static final String DIALOG_USERS_LOADED = "dialogUsersLoaded";
    public static final String MY_ROOM_MESSAGES_LOADED = "myRoomMessagesLoaded";
    public static final String MY_DIALOG_MESSAGES_LOADED = "myDialogMessagesLoaded";
    public static final String DIALOG_REQUEST_OUT_LOADED = "dialogRequestOutLoaded";
    public static final String DIALOG_REQUEST_IN_LOADED = "dialogRequestInLoaded";
    public static final String ACCS_THAT_REJECTED_MY_REQUEST_LOADED = "accsThatRejectedMyRequestLoaded";
    public static final String IMAILS_LOADED = "iMailsLoaded";
    public static final String DIALOG_REQUEST_FINISHED = "dialogRequestFinished";
    public static final String ACTIVE_DIALOGS_LOADED = "activeDialogsLoaded";
    public static final String MYCREDITS_LOADED = "myCreditsLoaded";
    public static final String MY_PROFILE_LOADED = "myProfileLoaded";
    public static final String MY_FRIENDS_LIST_LOADED = "myFriendsListLoaded";
    public static final String MY_BLACK_LIST_LOADED = "myBlackListLoaded";
    public static final String PROFILE_LOADED = "profileLoaded";
    public static final String PROFILE_FRIENDS_LIST_LOADED = "profileFriendListLoaded";
    public static final String MY_PROFILE_VISITS_LOG_LOADED = "myProfileVisitsLogLoaded";
    public static final String MY_PROFILE_VOTED_BY_LOADED = "myProfileVotedByLoaded";
    public static final String MY_GALLERY_LOADED = "myGalleryLoaded";
    public static final String GALLERY_LOADED = "galleryLoaded";
    public static final String LOGOS_LOADED = "logosLoaded";
    public static final String COUNTRY_LIST_LOADED = "countryListLoaded";
    public static final String INIT_LOADED = "initLoaded";
    public static final String MYLOCATIONS_LOADED = "myLocationsLoaded";
    public static final String BANNER_STATE_CHANGED = "bannerStateChanged";
    public static final String MAIN_SCREEN = "mainScreen";
    public static final String SEARCH_LOADED = "searchLoaded";
    public static final String TOP_IMEDIA_LOADED = "topIMediaLoaded";
    public static final String TOP_IPROFILE_LOADED = "topIProfileLoaded";
    public static final String LAST_SECTION_LOADED = "lastSectionLoaded";
    public static final String GET_DIALOG_REQUESTS_STATUS = "getDialogRequestsStatus";
    public static final String THERE_ARE_NEW_MESSAGES = "thereAreNewMessages";
    public static final String THERE_ARE_NEW_IMAILS = "thereAreNewIMails";
    public static final String IMAILS_SET_READ = "iMailsSetRead";
    public static final String IMAIL_MESSAGE_STATUS = "imailMessageStatus";
    public static final String MY_ROOMS_ACTIVE_ROOMS_LOADED = "myRoomsActiveRoomsLoaded";
    public static final String MY_ROOM_INFO = "myRoomInfo";

    public static final String GET_MY_PROFILE_OPTIONS_LOADED = "GetMyProfileOptionsLoaded";

    public static final String TERMS_OF_SERVICE_ACCEPTED = "termsOfServiceAccepted";
    public static final String WRONG_VERSION = "wrongVersion";

    public static final String SHOW_TERMS_OF_SERVICE = "showTermsOfService";

    public static final String ROOM_REMOVED = "roomRemoved";
    public static final String MY_ROOM_REJECTED = "myRoomRejected";
    public static final String MY_ROOM_STATUS_CHANGED = "myRoomStatusChanged";
    public static final String NETWORK_ERROR = "networkError";
    public static final String CREDITS_TOPUP_COINS_LOADED = "creditsTopupCoinsLoaded";
    public static final String CREDITS_BUY_POWERPLAYS_LOADED = "creditsBuyPowerplaysLoaded";
    public static final String CREDITS_GET_POWERPLAYS_PRICE_LIST_LOADED = "creditsGetPowerplaysPriceListLoaded";
    public static final String CREDITS_GET_COINS_PRICE_LIST_LOADED = "creditsGetCoinsPriceListLoaded";
    public static final String CREDITS_GET_ACL_LOADED = "creditsGetACLLoaded";
    public static final String CREDITS_FEATURE_BUY_LOADED = "creditsFeatureBuyLoaded";
    public static final String CREDITS_FEATURE_USE_LOADED = "creditsFeatureUseLoaded";

    public static final String PROTOCOL_UNKNOWN = "protocolUnknown";
    public static final String WRONG_SESSION = "wrongSession";
    public static final String APP_DATA_INITED = "appDataInited";
    public static final String CACHE_INITED = "cacheInited";
    public static final String PICTURE_LOADED = "pictureLoaded";
    public static final String IMAGE_PACK_LOADED = "imagePackLoaded";
    public static final String SCREEN_CHANGED_SIZE = "screenChangedSize";

    public static final String NOT_LOGGED_IN = "notLoggedIn";

    public static final String TRIAL_EXPIRED = "trialExpired";
    public static final String LETS_START = "letsStart";

    public static final String CREDITS_BALANCE_COINS_CHANGED = "creditsBalanceCoinsChanged";
    public static final String CREDITS_BALANCE_POWERPLAYS_CHANGED = "creditsBalancePowerplaysChanged";
    
    
    public static final String CREDITS_TOPUP_TRANSACTION_START = "creditsTopupTransactionStart";
    public static final String CREDITS_TOPUP_TRANSACTION_FINISH = "creditsTopupTransactionFinish";
	public static final String BILLING_NOT_SUPPORTED = "billingNotSupported";

	public static final String SHOW_RATE_DIALOG = "showRateDialog";
	public static final String SHOW_USE_POWERPLAY_DIALOG = "showUsePowerplayDialog";

    public static final String BILLING_FINISHED = "billingFinished";
    public static final String PURCHASE_STATE_CHANGED = "purchaseStateChanged";


    /**
     * These two values read billingService..., not googlePlay..., so a listener matching on the
     * literal must use the value and not a string derived from the constant name.
     */
    public static final String GOOGLE_PLAY_SERVICE_CONNECTED = "billingServiceConnected";
    public static final String GOOGLE_PLAY_SERVICE_DISCONNECTED = "billingServiceDisconnected";
    public static final String MARKET_SERVICE_IS_DISCONNECTED = "marketServiceIsDisconnected";
    public static final String GOOGLE_PLAY_TRANSACTION_CANCELLED = "googlePlayTransactionCancelled";
    public static final String GOOGLE_PLAY_TRANSACTION_FAILED = "googlePlayTransactionFailed";
	public static final String GOOGLE_PLAY_TRANSACTION_USER_CANCELLED = "googlePlayTransactionUserCancelled";
    public static final String GOOGLE_PLAY_TRANSACTION_REFUNDED = "googlePlayTransactionRefunded";
	public static final String GOOGLE_PLAY_TRANSACTION_BILLING_NOT_SUPPORTED = "googlePlayTransactionBillingNotSupported";
	public static final String GOOGLE_PLAY_TRANSACTION_OK = "googlePlayTransactionOk";
    public static final String VERIZON_INAPP_BILLING_NOT_SUPPORTED = "verizonInappBillingNotSupported";
	public static final String VERIZON_INAPP_FAILED = "verizonInappFailed";
	public static final String VERIZON_INAPP_OK = "verizonInappOk";
	public static final String PERMANENT_BAN = "permanentBan";
	public static final String EVENTS_DIALOG_INFO = "dialogInfo";
	public static final String EVENTS_DIALOG_CLOSE = "dialogClose";
	public static final String EVENTS_DIALOG_UPDATE = "dialogUpdate";
	
    /**
     * The one facade handed out by getInst; null until the first call.
     */
    private static ApplicationFacade facadeInstance = null;
    /**
     * Static and assigned only on the first getInst call, so it stays null until some code has
     * called getInst.
     */
    private static ConnectionClass connectionThread = null;

    /**
     * Builds the facade lazily on the first call and returns the same object on every later call;
     * the connection is fetched in the same branch, so both fields are set together.
     */
    public static ApplicationFacade getInst() {
        if ( facadeInstance == null ) {
            // Constructing the facade runs PureMVC's initialization, which calls the overridden
            // initializeController below and registers all command bindings.
            facadeInstance = new ApplicationFacade();
            connectionThread = ConnectionClass.getInstance();
        }
        return facadeInstance;
    }

    /**
     * Instance accessor for the static connection; it returns null if reached before getInst has
     * run its first branch.
     */
    public ConnectionClass getConnectionThread() {
        return connectionThread;
    }

    @Override
    protected void initializeController()
    {
        // The base call creates the controller that registerCommand relies on, so it must come
        // before the registrations.
        super.initializeController();
        // Each line maps a notification name to a constructor reference; PureMVC calls that
        // factory for every matching notification, so each send gets a new command instance and no
        // command state carries over between sends.
        registerCommand( STARTUP, StartupCommand::new );
        registerCommand( ENTER_ROOM, EnterRoomCommand::new );
        registerCommand( LEAVE_ROOM, LeaveRoomCommand::new );
        registerCommand( LEAVE_DIALOG, LeaveDialogCommand::new );
        registerCommand( PLAIN_PUBLIC_MESSAGE, PlainPublicMessageCommand::new );
        registerCommand( PLAIN_PRIVATE_MESSAGE, PlainPrivateMessageCommand::new );
        registerCommand( PLAIN_DIALOG_MESSAGE, PlainDialogMessageCommand::new );
        registerCommand( CHANGE_MY_PROFILE, ChangeMyProfileCommand::new );
        registerCommand( CHANGE_MY_COUNTRY, ChangeMyCountryCommand::new );
        registerCommand( CHANGE_MY_PROFILE_UPIC, ChangeMyProfileUpicCommand::new );
        registerCommand( DIALOG_REQUEST_ACCEPT, DialogRequestAcceptCommand::new );
        registerCommand( DIALOG_REQUEST_REJECT, DialogRequestRejectCommand::new );
        registerCommand( DIALOG_REQUEST_SEND, DialogRequestOutCommand::new );
        registerCommand( SEND_IMAIL, SendIMailCommand::new );
        registerCommand( SET_MESSAGES_READ, SetMessagesReadCommand::new );
        registerCommand( FEEDBACK, FeedbackCommand::new );
        registerCommand( REMOVE_THREAD, RemoveThreadCommand::new );
        registerCommand( SEARCH_BY_NICK, SearchByNickCommand::new );
        registerCommand( SEARCH_BY_PARAMS, SearchByParametersCommand::new );
        registerCommand( REMOVE_PICTURE, RemovePictureCommand::new );
        registerCommand( CREATE_ROOM, CreateRoomCommand::new );
        registerCommand( ENTER_MY_ROOM, EnterMyRoomCommand::new );
        registerCommand( LOGIN, LoginCommand::new );
        registerCommand( REGISTER, RegisterCommand::new );
        registerCommand( VOTE, VoteCommand::new );
        registerCommand( PING_PROFILE, PingProfileCommand::new );
        registerCommand( GET_MY_PROFILE_OPTIONS, GetMyProfileOptionsCommand::new );
        registerCommand( LOGOUT, LogoutCommand::new );
        registerCommand( DIALOG_CANCEL, DialogCancelCommand::new );
        registerCommand( SEND_RESTORE_PASSWORD_EMAIL, SendRestorePasswordEmailCommand::new );
    }

    /**
     * Call after getInst; it sends STARTUP with no body and no type, which makes PureMVC create a
     * StartupCommand and run it.
     */
    public void startup()
    {
        notifyObservers( new Notification( STARTUP, null, null ) );
    }

}
