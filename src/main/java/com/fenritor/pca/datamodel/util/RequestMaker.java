/*
 * Builds the body of the client's multicall requests. Each public action turns its arguments into
 * a command object with cmd, an optional prio and params, then queues a Runnable on a single
 * background QueueThread. On that thread addSection names the command "section_N" and drops it if
 * the same parser class and id key are already in DataParser.jsonRequests. Otherwise it stores the
 * command in data and registers its parser in DataParser.parserData under the same name. Without a
 * session id only init, login and online-count commands go into data; the rest wait in
 * scheduledSections until a later addSection call made with a session flushes them. getJSONData
 * wraps data with an auth block, clear empties it, and the DataParser.objJsonRequests lock guards
 * this shared state, including while the queue thread drains.
 */
package com.fenritor.pca.datamodel.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.billing.BillingManager;
import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.Security;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.multicall.parser.MulticallAddToMyBlackListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallAddToMyFriendListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallBannerParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsBuyPowerplaysParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsFeatureBuyParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsFeatureUseParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsGetACLParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsGetCoinsPriceListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsGetPowerplaysPriceListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsTopupCoinsParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsTopupTransactionFinishParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallCreditsTopupTransactionStartParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDeleteMyInboxThreadParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDeleteMyMediatItemParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogAcceptParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogCancelParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogLeaveParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogRejectParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogRequestParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogUsersParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallDialogWriteMessage;
import com.fenritor.pca.datamodel.multicall.parser.MulticallEchoEventParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallFeedbackParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetCountriesListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetDialogRequestsStatusParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetImagePackParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetMyProfileOptionsParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetMyProfileVisitsLogParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetMyProfileVotedByParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallGetOnlinePeopleCountParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallInAppLogParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallInitParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallInstallReferrerParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallLoginParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallLogoListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallLogoutParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMarkMyInboxMessagesRead;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyBlackListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyFriendListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyInboxParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyMediaParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyProfileEditCountryParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyProfileEditParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyProfilePossibleLocationsParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyRoomCreateParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyRoomRequestParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallMyRoomStatusParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallPingProfileParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileFriendListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileInfoParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileMediaParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileSearchParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileVoteParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRegisterParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRemoveFromMyBlackListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRemoveFromMyFriendListParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomEnterParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomInfoParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomLeaveParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomMessagesParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomUsersParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomWritePrivateParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomWritePublicParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomlistParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallRoomsIAmInParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallSendInboxMessagelParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallSendRestorePasswordEmailParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallSetGCMRegIdParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallTopMediaParser;
import com.fenritor.pca.datamodel.multicall.parser.MulticallTopPeoplesParser;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.services.InitService;
import com.fenritor.pca.utils.DeviceInfo;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that collects pending request sections. Queued runnables write to this one instance's
 * data, scheduledSections and flags, so callers should always reach it through getInstance rather
 * than constructing another.
 */
public class RequestMaker {
    /**
     * Joined with version into the auth "version" value by getJSONData, so the defaults give
     * "1.0/android".
     */
    public static final String name = "android";
    /**
     * Not final, so other code can replace the version string that getJSONData reports in every
     * request.
     */
    public static String version = "1.0";

    /**
     * Prefix of every section key that addSection creates, followed by the counter value, as in
     * "section_0", "section_1".
     */
    public static final String SECTION_PREFIX = "section_";
    /**
     * Only getSectionId changes this counter and nothing here resets it, so section names are not
     * reused while the process lives, even across clear.
     */
    private static long sectionId = 0;

    /**
     * Created lazily by getInstance on its first call.
     */
    private static RequestMaker instance = null;

    /**
     * Pending sections keyed by section name, each value a command object from
     * getMulticallCommandJSONObject or one merged in by addSections. clear swaps in a fresh object
     * rather than emptying this one.
     */
    private JSONObject data = new JSONObject();
    /**
     * Set to true whenever any section enters data (addSection, fillScheduledData, addSections)
     * and reset only by clear.
     */
    private boolean hasData = false;

    /**
     * Raised by user-driven actions after they queue their sections, never by addSection itself,
     * so it marks a pending batch that contains more than background refreshes. Reset by clear.
     */
    private boolean hasImportantData = false;

    /**
     * Each entry is {sectionName, command, parser}, parked by addSection while there is no session
     * id. The name is already taken from the counter and the hash is already in
     * DataParser.jsonRequests when an entry is parked.
     */
    private List<Object[]> scheduledSections = new ArrayList<Object[]>();

    /**
     * Created and started by the first addToThreadQueue call; stays null until then.
     */
    private QueueThread queueThread = null;

    /**
     * Lazy singleton accessor; the first call creates the instance with empty data and no queue
     * thread.
     */
    public static RequestMaker getInstance() {
        if (instance == null) {
            instance = new RequestMaker();

        }
        return instance;
    }

    public void startThread() {
    }

    /**
     * Post-increment hands out the current value and then advances it, so the first section gets 0
     * and becomes "section_0".
     */
    private static long getSectionId() {
        return sectionId++;
    }

    /**
     * True once any section has entered data since the last clear. Sections parked in
     * scheduledSections do not count.
     */
    public boolean hasData() {
        return hasData;
    }

    /**
     * True once a user-driven action has queued work since the last clear.
     */
    public boolean hasImportantData() {
        return hasImportantData;
    }

    /**
     * Background worker that runs queued Runnables one after another. It polls every 200 ms and
     * drains the whole queue while holding the DataParser.objJsonRequests lock, so no other code
     * that locks on that object interleaves with a drain.
     */
    public static class QueueThread extends Thread {
        /**
         * A synchronized list because add is called from arbitrary threads while run removes from
         * the head on the worker thread.
         */
        private final List<Runnable> runnableQueue = Collections.synchronizedList(new ArrayList<Runnable>());

        /**
         * Checked once per loop pass; after stopThread the loop ends once the current drain and
         * sleep are done.
         */
        private boolean active = true;

        /**
         * Runnables are run in insertion order; null entries are skipped.
         */
        public void add(Runnable runnable) {
            runnableQueue.add(runnable);
        }

        /**
         * Only flips the flag and does not interrupt, so a pending drain and up to one 200 ms
         * sleep still happen before run returns.
         */
        public void stopThread() {
            active = false;
        }

        @Override
        public void run() {
            while (active) {
                // Runnables that lock the same object again re-enter the lock they already hold.
                // Follow-up requests that a runnable enqueues are picked up in the same pass,
                // because the size is rechecked after each one.
                synchronized (DataParser.objJsonRequests) {
                    while (runnableQueue.size() > 0) {
                        // Removing from index 0 keeps first-in-first-out order.
                        Runnable runnable = runnableQueue.remove(0);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }

                try {
                    // The poll interval means a queued action can wait up to 200 ms before its
                    // section is added.
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged; the loop keeps going while active is true.
                    PCAUtils.log(ex);
                }
            }
        }
    }

