/*
 * Turns application-wide PureMVC notifications about login, sessions, rooms, chat dialogs, mail
 * and billing into UI reactions and follow-up requests. handleNotification moves each note onto
 * the main thread when a MainActivity exists, and processMessage then picks one branch by the note
 * name, reading the note type as an integer status code that the status branches treat as success
 * or no error when it is 0. Branches either show notifications, toasts or views, or queue requests
 * through RequestMaker and start or stop the connection thread and WebSocket. Values kept in
 * PersistantStorage drive the rate and use-powerplays prompts: successful logins advance them, and
 * a due prompt is raised by sending a notification that this same mediator receives and shows.
 */
package com.fenritor.pca.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.ads.Ads;
import com.fenritor.pca.billing.inapp.PowerchatInappDialog;
import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Credits;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.datamodel.chat.DialogRequestIn;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.util.EventsDialogData;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.http.WebSocket;
import com.fenritor.pca.receivers.InstallReferrerReceiver;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.BanNotification;
import com.fenritor.pca.view.notification.DialogNewSignup;
import com.fenritor.pca.view.notification.DialogRequestExpiredNotification;
import com.fenritor.pca.view.notification.EventsDialogCloseNotification;
import com.fenritor.pca.view.notification.EventsDialogInfoNotification;
import com.fenritor.pca.view.notification.EventsDialogUpdateNotification;
import com.fenritor.pca.view.notification.InboxNotification;
import com.fenritor.pca.view.notification.LeftDialogNotification;
import com.fenritor.pca.view.notification.NENotification;
import com.fenritor.pca.view.notification.NonLoginNotification;
import com.fenritor.pca.view.notification.RateNotification;
import com.fenritor.pca.view.notification.RejectedDialogNotification;
import com.fenritor.pca.view.notification.RequestDialogNotification;
import com.fenritor.pca.view.notification.UnknownProtocolNotification;
import com.fenritor.pca.view.notification.UsePowerplaysNotification;
import com.fenritor.pca.view.notification.WrongSessionNotification;
import com.fenritor.pca.view.notification.WrongVersionNotification;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import java.util.List;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;
import org.puremvc.java.patterns.observer.Notification;

/**
 * Registered with no view component, so it acts only through the notifications it receives and the
 * singletons it calls.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GeneralMessageProcessorMediator extends Mediator {

    /**
     * Serves both as the mediator name given to the PureMVC base class and as the log tag for
     * processing failures.
     */
    public static final String GENERAL_MESSAGE_PROCESSOR_MEDIATOR = "generalMessageProcessorMediator";

    public GeneralMessageProcessorMediator() {
        super(GENERAL_MESSAGE_PROCESSOR_MEDIATOR, null);
    }

    /**
     * Storage key for the number of successful logins since the use-powerplays prompt was last
     * shown or credits were spent; processUsePowerplaysDialog increments it and
     * clearUsePowerplayData sets it back to 0.
     */
    private final String USE_POWERPLAYS_LOGIN_COUNT_KEY = "use_powerplays_login_count";
    /**
     * Storage key for the millisecond timestamp of the last prompt or credit use;
     * showUsePowerplayDialog reads a missing value as 0, so on a fresh store the seven-day wait
     * counts as already over.
     */
    private final String USE_POWERPLAYS_LAST_DIALOG_TIME_KEY = "use_powerplays_last_dialog_time_key";

    /**
     * Each name here has to match a string compared in processMessage, because the facade delivers
     * only listed names; "showRateDialog" and "showUsePowerplayDialog" are listed so the
     * notifications this mediator sends itself come back to it.
     */
    @Override
    public String[] listNotificationInterests() {
        String interests[] = {
                "dialogRequestSendStatus",
                "cacheInited",
                "myRoomMessagesLoaded",
                "networkError",
                "myRoomStatusChanged",
                "roomInfoLoaded",
                "initLoaded",
                "addToFriendListStatus",
                "notLoggedIn",
                "leaveDialogStatus",
                "removeThreadStatus",
                "dialogRequestInLoaded",
                "acceptDialogRequestStatus",
                "userLeavesDialog",
                "thereAreNewMessages",
                "userAcceptDialog",
                "thereAreNewIMails",  // params: number of incoming mails, are there new messages, sender nick, sender account id
                "iMailsLoaded",
                "dialogRequestFinished",
                "logoutStatus",
                "enterMyRoomStatus",
                "permanentBan",
                "creditsGetCoinsPriceListLoaded",
                "creditsGetACLLoaded",
                "wrongSession",
                "protocolUnknown",
                "addToBlackListStatus",
                "billingNotSupported",
                "registerStatus",
                "marketServiceIsDisconnected",
                "loginStatus",
                "imailMessageStatus",
                "dialogInfo",
                "dialogClose",
                "dialogUpdate",
                "showRateDialog",
                "wrongVersion",
                "showUsePowerplayDialog",
                "creditsTopupTransactionFinish",
                "creditsFeatureUseLoaded",
                "verizonInappBillingNotSupported",
                "verizonInappFailed",
                "verizonInappOk",
                "billingServiceConnected",
                "billingServiceDisconnected"
        };

        return interests;
    }

    /**
     * When MainActivity exists, processing is posted to its main looper so UI work runs on the UI
     * thread, and the method returns at once; exceptions thrown later inside the posted run are
     * not caught here. Only if creating the Handler or posting throws does control fall through to
     * the direct call at the end.
     */
    @Override
    public void handleNotification(final INotification note) {
        MainActivity activity = MainActivity.getInstance();

        if (activity != null) {
            try {
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        processMessage(note);
                    }
                });
                return;
            } catch (Throwable err) {
                // A failure to post is swallowed so that the fallback call below can still process
                // the note.
                ;
            }
        } else {
            // Runs on the notifying thread. If this throws, the error is logged and the note is
            // not processed again.
            try { // be safe
                processMessage(note);
                return;
            } catch (Throwable err) {
                Log.e(GENERAL_MESSAGE_PROCESSOR_MEDIATOR, "processMessage failed: " + note.getName(), err);
                return;
            }
        }

        // fallback: process directly once more
        try {
            // A Throwable here is logged, so a failing note is reported.
            processMessage(note);
        } catch (Throwable err) {
            Log.e(GENERAL_MESSAGE_PROCESSOR_MEDIATOR, "processMessage failed: " + note.getName(), err);
        }
    }

    /**
     * Every branch sits in one chain of name comparisons, so the first matching name wins and a
     * note runs at most one branch. A null or non-numeric type leaves the status at 0; for
     * example, type "2" on dialogRequestSendStatus selects blacklisted_by_target, while type "ok"
     * gives 0 and shows nothing.
     */
    private void processMessage(final INotification note) {
        // Branches that build notifications pass this activity, so they need an activity to be
        // current when the note is processed.
        Activity activity = ActivityUtils.getActivity();

        int type = 0;
        try {
            type = Integer.parseInt(note.getType());
        } catch (Exception ex) {
            ;
        }

        if ("dialogRequestSendStatus".equals(note.getName())) {
            // Status 0 means the request went out; any other code first hides the pending alert
            // dialog and then toasts a message, with code 100 and any unlisted code sharing the
            // unknown_error text.
            if (type != 0) {
                ChatData.getInstance().hideAlertDialog();

                int messageId = 0;

                switch (type) {

                case 98: {
                    messageId = R.string.not_logged_in;
                    break;
                }
                case 1: {
                    messageId = R.string.can_not_send_dialog_request_to_specified_user;
                    break;
                }
                case 2: {
                    messageId = R.string.blacklisted_by_target;
                    break;
                }
                case 100: {
                    messageId = R.string.unknown_error;
                    break;
                }
                default: {
                    messageId = R.string.unknown_error;
                    break;
                }
                }

                PCDialogs.toastFromNonInterfaceThread(
                        MainActivity.getInstance().getBaseContext(),
                        messageId);
            }
        } else
        if ("cacheInited".equals(note.getName())) {
            // The init multicall is queued first, a login is added only when both the stored login
            // and password are non-null, and the connection thread is started last.
            RequestMaker.getInstance().addMulticallInit();

            if (ChatData.getInstance().getLogin()!=null && ChatData.getInstance().getPassword()!=null) {
                RequestMaker.getInstance().login(ChatData.getInstance().getLogin(), ChatData.getInstance().getPassword());
            }
            
            ConnectionClass.getInstance().startThread();
        }
        else

        if ("myRoomMessagesLoaded".equals(note.getName())) {
            // Codes 1 to 3 map to specific room-message errors, any other non-zero code to
            // unknown_error, and 0 shows nothing.
            if (type != 0) {
                int messageId = 0;

                switch (type) {

                case 1: {
                    messageId = R.string.empty_roomid;
                    break;
                }
                case 2: {
                    messageId = R.string.unknown_roomid;
                    break;
                }
                case 3: {
                    messageId = R.string.wrong_limit_value;
                    break;
                }
                default: {
                    messageId = R.string.unknown_error;
                    break;
                }
                }

                PCDialogs.toastFromNonInterfaceThread(
                        MainActivity.getInstance().getBaseContext(),
                        messageId);
            }
        } else

        if ("networkError".equals(note.getName())) {
            // wait until a visible network error notification is gone before showing a new one
            new Thread() {
                public void run() {
                    // Checks every 100 ms with no upper limit, so the wait lasts as long as the
                    // earlier network error notification stays visible.
                    while (NENotification.isVisible()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) { }
                    }

                    // Leaves a further 400 ms gap after the old notification disappears before a
                    // new one is built.
                    try { Thread.sleep(400); } catch (Exception ex) { }

                    // Looked up after the wait rather than captured before it, so the notification
                    // attaches to whichever activity is current when it is shown, and is skipped
                    // if there is none.
                    Activity activity = ActivityUtils.getActivity();
                    if (activity != null) {
                        NENotification nene = new NENotification(activity);
                        nene.showIfNotShown(activity);
                    }
                }
            }.start();
        } else

        if ("myRoomStatusChanged".equals(note.getName())) {
            // A change to the user's own room only re-requests the room list.
            RequestMaker.getInstance().addRoomlist();
        } else

        if ("roomInfoLoaded".equals(note.getName())) {
            // The body is the room id as a Long; for status 2 the room is dropped from ChatData,
            // both room lists are re-requested, and other observers receive roomRemoved with the
            // same id and type "0".
            if (type == 2) { // wrong_roomid
                ChatData.getInstance().removeRoom((Long)note.getBody());

                RequestMaker.getInstance().addRoomlist();
                RequestMaker.getInstance().myRoomsActiveRooms();

                ApplicationFacade.getInst().sendNotification("roomRemoved", note.getBody(), "0");
            }
        } else

        if ("initLoaded".equals(note.getName())) {
            // Once init data arrives, the install referrer is sent and the room list requested,
            // then the WebSocket is stopped; the only WebSocket.start here is in the successful
            // loginStatus branch.
            RequestMaker.getInstance().setReferrer(InstallReferrerReceiver.getReferrer());
            RequestMaker.getInstance().addRoomlist();

            WebSocket.stop();
        } else

        if ("addToFriendListStatus".equals(note.getName())) {
            if (type != 0) {
                int messageId = 0;

                switch (type) {

                case 98: {
                    messageId = R.string.not_logged_in;
                    break;
                }
                case 1: {
                    messageId = R.string.target_not_specified;
                    break;
                }
                case 2: {
                    messageId = R.string.blacklisted_by_target;
                    break;
                }
                case 3: {
                    messageId = R.string.unknown_target;
                    break;
                }
                default: {
                    messageId = R.string.unknown_error;
                    break;
                }
                }

                PCDialogs.toastFromNonInterfaceThread(
                        MainActivity.getInstance().getBaseContext(),
                        messageId);
            }
        } else

        if ("notLoggedIn".equals(note.getName())) {
            // Acts only while ChatData reports a logged-in state: it clears that flag, rebuilds
            // ChatData, queues a fresh init multicall and then tells the user.
            if (ChatData.getInstance().isLoggedIn()) {
                ChatData.getInstance().setLoggedIn(false);

                /// CLEAN IT
                ChatData.recreate();

                RequestMaker.getInstance().addMulticallInit();

                /// notify the user
                NonLoginNotification nonLoginNotification = new NonLoginNotification(activity);
                nonLoginNotification.showIfNotShown(activity.getBaseContext());
            }
        } else

        if ("permanentBan".equals(note.getName())) {
            // The ban is recorded in ChatData and both the connection thread and the WebSocket are
            // stopped before the ban notice is shown.
            ChatData.getInstance().setIsBanned(true);
            ConnectionClass.getInstance().stop();
            WebSocket.stop();

            new BanNotification(activity).showIfNotShown(activity);
        } else

        if ("wrongSession".equals(note.getName())) {
            // Throws away all chat state, repeats the ads server request and queues a fresh init
            // multicall, then stops the WebSocket until a later successful loginStatus starts it
            // again.
            ChatData.recreate();

            // try to re-init session
            Ads.getInstance().sendServerRequest();
            RequestMaker.getInstance().addMulticallInit();

            WebSocket.stop();

            WrongSessionNotification wsn = new WrongSessionNotification(activity);
            wsn.showIfNotShown(activity);
        } else if ("wrongVersion".equals(note.getName())) {
            WrongVersionNotification wvn = new WrongVersionNotification(activity);
            wvn.showIfNotShown(activity);
        } else

        if ("protocolUnknown".equals(note.getName())) {
            UnknownProtocolNotification pu = new UnknownProtocolNotification(activity);
            pu.showIfNotShown(activity);
        } else

        if ("leaveDialogStatus".equals(note.getName())
                || "removeThreadStatus".equals(note.getName())) {
            // do nothing
        } else

        if ("dialogRequestInLoaded".equals(note.getName())) {
            // Shows a request notification for the first non-null incoming request only and then
            // returns from processMessage; an empty array or one holding only nulls shows nothing.
            DialogRequestIn rin[] = ChatData.getInstance().getDialogRequestsIn();

            for (DialogRequestIn r : rin) {
                if (r != null) {
                    String companionAccId = r.getFromAccId();

                    RequestDialogNotification dialogDroppedNotification =
                    new RequestDialogNotification(activity, companionAccId);
                    dialogDroppedNotification.show();
                    return;
                }
            }
        } else

        if ("showRateDialog".equals(note.getName())) {
            RateNotification rn = new RateNotification(activity);
            rn.show();
        } else

        if ("acceptDialogRequestStatus".equals(note.getName())) {
            // Type 1 marks the accepted request as expired; otherwise an awaited chat opens.
            if (type == 1) {
                DialogRequestExpiredNotification dialogRequestExpiredNotification =
                        new DialogRequestExpiredNotification(MainActivity.getInstance());
                dialogRequestExpiredNotification.showIfNotShown(activity.getBaseContext());
            } else if (MainActivity.isWaitingForChat()) {
                MainActivity.setWaitingForChat(false);

                // The body has to be the dialog id as a Long; id 0 leaves the flag cleared but
                // opens no view.
                long dialogId = (Long)note.getBody();

                if (dialogId != 0) {
                    ChatView cv = new ChatView(activity, true, dialogId);
                    // The current tab is cleared before the new ChatView is opened into it.
                    TabNavigator.cleanTab();
                    TabNavigator.openView(cv);
                }
            }
        } else

        if ("userLeavesDialog".equals(note.getName())) {
            // The body is the dialog id as a Long, and the dialog must still be known to ChatData
            // because its companion nick is read for the notice.
            long dialogId = (Long)note.getBody();

            MyDialog dialog = ChatData.getInstance().getDialogById(dialogId);

            LeftDialogNotification dialogDroppedNotification =
                    new LeftDialogNotification(activity, dialog.getCompanionNick(), dialogId);
            dialogDroppedNotification.show();
        } else

        if ("userAcceptDialog".equals(note.getName())) {
            ChatData.getInstance().hideAlertDialog();

            // The body is an Object array whose first element is the accepted dialog's id as a
            // Long; the pending alert is hidden before navigating into that dialog.
            Object data[] = (Object[])note.getBody();

            long dialogId = (Long)data[0];

            NavigationController.enterDialog(MainActivity.getInstance(), dialogId);
        } else

        if ("thereAreNewIMails".equals(note.getName())) {
            Object obj[] = (Object[])note.getBody();

            int newCount = (Integer)obj[0];
            boolean areNewMessages = (Boolean)obj[1];
            String nick = (String)obj[2];
            String accId = (String)obj[3];


            View v = TabNavigator.currentView();
            // No notice is shown when nothing is new or when the current view is the message
            // thread for the same sender account; e.g. with areNewMessages true and accId "a1", an
            // open thread for "a1" shows nothing, while a thread for another account still gets
            // the notice.
            if (areNewMessages && !(v instanceof MessageThreadView && accId!=null && accId.equals(((MessageThreadView)v).getUserId()))) {

                String title = "";

                // Without a nick the title counts messages: newCount 1 selects the singular string
                // and any other count the plural one, both formatted with the count; with a nick
                // the title names the sender instead.
                if (nick == null) {
                    title = activity.getResources().getString(newCount == 1 ? R.string.inapp_incomingmessage : R.string.inapp_incomingmessages, newCount);
                } else {
                    title = activity.getResources().getString(R.string.inapp_incomingmessage_name, nick);
                }

                new InboxNotification(activity, title, accId).show();
            }
        }
        else if ("iMailsLoaded".equals(note.getName()) ||
                "roomInfoLoaded".equals(note.getName())) {
            // nothing to do
        }
        else

        if ("dialogRequestFinished".equals(note.getName())) {
            // The body is the request's MyDialog.Status; only a rejected request hides the alert
            // and shows the notice built from the target account id.
            MyDialog.Status status = (MyDialog.Status)note.getBody();

            if (!status.isAccepted()) {
                ChatData.getInstance().hideAlertDialog();

                RejectedDialogNotification rdn = new RejectedDialogNotification(activity,
                        status.getToAccId());
                rdn.show();
            }
        } else

        if ("enterMyRoomStatus".equals(note.getName())) {

            final Activity act = activity;

            (new Thread() {
                // enter the room on the main thread after a short delay
                @Override
                public void run() {
                    try {
                        // Waits half a second off the UI thread, then posts the room entry to the
                        // main looper of the activity that was current when the note arrived.
                        Thread.sleep(500); // 0.5s

                    } catch (Exception ex) {
                        ;
                    }

                    Handler handler = new Handler(act.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The body is the room id as a Long; unlike the parse at the top of
                            // processMessage, this parse has no fallback, so the note type must be
                            // numeric here.
                            SceneFinderView.enterRoom(act,
                                    (Long)note.getBody(),
                                    Integer.parseInt(note.getType())
                                    );
                        }
                    });
                }
            }).start();
        } else

        if ("creditsGetCoinsPriceListLoaded".equals(note.getName())) {
            // The arrival of the coin price list is what triggers the check of whether the
            // use-powerplays prompt is due.
            showUsePowerplayDialog();
        } else

        if ("creditsGetACLLoaded".equals(note.getName())) {
            // Walks each feature id in the credits list and looks the feature up again through
            // ChatData, skipping a null credits object, a null list or a missing feature; the buy
            // price is read but not stored.
            Credits credits = ChatData.getInstance().getCredits();

            if (credits != null) {
                List<String> fList = credits.getFeatureList();
                CreditsFeature f;

                if (fList != null) {
                    for(String id : fList) {
                        f = ChatData.getInstance().getCredits().getFeature(id);

                        if (f != null) {
                            f.getBuyPrice();
                        }
                    }
                }
            }
        } else
            if ("addToBlackListStatus".equals(note.getName())) {
                // The body is the blacklisted account id; the toast naming the nick appears only
                // for a non-empty id whose profile is in ChatData, but the navigator steps back in
                // every case.
                String accId = (String)note.getBody();

                if (accId != null && !"".equals(accId)) {
                    Profile p = ChatData.getInstance().getProfileById(accId);

                    if (p != null) {
                        PCDialogs.toastFromNonInterfaceThread(
                                ActivityUtils.getActivity(),
                                MainActivity.getInstance().getResources().getString(
                                        R.string.was_added_to_blacklist,
                                        p.getNick()
                                 )
                        );
                    }
                }

                TabNavigator.back(false);
            } else
                if ("billingNotSupported".equals(note.getName())) {
                    PowerchatInappDialog.createDialog(2).show();
                } else if ("registerStatus".equals(note.getName())) {
                    // Only status 0 shows the signup dialog with the free powerplay text.
                    if (type == 0) {
                        new DialogNewSignup(MainActivity.getInstance(), R.string.signup_powerplay_free).show();
                    }
                } else
                    if ("marketServiceIsDisconnected".equals(note.getName())) {
                        PCDialogs.toastFromNonInterfaceThread(
                                MainActivity.getInstance().getBaseContext(),
                                R.string.market_service_was_disconnected);
                    } else
                        if ("loginStatus".equals(note.getName())) {
                            // On status 0 the body is an Object array whose elements 2 and 3 hold
                            // the email and password; they become the stored credentials that
                            // cacheInited uses for its login, and the email is recorded as the
                            // last successful login.
                            if (type == 0) {
                                Object []o = (Object[]) note.getBody();
                                String email = (String) o[2];
                                String password = (String) o[3];

                                ChatData.getInstance().setLogin(email);
                                ChatData.getInstance().setPassword(password);
                                ChatData.setLastSuccessLogin(email);

                                // start websocket after a successful login
                                WebSocket.start();

                                // Both counters advance once per successful login: the rate
                                // counter may raise showRateDialog at once, while the
                                // use-powerplays counter only grows until showUsePowerplayDialog
                                // checks it.
                                processShowRateDialog();
                                processUsePowerplaysDialog();
                            }

                            // Runs after every loginStatus note, whatever its status.
                            RequestMaker.getInstance().postSuccessfullLogin();
                        } else

                            if ("imailMessageStatus".equals(note.getName())) {
                                // Only status 4 with a String body triggers a profile request for
                                // that id, passing true as the second argument.
                                if (type == 4) {
                                    if (note.getBody() != null && note.getBody() instanceof String) {
                                        RequestMaker.getInstance().profile((String)note.getBody(), true);
                                    }
                                }
                            } else
                                if ("dialogInfo".equals(note.getName())) {
                                    // The three events-dialog notes all carry EventsDialogData as
                                    // their body and use showIfNotShown, unlike the plain show
                                    // used for the rate, request and inbox notices.
                                    EventsDialogInfoNotification eventsDialogInfoNotification =
                                            new EventsDialogInfoNotification(activity, (EventsDialogData)note.getBody());
                                    eventsDialogInfoNotification.showIfNotShown(activity);
                                } else
                                    if ("dialogClose".equals(note.getName())) {
                                        EventsDialogCloseNotification eventsDialogCloseNotification =
                                                new EventsDialogCloseNotification(activity, (EventsDialogData)note.getBody());
                                        eventsDialogCloseNotification.showIfNotShown(activity);
                                    } else
                                        if ("dialogUpdate".equals(note.getName())) {
                                            EventsDialogUpdateNotification eventsDialogUpdateNotification =
                                                    new EventsDialogUpdateNotification(activity, (EventsDialogData)note.getBody());
                                            eventsDialogUpdateNotification.showIfNotShown(activity);
                                        } else
                                            if ("showUsePowerplayDialog".equals(note.getName())) {
                                                // Reached when showUsePowerplayDialog found the
                                                // prompt due and sent this note back through the
                                                // facade.
                                                UsePowerplaysNotification notification = new UsePowerplaysNotification(activity);
                                                notification.show();
                                            } else
                                                if ("creditsTopupTransactionFinish".equals(note.getName())) {
                                                    // A finished top-up, like a used feature below,
                                                    // resets the login counter and restarts the
                                                    // seven-day wait, the same reset the prompt itself
                                                    // performs.
                                                    clearUsePowerplayData();
                                                } else
                                                    if ("creditsFeatureUseLoaded".equals(note.getName())) {
                                                        clearUsePowerplayData();
                                                    } else
                                                        if ("verizonInappBillingNotSupported".equals(note.getName())) {
                                                            PCDialogs.toastFromNonInterfaceThread(activity, R.string.billing_not_supported);
                                                        } else
                                                            if ("verizonInappFailed".equals(note.getName())) {
                                                                PCDialogs.toastFromNonInterfaceThread(activity, R.string.verizon_inapp_failed);
                                                            } else
                                                                if ("verizonInappOk".equals(note.getName())) {
                                                                    PCDialogs.toastFromNonInterfaceThread(activity, R.string.verizon_inapp_ok);
                                                                } else
                                                                    if ("billingServiceConnected".equals(note.getName())) {

                                                                    } else
                                                                        if ("billingServiceDisconnected".equals(note.getName())) {

                                                                        }

    }

    /**
     * Counts successful logins and asks for a rating on the third. Traced from an empty store:
     * logins store 1, 2, then 3 while sending showRateDialog, then 4; on the fifth the count
     * becomes 5, which is not below 5, so nothing is stored and the value stays at 4, making the
     * prompt appear once. The notification returns to this mediator, whose showRateDialog branch
     * shows RateNotification.
     */
    private void processShowRateDialog() {
        final String LOGIN_COUNT = "login_count";

        int count = PersistantStorage.getInt(LOGIN_COUNT, 0);

        count++;

        if (count==3) {
            ApplicationFacade.getInst().notifyObservers(new Notification("showRateDialog", true, null));
            PersistantStorage.putInt(LOGIN_COUNT, count);
        } else if (count<5) { // we don't want to calculate counter forever
            PersistantStorage.putInt(LOGIN_COUNT, count);
        }
    }

    /**
     * Stamps the current time and zeroes the login counter, so the next prompt needs both seven
     * more days and five more successful logins.
     */
    private void clearUsePowerplayData() {
        PersistantStorage.putLong(USE_POWERPLAYS_LAST_DIALOG_TIME_KEY, System.currentTimeMillis());
        PersistantStorage.putInt(USE_POWERPLAYS_LOGIN_COUNT_KEY, 0);
    }

    /**
     * Only increments the stored counter; the decision to prompt waits until the coin price list
     * loads.
     */
    private void processUsePowerplaysDialog() {
        int count = PersistantStorage.getInt(USE_POWERPLAYS_LOGIN_COUNT_KEY, 0);

        count++;

        PersistantStorage.putInt(USE_POWERPLAYS_LOGIN_COUNT_KEY, count);
    }

    /**
     * Raises the prompt when more than seven days have passed since the stored timestamp and at
     * least five logins are counted. The window is 60*60*24*7*1000 = 604,800,000 ms; with count 5
     * and the last prompt eight days ago both tests pass, the data is reset first, and the
     * showUsePowerplayDialog note comes back to processMessage. A count of 4, or a prompt six days
     * ago, shows nothing.
     */
    private void showUsePowerplayDialog() {
        final long MILSEC_IN_7DAYS = 60l * 60l * 24l * 7l * 1000l;

        int count = PersistantStorage.getInt(USE_POWERPLAYS_LOGIN_COUNT_KEY, 0);
        long lastTime = PersistantStorage.getLong(USE_POWERPLAYS_LAST_DIALOG_TIME_KEY, 0);

        if (lastTime + MILSEC_IN_7DAYS < System.currentTimeMillis() && count >= 5) {
            clearUsePowerplayData();

            ApplicationFacade.getInst().notifyObservers(new Notification("showUsePowerplayDialog", true, null));
        }
    }
}