    /**
     * Queues a login command. The dedup id is the fixed "true", so a second login queued while the
     * first login's hash is still in DataParser.jsonRequests is dropped, whatever its credentials.
     * Login is one of the start-up commands, so it enters data even without a session id.
     */
    public void login(final String email, final String password) {
        try {
            JSONObject params = new JSONObject();
            params.put("email", email);
            params.put("password", password);

            // Medium priority, so the command carries no "prio" key.
            final JSONObject section = getMulticallCommandJSONObject("login", params);

            // Credentials are handed to the parser as well as the request.
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallLoginParser(email, password), "true");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Queues a register command; the birthday goes as a numeric Unix time and the dedup id is the
     * current account id read when the runnable runs.
     */
    public void register(final String email, final String password, final String nick, final String gender, final long birthdayUnixTime) {
        try {
            JSONObject params = new JSONObject();
            params.put("email", email);
            params.put("password", password);
            params.put("nick", nick);
            params.put("gender", gender);
            params.put("birthday", birthdayUnixTime);

            final JSONObject section = getMulticallCommandJSONObject("register", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallRegisterParser(), ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Queues the init command and, in the same runnable, the online count, top media, top
     * profiles, country list and graphics pack requests.
     */
    public void addMulticallInit() {
        try {

            final JSONObject section = getMulticallCommandJSONObject("init");

            addToThreadQueue(new Runnable() {
                public void run() {
                    // Holding the lock keeps the init section and the enqueueing of its companions
                    // together. The companions run later in the same drain, after init has taken
                    // its section number.
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallInitParser(), "true");
                        getOnlinePeopleCount();
                        topIMedia();
                        topIProfiles();
                        getCountriesList();
                        getGraphicsPack();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Queues the room list request with the fixed id "true", so only one can be pending at a time.
     */
    public void addRoomlist() {
        final JSONObject section = getMulticallCommandJSONObject("getRoomlist");

        addToThreadQueue(new Runnable() {
            public void run() {
                addSection(section, new MulticallRoomlistParser(), "true");
            }
        });

    }

    /**
     * Decides which parsers may go into data before a session id exists. Here that is the init,
     * login and online-people-count parsers; any other parser is parked in scheduledSections.
     */
    private boolean isOnstartRequest(BaseImplementation parser) {
        return parser instanceof MulticallInitParser
                || parser instanceof MulticallLoginParser
                || parser instanceof MulticallGetOnlinePeopleCountParser;
    }

    /**
     * Adds one command to the pending body on the queue thread and returns its section name, or ""
     * when an entry with the same hash was already recorded. The hash is the parser's class name
     * followed by id. Without a session, non-start-up commands are parked; with one, parked
     * commands are flushed first and the new one is added.
     */
    public String addSection(JSONObject jsonObj, BaseImplementation parser, String id) {
        // Example: a MulticallRoomInfoParser with id "15" gives its full class name followed by
        // "15". A null id is appended as the text "null", so all null-id requests of one parser
        // class share one hash.
        String hash = new StringBuilder(String.valueOf(parser.getClass().getName())).append(id).toString();
        String sectionName = "";
        synchronized (DataParser.objJsonRequests) {
            // Once a hash is recorded, every later request with the same parser class and id goes
            // down the else branch and is dropped until the hash leaves DataParser.jsonRequests.
            if (!DataParser.jsonRequests.contains(hash)) {
                sectionName = SECTION_PREFIX + getSectionId();
                // The hash is recorded before the session check, so a parked command also blocks
                // duplicates while it waits.
                DataParser.jsonRequests.addElement(hash);
                try {
                    if (ChatData.getInstance().getSessId() == null) {
                        if (!isOnstartRequest(parser)) {
                            // The section name is fixed now, so the command keeps the number it
                            // got here when it is flushed later.
                            Object[] obj = new Object[]{sectionName, jsonObj, parser};
                            scheduledSections.add(obj);
                        } else {
                            // Start-up commands go straight into data with their parser registered
                            // under the same key, so the response for this section can be matched
                            // to its parser.
                            data.put(sectionName, jsonObj);
                            DataParser.parserData.put(sectionName, parser);
                            hasData = true;
                        }
                    } else {
                        // A session now exists, so everything parked earlier is moved into data
                        // before the new command is added.
                        if (scheduledSections.size() > 0) {
                            fillScheduledData();
                        }
                        data.put(sectionName, jsonObj);
                        DataParser.parserData.put(sectionName, parser);
                        hasData = true;
                    }
                } catch (Exception ex) {
                    // A failed put is only logged; the name is still returned and the hash stays
                    // recorded.
                    PCAUtils.log(ex);
                }
            } else if (scheduledSections.size() > 0 && ChatData.getInstance().getSessId() != null) {
                fillScheduledData();
            }
        }
        return sectionName;
    }

    /**
     * Moves every parked {name, command, parser} entry into data and DataParser.parserData, then
     * empties the list. If a put throws, the loop stops before clear, so the list keeps every
     * entry and a later flush writes them again under the same names, overwriting.
     */
    private void fillScheduledData() {
        try {
            for (Object[] obj : scheduledSections) {
                data.put((String) obj[0], (JSONObject) obj[1]);
                DataParser.parserData.put((String) obj[0], (BaseImplementation) obj[2]);
                hasData = true;
            }
            scheduledSections.clear();
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the strings in order into a JSON array; an empty array gives "[]".
     */
    private JSONArray makeJSONArray(String[] itms) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < itms.length; i++) {
            arr.put(itms[i]);
        }

        return arr;
    }

    /**
     * Priority levels sent as "prio". MEDIUM is the default and is left out of the command object
     * entirely.
     */
    private final static int MULTICALL_PRIORITY_LOW = 0;
    private final static int MULTICALL_PRIORITY_MEDIUM = 10;
    private final static int MULTICALL_PRIORITY_HIGH = 20;

    /**
     * Builds a {class, priority, id, props} object with the property names as a JSON array. A
     * JSONException returns null instead of throwing.
     */
    public JSONObject getPropsJSONObjectForClass(String serviceClass, int priority, Object id, String[] props) {
        try {
            JSONObject result = new JSONObject();
            result.put("class", serviceClass);
            result.put("priority", priority);
            result.put("id", id);
            result.put("props", makeJSONArray(props));

            return result;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * No params and default priority, e.g. "getTopMedia" gives {"cmd":"getTopMedia","params":[]}.
     */
    public JSONObject getMulticallCommandJSONObject(String cmd) {
        return getMulticallCommandJSONObject(cmd, null, MULTICALL_PRIORITY_MEDIUM);
    }

    /**
     * No params but an explicit priority; only non-medium values add "prio".
     */
    public JSONObject getMulticallCommandJSONObject(String cmd, int priority) {
        return getMulticallCommandJSONObject(cmd, null, priority);
    }

    /**
     * Given params at the default priority, so no "prio" key is written.
     */
    public JSONObject getMulticallCommandJSONObject(String cmd, final JSONObject params) {
        return getMulticallCommandJSONObject(cmd, params, MULTICALL_PRIORITY_MEDIUM);
    }

    /**
     * Builds the command object used by every request here. Example: ("roomLeave", {"roomId":"7"},
     * MULTICALL_PRIORITY_HIGH) gives {"cmd":"roomLeave","prio":20,"params":{"roomId":"7"}}.
     * Returns null if a put throws.
     */
    public JSONObject getMulticallCommandJSONObject(String cmd, final JSONObject params, int priority) {
        try {
            JSONObject result = new JSONObject();
            result.put("cmd", cmd);
            // Medium is the assumed default, so leaving "prio" out keeps medium commands smaller.
            if (priority != MULTICALL_PRIORITY_MEDIUM) {
                result.put("prio", priority);
            }

            // Without params the value is an empty JSON array, not an empty object, so "params" is
            // either [] or an object.
            if (params == null) {
                result.put("params", makeJSONArray(new String[]{}));
            } else {
                result.put("params", params);
            }

            return result;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Builds {class, priority, id, method, params} with the string params as a flat array, e.g.
     * ["a","b"]; null on a JSONException.
     */
    public JSONObject getMethodJSONObjectForClass(String serviceClass, int priority, Object id, String cmd, String[] params) {
        try {
            JSONObject result = new JSONObject();
            result.put("class", serviceClass);
            result.put("priority", priority);
            result.put("id", id);
            result.put("method", cmd);
            result.put("params", makeJSONArray(params));

            return result;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Same shape, but the string params are wrapped once more, so ["a","b"] is sent as [["a","b"]]
     * and the method receives a single array argument.
     */
    public JSONObject getMethodJSONObjectArrayForClass(String serviceClass, int priority, Object id, String cmd, String[] params) {
        try {
            JSONArray paramsArr = new JSONArray();
            paramsArr.put(makeJSONArray(params));

            JSONObject result = new JSONObject();
            result.put("class", serviceClass);
            result.put("priority", priority);
            result.put("id", id);
            result.put("method", cmd);
            result.put("params", paramsArr);

            return result;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Same shape with one object argument: params becomes [params], a one-element array holding
     * the given object.
     */
    public JSONObject getMethodJSONObjectForClass(String serviceClass, int priority, Object id, String cmd, JSONObject params) {
        try {
            JSONObject result = new JSONObject();

            result.put("class", serviceClass);
            result.put("priority", priority);
            result.put("id", id);
            result.put("method", cmd);

            JSONArray paramsArray = new JSONArray();
            paramsArray.put(params);

            result.put("params", paramsArray);

            return result;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Queues a room info request. A room id of 0 is ignored; any other id is sent as a string and
     * also used as the dedup id, so one request per room can be pending.
     */
    public void roomInfo(final long roomId) {
        if (roomId != 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("roomId", "" + roomId);
            } catch (JSONException ex) {
            }
            final JSONObject section = getMulticallCommandJSONObject("getRoomInfo", params);
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallRoomInfoParser(roomId), "" + roomId);
                }
            });
        }
    }

    /**
     * Queues a high-priority myRoomCreate, then in the same runnable the room list, own room
     * status and active rooms refreshes, and marks the batch as important.
     */
    public void enterMyRoom() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("myRoomCreate", MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    // The lock keeps the create command and its follow-up enqueueing together; the
                    // follow-ups run later in the same drain.
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallMyRoomCreateParser(), ChatData.getInstance().getAccId());
                        addRoomlist();
                        myRoomInfo();
                        myRoomsActiveRooms();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority room request with the given name, then an own-room status refresh.
     * The room name is the dedup id, so the same name cannot be requested twice while pending.
     */
    public void createRoom(final String roomName) {
        try {
            JSONObject params = new JSONObject();
            params.put("name", roomName);
            final JSONObject section = getMulticallCommandJSONObject("myRoomRequest", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallMyRoomRequestParser(), roomName);
                        myRoomInfo();
                    }
                }
            });
        } catch (JSONException ex) {
        }
    }

    /**
     * Refreshes dialog request status, own room status and active rooms. Each call queues its own
     * runnable and all three skip when not logged in.
     */
    public void dialogsInformation() {
        getDialogRequestsStatus();
        myRoomInfo();
        myRoomsActiveRooms();
    }

    /**
     * Does nothing when not logged in; otherwise queues a room status request keyed by the account
     * id read at run time.
     */
    private void myRoomInfo() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("myRoomStatus");
                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyRoomStatusParser(), ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues a high-priority profile search by nick across online and offline profiles; the nick
     * is the dedup id.
     */
    public void searchByNick(final String nik) {
        try {
            JSONObject params = new JSONObject();
            params.put("nick", nik);
            params.put("onlineOnly", false);
            final JSONObject section = getMulticallCommandJSONObject("profileSearch", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallProfileSearchParser(nik), nik);
                    hasImportantData = true;
                }
            });
        } catch (JSONException ex) {
        }
    }

    /**
     * Queues a high-priority profile search with only the filters that are set. Null or empty
     * strings are left out, while the two booleans are always sent.
     */
    public void searchByParams(final String age, final String sex, final boolean withcontent, final String city, final boolean onlineOnly) {
        try {
            JSONObject params = new JSONObject();
            if (age != null && !"".equals(age)) {
                params.put("age", age);
            }
            if (sex != null && !"".equals(sex)) {
                params.put("gender", sex);
            }
            if (city != null && !"".equals(city)) {
                // The city argument is sent under the key "country".
                params.put("country", city);
            }
            params.put("withMediaOnly", withcontent);
            params.put("onlineOnly", onlineOnly);

            final JSONObject section = getMulticallCommandJSONObject("profileSearch", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    // The dedup id joins all five filters, so age "25", sex "f", media-only true,
                    // no city and online-only false give "25_f_true_null_false" and each filter
                    // combination is its own pending request.
                    addSection(section, new MulticallProfileSearchParser(age, sex, withcontent, city, onlineOnly),
                            age + "_" + sex + "_" + withcontent + "_" + city + "_" + onlineOnly);
                    hasImportantData = true;
                }
            });
        } catch (JSONException ex) {
        }
    }

    /**
     * Queues a high-priority roomLeave, then in the same runnable a room info refresh and an
     * active-rooms refresh. The leave is keyed by the account id, so one leave can be pending at a
     * time.
     */
    public void leaveRoom(final long roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);
            final JSONObject section = getMulticallCommandJSONObject("roomLeave", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRoomLeaveParser(roomId), ChatData.getInstance().getAccId());
                        roomInfo(roomId);
                        myRoomsActiveRooms();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Mirror of leaveRoom for entering: roomEnter at high priority, then room info and active
     * rooms refreshed in the same locked runnable.
     */
    public void enterRoom(final long roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);
            final JSONObject section = getMulticallCommandJSONObject("roomEnter", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRoomEnterParser(roomId), ChatData.getInstance().getAccId());
                        roomInfo(roomId);
                        myRoomsActiveRooms();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority dialogCancel to the given account, keyed by that account, then
     * refreshes active rooms.
     */
    public void dialogCancel(final String accId) {
        try {
            JSONObject params = new JSONObject();
            params.put("toAccId", accId);
            final JSONObject section = getMulticallCommandJSONObject("dialogCancel", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogCancelParser(accId), accId);
                        myRoomsActiveRooms();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Drops local dialog state at once, then queues a high-priority dialogLeave followed by a
     * dialog information refresh.
     */
    public void leaveDialog(final long roomId) {
        try {
            // The inner try lets a missing dialog or companion pass silently, so the leave request
            // is still sent even when local lookup fails.
            try {
                MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
                String accId = dialog.getCompanion();
                ChatData.getInstance().removeInDialogRequest(accId);
            } catch (Exception ex) {
            }
            JSONObject params = new JSONObject();
            // The dialog id goes as a number here, while room ids elsewhere are sent as strings.
            params.put("dialogId", roomId);
            final JSONObject section = getMulticallCommandJSONObject("dialogLeave", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogLeaveParser(roomId), ChatData.getInstance().getAccId());
                        dialogsInformation();
                        hasImportantData = true;
                    }
                }
            });
            // Runs on the caller's thread right after enqueueing, so the dialog leaves local state
            // before the queue thread adds the request.
            ChatData.getInstance().removeDialog(roomId);
        } catch (Exception ex) {
        }
    }

    /**
     * Queues a high-priority deleteMyMediaItem for the media id, then refreshes the own profile
     * and gallery in the same runnable.
     */
    public void removePicture(final String picId) {
        try {

            JSONObject params = new JSONObject();
            params.put("mediaId", picId);
            final JSONObject section = getMulticallCommandJSONObject("deleteMyMediaItem", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDeleteMyMediatItemParser(picId), ChatData.getInstance().getAccId());
                        myProfile();
                        myGallery();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues the feedback text at high priority. It is keyed by the account id, so a second
     * feedback while the first is pending is dropped.
     */
    public void feedback(String mess) {
        try {
            JSONObject params = new JSONObject();
            params.put("text", mess);
            final JSONObject section = getMulticallCommandJSONObject("feedback", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallFeedbackParser(), ChatData.getInstance().getAccId());
                    hasImportantData = true;
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a room message fetch at medium priority with the room id sent as a string and used as
     * the dedup id.
     */
    public void myRoomMsgs(final long roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);

            final JSONObject section = getMulticallCommandJSONObject("getRoomMessages", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallRoomMessagesParser(roomId), "" + roomId);
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Dialog variant of the message fetch: sends "dialogId" as a string but reuses the room
     * message parser, keyed by the id.
     */
    public void myDialogMsgs(final long roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("dialogId", "" + roomId);

            final JSONObject section = getMulticallCommandJSONObject("dialogGetMessages", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallRoomMessagesParser(roomId), "" + roomId);
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a room user list fetch, with the room id as string parameter and as dedup id.
     */
    public void myRoomUsers(final long roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);

            final JSONObject section = getMulticallCommandJSONObject("getRoomUsers", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallRoomUsersParser(roomId), "" + roomId);
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a dialog user list fetch, keyed by the dialog id.
     */
    public void dialogGetUsers(final long dialogId) {
        try {
            JSONObject params = new JSONObject();
            params.put("dialogId", "" + dialogId);

            final JSONObject section = getMulticallCommandJSONObject("dialogGetUsers", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallDialogUsersParser(dialogId), "" + dialogId);
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a profile info fetch for a non-empty account id. Null or empty ids are ignored before
     * anything is queued.
     */
    public void profile(final String accId, final boolean force) {
        if (accId != null && !"".equals(accId)) {
            try {
                JSONObject params = new JSONObject();
                params.put("accId", accId);

                final JSONObject section = getMulticallCommandJSONObject("getProfileInfo", params);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        // The decision is made when the runnable runs on the queue thread, not at
                        // call time. Without force, a profile that is no longer empty by then is
                        // not fetched.
                        if (force || ChatData.getInstance().isProfileEmpty(accId)) {
                            addSection(section, new MulticallProfileInfoParser(accId), "" + accId);
                        }
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Non-forced shortcut: fetches only when the cached profile is empty.
     */
    public void profile(final String accId) {
        profile(accId, false);
    }

    /**
     * Queues a high-priority pingProfile for a non-empty account id, keyed by that id.
     */
    public void pingProfile(final String accId) {
        if (accId != null && !"".equals(accId)) {
            try {
                JSONObject params = new JSONObject();
                params.put("accId", accId);

                final JSONObject section = getMulticallCommandJSONObject("pingProfile", params, MULTICALL_PRIORITY_HIGH);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallPingProfileParser(accId), accId);
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Fetches the own profile through the non-forced path, and only while logged in.
     */
    public void myProfile() {
        if (ChatData.getInstance().isLoggedIn()) {
            profile(ChatData.getInstance().getAccId());
        }
    }

    /**
     * Queues the possible-locations request while logged in, keyed by the account id.
     */
    public void myLocations() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("getMyProfilePossibleLocations");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyProfilePossibleLocationsParser(), ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues the top media request keyed by the account id read at run time.
     */
    public void topIMedia() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getTopMedia");

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallTopMediaParser(), ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority public room message, then a message refresh for that room. The dedup
     * id is the room id followed by the text, so room 7 and "hi" give "7hi" and the same text in
     * the same room is dropped while the first is pending.
     */
    public void plainPublicMessage(final long roomId, final String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);
            params.put("msgText", message);

            final JSONObject section = getMulticallCommandJSONObject("roomWritePublic", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRoomWritePublicParser(), roomId + message);
                        myRoomMsgs(roomId);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Private message in a room: same flow as the public one with "toAccId" added. The dedup id is
     * room id plus text and does not include the recipient.
     */
    public void plainPrivateMessage(final long roomId, final String toAccId, final String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("roomId", "" + roomId);
            params.put("toAccId", toAccId);
            params.put("msgText", message);
            final JSONObject section = getMulticallCommandJSONObject("roomWritePrivate", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRoomWritePrivateParser(), roomId + message);
                        myRoomMsgs(roomId);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority dialogWrite with a numeric dialog id, then a dialog message refresh.
     * It is keyed by the account id, so only one dialog message can be pending at a time.
     */
    public void plainDialogMessage(final long roomId, final String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("dialogId", roomId);
            params.put("msgText", message);

            final JSONObject section = getMulticallCommandJSONObject("dialogWrite", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogWriteMessage(), ChatData.getInstance().getAccId());
                        myDialogMsgs(roomId);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority inbox message to the given account, then refreshes the own inbox in
     * the same runnable.
     */
    public void iMailMessage(final String toAccId, final String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", toAccId);
            params.put("text", message);

            final JSONObject section = getMulticallCommandJSONObject("sendInboxMessage", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallSendInboxMessagelParser(toAccId), ChatData.getInstance().getAccId());
                        myIMail();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Compares each field of the edited profile with the stored own profile and queues one
     * high-priority myProfileEdit per changed field. Each edit gets its own id suffix, so several
     * edits can be pending together. If at least one changed, own profile refreshes follow;
     * otherwise success is reported at once.
     */
    public void myProfile(MyProfile prof) {
        try {
            // The whole comparison and enqueueing runs under the lock on the caller's thread, so
            // the queue thread cannot drain a partial set of edits.
            synchronized (DataParser.objJsonRequests) {
                int sectionCount = 0;
                JSONObject params;
                JSONObject section = null;
                MyProfile oldProfile = ChatData.getInstance().getMyProfile();
                // Text fields are only sent when non-null, non-empty and different from the stored
                // value, so a field cannot be cleared to empty through this method.
                if (prof.getNick() != null && !"".equals(prof.getNick()) && !prof.getNick().equals(oldProfile.getNick())) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "nick");
                    params.put("value", prof.getNick());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section1 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section1, new MulticallMyProfileEditParser("Nick"),
                                    ChatData.getInstance().getAccId() + "nick");
                        }
                    });
                }
                // Birthday only needs to be non-null and different; an empty value still counts as
                // a change.
                if (prof.getBirthday() != null && !prof.getBirthday().equals(oldProfile.getBirthday())) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "birthday");
                    params.put("value", prof.getBirthday());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section2 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section2, new MulticallMyProfileEditParser("Birthday"),
                                    ChatData.getInstance().getAccId() + "birthday");
                        }
                    });
                }
                if (prof.getMotto() != null && !"".equals(prof.getMotto()) && !prof.getMotto().equals(oldProfile.getMotto())) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "motto");
                    params.put("value", prof.getMotto());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section3 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section3, new MulticallMyProfileEditParser("Motto"),
                                    ChatData.getInstance().getAccId() + "motto");
                        }
                    });
                }
                if (prof.getSex() != null && !"".equals(prof.getSex()) && !prof.getSex().equals(oldProfile.getSex())) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "gender");
                    params.put("value", prof.getSex());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section4 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section4, new MulticallMyProfileEditParser("Gender"),
                                    ChatData.getInstance().getAccId() + "gender");
                        }
                    });
                }
                if (prof.getUpic() != null && !"".equals(prof.getUpic()) && !prof.getUpic().equals(oldProfile.getUpic())) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "userPic");
                    params.put("value", prof.getUpic());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section5 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section5, new MulticallMyProfileEditParser("User picture"),
                                    ChatData.getInstance().getAccId() + "userPic");
                        }
                    });
                }
                // The flag fields are compared directly and are always sent when they differ,
                // whether true or false.
                if (prof.isWhisper() != oldProfile.isWhisper()) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "privateEnabled");
                    params.put("value", prof.isWhisper());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section6 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section6, new MulticallMyProfileEditParser("Whisper status"),
                                    ChatData.getInstance().getAccId() + "whisper");
                        }
                    });
                }
                if (prof.isNotifyNightly() != oldProfile.isNotifyNightly()) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "pushAtNight");
                    params.put("value", prof.isNotifyNightly());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section7 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section7, new MulticallMyProfileEditParser("Notify Nightly"),
                                    ChatData.getInstance().getAccId() + "notifyNightly");
                        }
                    });
                }
                // Sent whenever the period differs from the stored one, as the raw value.
                if (prof.getNotifyPeriod() != oldProfile.getNotifyPeriod()) {
                    sectionCount++;
                    params = new JSONObject();
                    params.put("prop", "pushFrequency");
                    params.put("value", prof.getNotifyPeriod());
                    section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
                    final JSONObject section8 = section;
                    addToThreadQueue(new Runnable() {
                        public void run() {
                            addSection(section8, new MulticallMyProfileEditParser("Notify Period"),
                                    ChatData.getInstance().getAccId() + "notifyPeriod");
                        }
                    });
                }
                // Both refresh calls end in the same non-forced profile fetch for the own account
                // id, so they share one hash and at most one reaches data.
                if (sectionCount > 0) {
                    myProfile();
                    profile(ChatData.getInstance().getAccId());

                    hasImportantData = true;
                } else {
                    // No field changed, so no request goes out and listeners get a
                    // "changeMyProfileStatus" notification with TRUE and an empty message right
                    // away.
                    ApplicationFacade.getInst().sendNotification("changeMyProfileStatus", new Object[]{Boolean.TRUE, ""}, "0");
                }
            }
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Callers pass the country name, which is sent as its country code.
     */
    public void myCountry(String countryID) {
        try {
            JSONObject params = new JSONObject();
            params.put("prop", "country");
            params.put("value", ChatData.getInstance().getCountries().getCountryId(countryID));
            // Sent at high priority with the dedup id account id plus "country", and followed by
            // an own profile refresh.
            final JSONObject section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallMyProfileEditCountryParser(),
                                ChatData.getInstance().getAccId() + "country");
                        myProfile();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Sends the device's UTC offset in seconds as the "timezone" profile property.
     */
    public void myTimeZone() {
        try {
            JSONObject params = new JSONObject();
            params.put("prop", "timezone");
            // Offset example: a raw offset of 3,600,000 ms plus a DST saving of 3,600,000 ms sends
            // 7200.
            params.put("value", (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
            final JSONObject section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        // The dedup id is the fixed "timezone", so one timezone edit can be
                        // pending at a time.
                        addSection(section, new MulticallMyProfileEditParser("timezone"), "timezone");
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues a user-picture edit with the same dedup id as the picture branch of the profile
     * editor, then refreshes the own profile and forces a fresh profile fetch.
     */
    public void changeMyUpic(final String newUpic) {
        try {
            JSONObject params = new JSONObject();
            params.put("prop", "userPic");
            params.put("value", newUpic);
            final JSONObject section = getMulticallCommandJSONObject("myProfileEdit", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallMyProfileEditParser("User picture"),
                                ChatData.getInstance().getAccId() + "userPic");
                        myProfile();
                        // Forced, so the cached own profile is fetched again even though it is not
                        // empty.
                        profile(ChatData.getInstance().getAccId(), true);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority dialogAccept to the requesting account, then a dialog information
     * refresh, all in one locked runnable.
     */
    public void dialogRequestAccept(final String fromAccId) {
        try {
            JSONObject params = new JSONObject();
            params.put("toAccId", fromAccId);
            final JSONObject section = getMulticallCommandJSONObject("dialogAccept", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogAcceptParser(fromAccId), ChatData.getInstance().getAccId());
                        dialogsInformation();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority vote with the rating number, then forces a profile fetch of the voted
     * account. The vote is keyed by the own account id.
     */
    public void setRating(final String accId, final int rate) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);
            params.put("rating", rate);

            final JSONObject section = getMulticallCommandJSONObject("profileVote", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallProfileVoteParser(), ChatData.getInstance().getAccId());
                        profile(accId, true);
                    }
                }
            });

        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority add-to-friends, then refreshes both the friend and black lists and
     * forces a fetch of that profile.
     */
    public void addToFriendList(final String accId) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);
            final JSONObject section = getMulticallCommandJSONObject("addToMyFriendList", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallAddToMyFriendListParser(accId), ChatData.getInstance().getAccId());
                        myFriendList();
                        myBlackList();
                        profile(accId, true);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority removal from friends, then refreshes the friend list and forces a
     * fetch of that profile.
     */
    public void removeFromFriendList(final String accId) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);
            final JSONObject section = getMulticallCommandJSONObject("removeFromMyFriendList", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRemoveFromMyFriendListParser(accId), ChatData.getInstance().getAccId());
                        myFriendList();
                        profile(accId, true);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority add-to-blacklist, then refreshes both lists and forces a fetch of
     * that profile.
     */
    public void addToBlackList(final String accId) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);

            final JSONObject section = getMulticallCommandJSONObject("addToMyBlackList", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallAddToMyBlackListParser(accId), ChatData.getInstance().getAccId());
                        myFriendList();
                        myBlackList();
                        profile(accId, true);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority removal from the black list, then refreshes that list and forces a
     * fetch of the profile.
     */
    public void removeFromBlackList(final String accId) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);
            final JSONObject section = getMulticallCommandJSONObject("removeFromMyBlackList", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallRemoveFromMyBlackListParser(accId), ChatData.getInstance().getAccId());
                        myBlackList();
                        profile(accId, true);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a logo list request for a language. Null or empty language falls back to "uk", and
     * the same final value goes to both request and parser.
     */
    public void logos(String packet, String lang) {
        try {
            if (lang == null || "".equals(lang)) {
                lang = "uk";
            }
            final String logoLang = lang;
            JSONObject params = new JSONObject();
            params.put("lang", lang);
            final JSONObject section = getMulticallCommandJSONObject("getLogoList", params);
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallLogoListParser(logoLang), ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority dialogReject, then a dialog information refresh. The id is the fixed
     * "true", so one reject can be pending at a time.
     */
    public void dialogRequestReject(final String fromAccId) {
        try {
            JSONObject params = new JSONObject();
            params.put("toAccId", fromAccId);
            final JSONObject section = getMulticallCommandJSONObject("dialogReject", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogRejectParser(fromAccId), "true");
                        dialogsInformation();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Marks the request as sent locally before queuing it, then queues a high-priority
     * dialogRequest and a dialog information refresh. The id is the fixed "true", so one request
     * is pending at a time.
     */
    public void dialogRequestSend(final String toAccId) {
        try {
            ChatData.getInstance().setDialogRequestSend(toAccId);
            JSONObject params = new JSONObject();
            params.put("toAccId", toAccId);
            final JSONObject section = getMulticallCommandJSONObject("dialogRequest", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDialogRequestParser(toAccId), "true");
                        dialogsInformation();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues the top profiles request keyed by the account id read at run time.
     */
    public void topIProfiles() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getTopPeoples");
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallTopPeoplesParser(), ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues one page of up to 50 media items of an account, oldest first, starting at offset
     * from. The dedup id is account id plus offset, so each page can be pending separately.
     */
    public void gallery(final String accId, final int from) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", accId);
            params.put("limit", 50);
            params.put("from", from);
            params.put("sortType", "timeAddedAsc");

            final JSONObject section = getMulticallCommandJSONObject("getProfileMedia", params);

            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallProfileMediaParser(accId), accId + from);
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues the next page of the own gallery, using the current gallery length as offset. The
     * offset is read at call time for the request and again at run time for the dedup id.
     */
    public void myGallery() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("limit", 50);
                params.put("from", ChatData.getInstance().getMyProfile().getGallery().getGalleryLength());
                params.put("sortType", "timeAddedAsc");
                final JSONObject section = getMulticallCommandJSONObject("getMyMedia", params);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyMediaParser(), ChatData.getInstance().getAccId()
                                + ChatData.getInstance().getMyProfile().getGallery().getGalleryLength());
                        hasImportantData = true;
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues the rooms-I-am-in request while logged in, keyed by the account id.
     */
    public void myRoomsActiveRooms() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("getRoomsIAmIn");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallRoomsIAmInParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues the own friend list fetch while logged in.
     */
    public void myFriendList() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("getMyFriendList");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyFriendListParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues another account's friend list fetch while logged in, keyed by that account id.
     */
    public void profileFriendList(final String accId) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("accId", accId);

                final JSONObject section = getMulticallCommandJSONObject("getProfileFriendList", params);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallProfileFriendListParser(accId),
                                accId);
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues the own black list fetch while logged in.
     */
    public void myBlackList() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("getMyBlackList");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyBlackListParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Queues the full set of refreshes needed after login: rooms, inbox, lists, gallery, dialogs,
     * locations, logos, countries, tops, own profile and credit data. It then registers for push
     * if the main activity exists, and sends the timezone and a banner request. Each call enqueues
     * its own runnable.
     */
    public void postSuccessfullLogin() {
        // Runs before any refresh is queued, so the non-forced own profile request later runs
        // against the cleared cache.
        ChatData.getInstance().clearProfiles();
        addRoomlist();
        myIMail();
        myFriendList();
        myBlackList();
        myGallery();
        myRoomsActiveRooms();
        dialogsInformation();
        myLocations();
        logos(null, "uk");
        getCountriesList();
        topIMedia();
        topIProfiles();
        myProfile();
        creditsGetACL();
        creditsGetCoinsPriceList();
        creditsGetPowerplaysPriceList();
        // Push registration needs the activity, so it is skipped when none exists.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().RegisterGCM();
        }
        myTimeZone();
        getBanner();
    }

    /**
     * Queues an inbox fetch of up to 50 messages starting from the stored maximum id. The id
     * string is also the dedup key, so one fetch per starting point can be pending.
     */
    public void myIMail() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("limit", 50);
                params.put("fromId", ChatData.getInstance().getMyImailsMaxId());
                final JSONObject section = getMulticallCommandJSONObject("getMyInbox", params);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallMyInboxParser(),
                                "" + ChatData.getInstance().getMyImailsMaxId());
                        hasImportantData = true;
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Marks every unread message in the thread from one user that is addressed to this account. It
     * sends their ids, then moves the inbox cursor back to just before the lowest of them and
     * fetches again.
     */
    public void setMessageRead(final String fromUserId) {
        long minMessageId = 0;

        final long[] ids;
        // ids is sized to the whole thread, but only the first num slots are filled and sent.
        MyIMail[] temp = ChatData.getInstance().getThreadByUserId(fromUserId);
        int num = 0;
        ids = new long[temp.length];

        for (int i = 0; i < temp.length; i++) {
            if (!temp[i].isRead() && ChatData.getInstance().getAccId().equals(temp[i].getTo())) {
                // 0 means no minimum yet. Example: unread ids 42, 40 and 45 give a minimum of 40.
                if (minMessageId == 0) {
                    minMessageId = temp[i].getId();
                } else if (minMessageId > temp[i].getId()) {
                    minMessageId = temp[i].getId();
                }

                ids[num++] = temp[i].getId();
                // The unread counter drops once per message at call time, before the server has
                // answered.
                ChatData.newIMailCount--;
            }
        }

        // Nothing is sent when no message qualifies.
        if (num > 0) {
            JSONArray readIds = new JSONArray();
            for (int i = 0; i < num; i++) {
                readIds.put(ids[i]);
            }
            try {
                JSONObject params = new JSONObject();
                params.put("list", readIds);

                final long finalMinMessageId = minMessageId;
                final JSONObject section = getMulticallCommandJSONObject("markMyInboxMessagesRead", params, MULTICALL_PRIORITY_HIGH);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        synchronized (DataParser.objJsonRequests) {
                            addSection(section, new MulticallMarkMyInboxMessagesRead(), ChatData.getInstance().getAccId());
                            // The cursor goes to the minimum minus one, so in the example it
                            // becomes 39 and the following inbox fetch starts there and picks up
                            // the now-read messages.
                            ChatData.getInstance().setMyImailsMaxId(finalMinMessageId - 1);
                            myIMail();
                            hasImportantData = true;
                        }
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Marks one message read at high priority, keyed by account id plus message id. The cursor is
     * then set to just before that message and the inbox is fetched again.
     */
    public void markMessageRead(final long messageId) {
        JSONArray readIds = new JSONArray();
        readIds.put(messageId);
        try {
            JSONObject params = new JSONObject();
            params.put("list", readIds);
            final JSONObject section = getMulticallCommandJSONObject("markMyInboxMessagesRead", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallMarkMyInboxMessagesRead(),
                                ChatData.getInstance().getAccId() + messageId);
                        ChatData.getInstance().setMyImailsMaxId(messageId - 1);
                        myIMail();
                        hasImportantData = true;
                    }
                }
            });


        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues a high-priority thread delete for one account. In the same runnable it drops the
     * thread locally and refreshes the inbox.
     */
    public void removeThread(final String fromUserId) {
        try {
            JSONObject params = new JSONObject();
            params.put("accId", fromUserId);
            final JSONObject section = getMulticallCommandJSONObject("deleteMyInboxThread", params,
                    MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallDeleteMyInboxThreadParser(), ChatData.getInstance().getAccId());
                        // Runs on the queue thread after the delete section is added, not at call
                        // time.
                        ChatData.getInstance().deleteMyImailThread(fromUserId);
                        myIMail();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Queues the voted-by list fetch keyed by the account id.
     */
    public void getMyProfileVotedBy() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getMyProfileVotedBy");
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetMyProfileVotedByParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the visits log fetch keyed by the account id.
     */
    public void getMyProfileVisitsLog() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getMyProfileVisitsLog");
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetMyProfileVisitsLogParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the own profile options fetch keyed by the account id.
     */
    public void getMyProfileOptions() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getMyProfileOptions");

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetMyProfileOptionsParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues a high-priority logout keyed by the account id, then requests a banner again in the
     * same runnable.
     */
    public void logout() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("logout", MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallLogoutParser(),
                            ChatData.getInstance().getAccId());
                    getBanner();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the dialog request status fetch while logged in.
     */
    public void getDialogRequestsStatus() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("getDialogRequestsStatus");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallGetDialogRequestsStatusParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues the country list fetch keyed by the account id read at run time.
     */
    public void getCountriesList() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getCountriesList");

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetCountriesListParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the online count fetch. Its parser is a start-up parser, so it enters data even
     * without a session.
     */
    public void getOnlinePeopleCount() {
        try {
            final JSONObject section = getMulticallCommandJSONObject("getOnlinePeopleCount");

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetOnlinePeopleCountParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Describes the device's screen density, locale, aspect and size so the server can choose an
     * image pack. Then it queues the request.
     */
    public void getGraphicsPack() {
        try {
            JSONObject params = new JSONObject();

            Resources r = InitService.getInstance().getResources();
            int density = r.getDisplayMetrics().densityDpi;
            // Only these four densities map to a name; any other density leaves "dpi" out.
            if (density == DisplayMetrics.DENSITY_XHIGH) {
                params.put("dpi", "xhdpi");
            } else if (density == DisplayMetrics.DENSITY_HIGH) {
                params.put("dpi", "hdpi");
            } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
                params.put("dpi", "mdpi");
            } else if (density == DisplayMetrics.DENSITY_LOW) {
                params.put("dpi", "ldpi");
            }

            Locale curr = Locale.getDefault();
            String lang = curr.getLanguage();
            String country = curr.getCountry();
            // Language and country are joined in resource-qualifier style, e.g. en and US give
            // "en-rUS". A locale without a country sends just "en", and an empty language sends no
            // "language" key.
            if (!"".equals(country) && !"".equals(lang)) {
                lang += "-r" + country;
            }
            if (!"".equals(lang)) {
                params.put("language", lang);
            }

            // The masked bits give the long-screen flag; an undefined value sends no
            // "screenAspect".
            int orientation = (r.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK);
            if (orientation == Configuration.SCREENLAYOUT_LONG_NO) {
                params.put("screenAspect", "notlong");
            } else if (orientation == Configuration.SCREENLAYOUT_LONG_YES) {
                params.put("screenAspect", "long");
            }

            // Screen size class from the layout bits; an undefined size sends no "screenSize".
            int screenSize = (r.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                params.put("screenSize", "xlarge");
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                params.put("screenSize", "large");
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                params.put("screenSize", "normal");
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                params.put("screenSize", "small");
            }

            final JSONObject section = getMulticallCommandJSONObject("getImagePack", params);

            PCAUtils.log("ImagePack", "Request: " + section);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallGetImagePackParser(),
                            ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues a high-priority password restore mail for the given address, keyed by the account id,
     * and marks the batch as important.
     */
    public void sendRestorePasswordEmail(String email) {
        try {
            JSONObject params = new JSONObject();
            params.put("email", email);
            final JSONObject section = getMulticallCommandJSONObject("sendRestorePasswordEmail", params, MULTICALL_PRIORITY_HIGH);

            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallSendRestorePasswordEmailParser(), ChatData.getInstance().getAccId());
                    hasImportantData = true;
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the credits access-list fetch while logged in.
     */
    public void creditsGetACL() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("creditsGetACL");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsGetACLParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues the coins price list for the current payment platform while logged in.
     */
    public void creditsGetCoinsPriceList() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("paymentPlatform", BillingManager.getPaymentPlatform());

                final JSONObject section = getMulticallCommandJSONObject("creditsGetCoinsPriceList", params);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsGetCoinsPriceListParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues the powerplays price list while logged in.
     */
    public void creditsGetPowerplaysPriceList() {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                final JSONObject section = getMulticallCommandJSONObject("creditsGetPowerplaysPriceList");

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsGetPowerplaysPriceListParser(),
                                ChatData.getInstance().getAccId());
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues a high-priority coin top-up keyed by account id plus top-up id. The verified purchase
     * is attached only when given.
     */
    @Deprecated
    public void creditsTopupCoins(final long topupId, Security.VerifiedPurchase verifiedPurchase) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("topupId", topupId);
                if (verifiedPurchase != null) {
                    params.put("verifiedPurchase", verifiedPurchase.toJSONObject());
                }
                final JSONObject section = getMulticallCommandJSONObject("creditsTopupCoins", params, MULTICALL_PRIORITY_HIGH);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsTopupCoinsParser(topupId),
                                ChatData.getInstance().getAccId() + topupId);
                        hasImportantData = true;
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues a high-priority powerplays purchase for the buy id; it is keyed by the account id
     * alone.
     */
    public void creditsBuyPowerplays(final long buyId) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("buyId", buyId);
                final JSONObject section = getMulticallCommandJSONObject("creditsBuyPowerplays", params, MULTICALL_PRIORITY_HIGH);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsBuyPowerplaysParser(buyId), ChatData.getInstance().getAccId());
                        hasImportantData = true;
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same as the three-argument form with no element id.
     */
    public void creditsFeatureUse(final String featureId, final boolean checkOnly) {
        creditsFeatureUse(featureId, checkOnly, null);
    }

    /**
     * Queues a high-priority feature use or check while logged in. "elementId" is only sent when
     * non-null. The dedup id joins all three, e.g. feature "x", check true and no element give
     * "x-true-null".
     */
    public void creditsFeatureUse(final String featureId, final boolean checkOnly, final String elementId) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("featureId", featureId);
                params.put("checkOnly", checkOnly);
                if (elementId != null) {
                    params.put("elementId", elementId);
                }

                final JSONObject section = getMulticallCommandJSONObject("creditsFeatureUse", params, MULTICALL_PRIORITY_HIGH);

                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallCreditsFeatureUseParser(featureId, elementId), featureId + "-" + checkOnly + "-" + elementId);
                        hasImportantData = true;
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Queues a high-priority feature purchase keyed by the feature id, then refreshes the access
     * list and the banner in the same runnable.
     */
    public void creditsFeatureBuy(final String featureId) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("featureId", featureId);

                final JSONObject section = getMulticallCommandJSONObject("creditsFeatureBuy", params, MULTICALL_PRIORITY_HIGH);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        synchronized (DataParser.objJsonRequests) {
                            addSection(section, new MulticallCreditsFeatureBuyParser(featureId), featureId);
                            creditsGetACL();
                            getBanner();
                            hasImportantData = true;
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Starts a top-up transaction while logged in. It sends the top-up and transaction ids with a
     * details object of account id, login and the accounts from InitService.gmailAccs, and keys
     * the request by top-up id plus transaction id.
     */
    public void creditsTopupTransactionStart(final CreditsCoinsPrice coinsPrice, final String topupId, final String transactionId) {
        if (ChatData.getInstance().isLoggedIn()) {
            JSONObject detailsObject = null;
            try {
                detailsObject = new JSONObject();
                detailsObject.put("accId", ChatData.getInstance().getAccId());
                detailsObject.put("email", ChatData.getInstance().getLogin());
                JSONArray jsonArray = new JSONArray();
                for (String gmailAcc : InitService.gmailAccs) {
                    jsonArray.put(gmailAcc);
                }
                detailsObject.put("gmailAccounts", jsonArray);
            } catch (JSONException e) {
                PCAUtils.log(e);
            }
            try {
                JSONObject params = new JSONObject();
                params.put("topupId", topupId);
                params.put("transactionId", transactionId);
                if (detailsObject != null) {
                    params.put("details", detailsObject);
                }

                final JSONObject section = getMulticallCommandJSONObject("topupTransactionStart", params, MULTICALL_PRIORITY_HIGH);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        synchronized (DataParser.objJsonRequests) {
                            addSection(section, new MulticallCreditsTopupTransactionStartParser(coinsPrice, topupId, transactionId), topupId + transactionId);
                            hasImportantData = true;
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reports the outcome of a purchase while logged in; a null purchase or a logged-out state
     * returns at once.
     */
    public void creditsTopupTransactionFinish(final PurchaseDetails purchaseDetails) {
        if (purchaseDetails == null || !ChatData.getInstance().isLoggedIn()) {
            return;
        }

        // Only a PURCHASED state keeps "commited"; every other state is sent as "cancelled".
        String status = "commited";
        if (purchaseDetails.getPurchaseState() != PurchaseDetails.PurchaseResult.PURCHASED) {
            status = "cancelled";
        }
        JSONObject detailsObject = null;
        try {
            detailsObject = new JSONObject();
            detailsObject.put("accId", ChatData.getInstance().getAccId());
            detailsObject.put("email", ChatData.getInstance().getLogin());
            JSONArray jsonArray = new JSONArray();
            for (String gmailAcc : InitService.gmailAccs) {
                jsonArray.put(gmailAcc);
            }
            detailsObject.put("gmailAccounts", jsonArray);
            // The purchase itself rides inside the details as "verifiedPurchase".
            detailsObject.put("verifiedPurchase", purchaseDetails.toJSONObject());
        } catch (JSONException e) {
            PCAUtils.log(e);
        }

        try {
            JSONObject params = new JSONObject();
            // The developer payload is sent as the transaction id and also used as the dedup key,
            // so one finish per transaction can be pending.
            params.put("transactionId", purchaseDetails.getDeveloperPayload());
            params.put("status", status);
            if (detailsObject != null) {
                params.put("details", detailsObject);
            }
            final JSONObject section = getMulticallCommandJSONObject("topupTransactionFinish", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    synchronized (DataParser.objJsonRequests) {
                        addSection(section, new MulticallCreditsTopupTransactionFinishParser(purchaseDetails), purchaseDetails.getDeveloperPayload());
                        // The access list is refreshed in the same runnable, right after the
                        // finish section is added.
                        creditsGetACL();
                        hasImportantData = true;
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Queues an echo request for an event id while logged in. "till" is the current Unix time in
     * seconds plus 100, so a call at 1000 s sends 1100.
     */
    public void echoEvent(final int eventId) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("eventId", eventId);
                params.put("till", (System.currentTimeMillis() / 1000) + 100);
                final JSONObject section = getMulticallCommandJSONObject("echoEvent", params);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        synchronized (DataParser.objJsonRequests) {
                            addSection(section, new MulticallEchoEventParser(eventId), "" + eventId);
                            hasImportantData = true;
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Logs an in-app billing step while logged in. A null details becomes a new object; otherwise
     * billing type, account id, login and the accounts list are put into the caller's own object
     * before it is sent.
     */
    public void inAppLog(final String transactionId, JSONObject details) {
        if (ChatData.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                params.put("transactionId", transactionId);
                if (details == null) {
                    details = new JSONObject();
                }
                details.put("billingType", BillingManager.billingType);
                details.put("accId", ChatData.getInstance().getAccId());
                details.put("email", ChatData.getInstance().getLogin());
                JSONArray jsonArray = new JSONArray();
                for (String gmailAcc : InitService.gmailAccs) {
                    jsonArray.put(gmailAcc);
                }
                details.put("gmailAccounts", jsonArray);
                params.put("details", details);
                final JSONObject section = getMulticallCommandJSONObject("inAppLog", params);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        synchronized (DataParser.objJsonRequests) {
                            // Keyed by the transaction id, so a second log for the same
                            // transaction is dropped while the first is pending.
                            addSection(section, new MulticallInAppLogParser(transactionId), transactionId);
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Produces the full request text: {"auth":{...},"data":{section_n: command,...}}. It does not
     * reset data or the flags; that is left to clear.
     */
    public String getJSONData() {
        JSONObject result = new JSONObject();
        JSONObject auth = new JSONObject();
        try {
            result.put("auth", auth);
            result.put("data", data);
            // Without a session the auth block identifies the device with its id and device info;
            // with one it carries only "sessId". Both cases add "version".
            if (ChatData.getInstance().getSessId() == null) {
                auth.put("deviceId", "" + ChatData.getDeviceId());
                auth.put("deviceInfo", DeviceInfo.getJSON());
            } else {
                auth.put("sessId", ChatData.getInstance().getSessId());
            }
            // Yields version, a slash, then name, e.g. "1.0/android".
            auth.put("version", new StringBuilder(String.valueOf(version)).append("/").append(name).toString());
        } catch (JSONException ex) {
        }

        return result.toString();
    }

    /**
     * Only the pending sections, without the auth envelope.
     */
    public String getData() {
        return data.toString();
    }

    /**
     * Merges raw sections by key into data under the lock. A key that already exists is
     * overwritten, and no parser is registered for merged sections.
     */
    public void addSections(JSONObject jsonObject) {
        synchronized (DataParser.objJsonRequests) {
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                try {
                    String sectionName = (String) it.next();
                    data.put(sectionName, jsonObject.get(sectionName));
                    hasData = true;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Starts a new empty body and resets both flags under the lock. Parked sections, the section
     * counter and the DataParser collections are left as they are.
     */
    public void clear() {
        synchronized (DataParser.objJsonRequests) {
            hasData = false;
            hasImportantData = false;
            data = new JSONObject();
        }
    }

    /**
     * Creates and starts the worker on first use; later calls only append to its queue.
     */
    public void addToThreadQueue(Runnable runnable) {
        if (queueThread == null) {
            queueThread = new QueueThread();
            queueThread.start();
        }

        queueThread.add(runnable);
    }

    /**
     * Null until the first runnable has been queued.
     */
    public QueueThread getThread() {
        return queueThread;
    }

    /**
     * Queues a high-priority banner request for platform "default", keyed by the account id read
     * at run time.
     */
    public void getBanner() {
        PCAUtils.log("BANNER", "request banner from server");
        try {
            JSONObject params = new JSONObject();
            params.put("platform", "default");
            final JSONObject section = getMulticallCommandJSONObject("getBanner", params, MULTICALL_PRIORITY_HIGH);
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallBannerParser(), ChatData.getInstance().getAccId());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a non-empty push registration id at high priority. The dedup id is null, which becomes
     * "null" in the hash, so one such request can be pending at a time.
     */
    public void setGCMRegId(String regId) {
        if (regId != null && !"".equals(regId)) {
            try {
                JSONObject params = new JSONObject();
                params.put("regId", regId);
                final JSONObject section = getMulticallCommandJSONObject("setGcmId", params, MULTICALL_PRIORITY_HIGH);
                addToThreadQueue(new Runnable() {
                    public void run() {
                        addSection(section, new MulticallSetGCMRegIdParser(), null);
                    }
                });
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
        }
    }

    /**
     * Sends the install referrer when it is non-null; an empty string is still sent. Like the push
     * id, the null dedup id lets one be pending at a time.
     */
    public void setReferrer(final String referrer) {
        if (referrer != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("referrer", referrer);
            } catch (Exception ex) {
                PCAUtils.log(ex);
            }
            final JSONObject section = getMulticallCommandJSONObject("setReferrer", params);
            addToThreadQueue(new Runnable() {
                public void run() {
                    addSection(section, new MulticallInstallReferrerParser(), null);
                }
            });
        }
    }
}
