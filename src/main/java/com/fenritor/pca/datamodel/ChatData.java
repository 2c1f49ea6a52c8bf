/*
 * ChatData keeps the chat client's in-memory state in one object: the room list, dialogs, active
 * rooms, internal mail, known profiles, dialog requests, search results, and session and ban
 * flags. The login, password, last successful login, account id, client version and help flags are
 * read from and written to PersistantStorage, and static fields cache the values once read.
 * Callers reach the object through getInstance, which builds it lazily under a lock. recreate
 * swaps in a fresh object, which resets the instance fields but leaves the static caches as they
 * are. init and save keep the stored client version and account id in step with
 * RequestMaker.version. Some lookups send server requests through RequestMaker or post
 * notifications through ApplicationFacade.
 */
package com.fenritor.pca.datamodel;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.chat.BlackList;
import com.fenritor.pca.datamodel.chat.Countries;
import com.fenritor.pca.datamodel.chat.Credits;
import com.fenritor.pca.datamodel.chat.DialogRequestIn;
import com.fenritor.pca.datamodel.chat.DialogRequestInList;
import com.fenritor.pca.datamodel.chat.DialogRequestOut;
import com.fenritor.pca.datamodel.chat.DialogRequestOutList;
import com.fenritor.pca.datamodel.chat.Localization;
import com.fenritor.pca.datamodel.chat.LogoList;
import com.fenritor.pca.datamodel.chat.Logos;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.chat.MyActiveDialogs;
import com.fenritor.pca.datamodel.chat.MyActiveRooms;
import com.fenritor.pca.datamodel.chat.MyCredits;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.MyIMailList;
import com.fenritor.pca.datamodel.chat.MyLocation;
import com.fenritor.pca.datamodel.chat.MyLocationList;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.MyRoom;
import com.fenritor.pca.datamodel.chat.PictureList;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.datamodel.chat.Roomlist;
import com.fenritor.pca.datamodel.chat.SearchByNickResult;
import com.fenritor.pca.datamodel.chat.SearchByNickResultList;
import com.fenritor.pca.datamodel.chat.SearchByParametersResult;
import com.fenritor.pca.datamodel.chat.SearchByParametersResultList;
import com.fenritor.pca.datamodel.chat.TopIProfilesList;
import com.fenritor.pca.datamodel.chat.Visitor;
import com.fenritor.pca.datamodel.chat.VisitorList;
import com.fenritor.pca.datamodel.chat.Voter;
import com.fenritor.pca.datamodel.chat.VoterList;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.notification.OutgoingDialogNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class ChatData {
    /**
     * Keys under which values are stored in PersistantStorage; the public ones are also visible to
     * other classes.
     */
    private static final String BLACKLIST = "blacklist";

    private static final String CLIENT_VERSION = "clientVersion";

    /**
     * Prefixed to a help id to form its boolean storage key, so id "3" is stored under
     * "HELP_ID_3".
     */
    private static final String HELP_PREFIX = "HELP_ID_";

    public static final String LAST_SUCCESS_LOGIN = "lastSuccessLogin";

    public static final String LOGIN = "login";

    private static final String LOGOS_LIST = "logosList";

    private static final String MY_ACC_ID = "myAccId";

    private static final String MY_FRIENDLIST = "myFriendlist";

    private static final String MY_IMAIL_LIST = "myIMailList";

    private static final String MY_LOCATION = "myLocation";

    private static final String MY_PROFILE = "myProfile";

    public static final String PASSWORD = "password";

    private static final String PICTURE_LIST = "pictureList";

    private static final String PROFILES = "profiles";

    private static final String TOP_IPROFILES = "topIProfiles";

    private static final String TRANSLATIONS = "translations";

    /**
     * Device identifier cached for the life of the process; getDeviceId fills it on its first
     * call.
     */
    private static String deviceId = null;

    /**
     * The single shared object; getInstance and recreate both change it only while holding
     * syncInstance.
     */
    private static ChatData instance = null;

    private static Object syncInstance = new Object();

    /**
     * Stays -1 until setLastSection is called; being static, recreate does not reset it.
     */
    private static long lastSection = -1;

    /**
     * Public static counter, returned as is by getNewIMailCount.
     */
    public static int newIMailCount = 0; 

    // used to convert email to username
    private static String possibleEmail = null;

    /**
     * null means the value has not been read from PersistantStorage yet, so the first getLogin
     * call loads it; being static it survives recreate.
     */
    private static String login = null;

    /**
     * Same lazy cache as login, loaded by the first getPassword call.
     */
    private static String password = null;

    /**
     * Cached copy of the stored last successful login, filled lazily by getLastSuccessLogin and
     * kept in step by setLastSuccessLogin.
     */
    public static String lastSuccessLogin = null;
    
    /**
     * Set through setAccessor setAlertDialog; hideAlertDialog hides it and drops the reference.
     */
    private OutgoingDialogNotification alertDialog;

    private Roomlist roomlist;

    private MyDialog[] myDialogs;

    private MyActiveRooms myActiveRooms;

    private MyIMailList myIMails;

    private Profile[] profiles; // unordered list of known profiles

    private MyProfile myProfile;

    private DialogRequestInList dialogRequestsIn;

    private DialogRequestOutList dialogRequestsOut;

    private PictureList topMedia;

    private SearchByParametersResultList searchByParamsResultList;

    private SearchByNickResultList searchByNickResultList;

    private MyActiveDialogs myActiveDialogs;

    private TopIProfilesList topIProfiles;

    private BlackList blacklist;

    private VoterList voterlist;

    private VisitorList visitorlist;

    private Countries countries;

    private String accId;

    private long serverTime;

    private MyLocationList myLocation;

    private MyCredits myCredits;

    private long currentActiveRoom;

    private String currentActiveProfile;

    private String currentActiveGallery;

    /**
     * Ban state and server response fields are package-private and start as false, 0 and "" in the
     * constructor.
     */
    boolean isBanned;

    long bannedTill;

    String bannReason;

    int responseCode;

    String permanentTitle;

    String permanentMessage;

    private String currentThread;

    private boolean termsAccepted;

    private LogoList logotipy;

    private MyRoom myRoom;

    private String sessId;

    private boolean loggedIn;

    /**
     * Starts true for every new instance; saveLoginOnExit changes it and isNeedToSaveLoginData
     * reads it.
     */
    private boolean saveLoginData = true;
    
    private int onlinePeopleCount;
    
    private Credits credits;

    /**
     * null until setAccsThatRejectedMyRequest is called; isAccRejectedMyRequest treats null as an
     * empty list.
     */
    private List<String> accsThatRejectedMyRequest = null;
    
    public int getOnlinePeopleCount() {
	return onlinePeopleCount;
    }

    public void setOnlinePeopleCount(int onlinePeopleCount) {
	this.onlinePeopleCount = onlinePeopleCount;
    }

    public Countries getCountries() {
        return countries;
    }

    public void setCountries(Countries countries) {
        this.countries = countries;
    }

    /**
     * Delegates to the holder object, which the constructor always creates, so this never
     * dereferences a null holder on a fresh instance.
     */
    public List<Visitor> getVisitorlist() {
        return visitorlist.getVisitorlist();
    }

    public void setVisitorlist(List<Visitor> visitorlist) {
        this.visitorlist.setVisitorlist(visitorlist);
    }

    public List<Voter> getVoterlist() {
        return voterlist.getVoterlist();
    }

    public void setVoterlist(List<Voter> voterlist) {
        this.voterlist.setVoterlist(voterlist);
    }

    /**
     * Every holder and array starts empty rather than null, so methods such as getMyActiveRooms,
     * getProfileById and addRoomToActiveRooms can iterate without null checks. Strings start as ""
     * except currentThread and sessId, which start as null.
     */
    private ChatData() {
        roomlist = new Roomlist();
        myDialogs = new MyDialog[0];
        myActiveRooms = new MyActiveRooms();
        myIMails = new MyIMailList();

        profiles = new Profile[0];
        myProfile = new MyProfile();
        dialogRequestsIn = new DialogRequestInList();
        dialogRequestsOut = new DialogRequestOutList();
        topMedia = new PictureList();
        searchByParamsResultList = new SearchByParametersResultList();
        searchByNickResultList = new SearchByNickResultList();
        myActiveDialogs = new MyActiveDialogs();
        topIProfiles = new TopIProfilesList();
        blacklist = new BlackList();
        voterlist = new VoterList();
        visitorlist = new VisitorList();
        countries = new Countries();
        accId = "";
        serverTime = 0;
        myLocation = new MyLocationList();
        myCredits = new MyCredits();
        currentActiveRoom = 0;
        currentActiveProfile = "";
        currentActiveGallery = "";
        isBanned = false;
        bannedTill = 0;
        bannReason = "";
        responseCode = 0;
        permanentTitle = "";
        permanentMessage = "";
        currentThread = null;
        termsAccepted = false;
        logotipy = new LogoList();
        myRoom = new MyRoom();
        sessId = null;
        loggedIn = false;
        onlinePeopleCount = 0;
        credits = new Credits();
    }

    /**
     * Updates the existing MyRoom in place so that references held elsewhere see the new values.
     * The room id set here is what getRooms filters out and what getRoomById and
     * getOnlyPublicRoomById match against.
     */
    public void setMyRoom(String status, String name, long roomId) {
        myRoom.setName(name);
        myRoom.setStatus(status);
        myRoom.setRoomId(roomId);
    }

    /**
     * Reads storage only while the cache is null; if storage itself returns null, the cache stays
     * null and storage is asked again on the next call.
     */
    public static String getLastSuccessLogin() {
        if (lastSuccessLogin == null) {
            lastSuccessLogin = PersistantStorage.getString(LAST_SUCCESS_LOGIN);
        }
        return lastSuccessLogin;
    }

    /**
     * True only when a last login exists and is not the empty string.
     */
    public static boolean loggedBefore() {
        return getLastSuccessLogin() != null && !"".equals(getLastSuccessLogin());
    }

    /**
     * Writes storage before the cache, so a later getLastSuccessLogin on any instance sees the
     * same value.
     */
    public static void setLastSuccessLogin(String lastSuccessLogin) {
        PersistantStorage.putString(LAST_SUCCESS_LOGIN, lastSuccessLogin);
        ChatData.lastSuccessLogin = lastSuccessLogin;
    }

    public boolean isNeedToSaveLoginData() {
        return saveLoginData;
    }

    /**
     * Only records the flag; nothing in this class acts on it apart from isNeedToSaveLoginData.
     */
    public void saveLoginOnExit(boolean saveLoginData) {
        this.saveLoginData = saveLoginData;
    }

    /**
     * Lazy load like getLastSuccessLogin: storage is read only while the static cache is null.
     */
    public String getLogin() {
        if (login == null) {
            login = PersistantStorage.getString(LOGIN);
        }
        return login;
    }

    public void setLogin(String lgn) {
        PersistantStorage.putString(LOGIN, lgn);
        login = lgn;
    }

    public String getPassword() {
        if (password == null) {
            password = PersistantStorage.getString(PASSWORD);
        }

        return password;
    }

    /**
     * Writes storage and the static cache, so the value persists across recreate and restarts.
     */
    public void setPassword(String pwd) {
        PersistantStorage.putString(PASSWORD, pwd);
        password = pwd;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean logged) {
        this.loggedIn = logged;
    }

    public MyRoom getMyRoom() {
        return myRoom;
    }

    public void setSessId(String sessId) {
        this.sessId = sessId;
    }

    public String getSessId() {
        return this.sessId;
    }

    /**
     * Any exception from hide is swallowed so the reference is still cleared; a second call finds
     * null and does nothing.
     */
    public void hideAlertDialog() {
        if (alertDialog != null) {
            try {
                alertDialog.hide();
            } catch (Exception ex) {
            }
            alertDialog = null;
        }
    }

    public OutgoingDialogNotification getAlertDialog() {
        return alertDialog;
    }

    public void setAlertDialog(OutgoingDialogNotification alertDialog) {
        this.alertDialog = alertDialog;
    }

    /**
     * Replaces both holders instead of emptying them, so arrays already handed out keep their
     * contents.
     */
    public void clearDialogs() {
        myDialogs = new MyDialog[0];
        myActiveDialogs = new MyActiveDialogs();
    }

    public static int getNewIMailCount() {
        return newIMailCount;
    }

    public void removeRoom(long roomId) {
        Room[] rooms = roomlist.getRoomlist();
        if (rooms != null && rooms.length > 0) {
            Room[] temp = new Room[rooms.length - 1];
            int k = 0;

            boolean removed = false;
            try {
                for (int i = 0; i < rooms.length; i++) {
                    if (rooms[i].getRoomId() != roomId) {
                        temp[k++] = rooms[i];
                        removed = true;
                    }
                }
            } catch (Exception ex) {
            }
        }

        // While logged out, or when there is no active-rooms array, the active list is left
        // untouched.
        if (!getInstance().isLoggedIn() || myActiveRooms == null
                || myActiveRooms.getMyActiveRooms() == null) {
            return;
        }

        // reset active rooms
        {
            // Copies every id except roomId; for active ids {5, 7, 9} and roomId 7 the result is
            // {5, 9}, and every copy of a repeated id is dropped.
            List<Long> result = new ArrayList<Long>();
            long[] ar = myActiveRooms.getMyActiveRooms();
            for (int i = 0; i < ar.length; i++) {
                if (ar[i] != roomId) {
                    result.add(new Long(ar[i]));
                }
            }

            // Equal sizes mean roomId was not in the list, so the stored array is kept rather than
            // replaced with an identical copy.
            if (result.size() == ar.length) {
                return;
            }

            ar = new long[result.size()];
            int i = 0;
            for (Long res : result) {
                ar[i++] = res.longValue();
            }

            myActiveRooms.setMyActiveRooms(ar);
        }
    }

    /**
     * Wraps the language, paket and logo map into a Logos entry and appends it to logotipy;
     * getLogos later finds it by language.
     */
    public void setLogos(String paket, String lang, Hashtable<String, String> logos) {
        Logos lg = new Logos();
        lg.setLang(lang);
        lg.setPaket(paket);
        lg.setLogos(logos);
        logotipy.addLogos(lg);
    }

    /**
     * Returns null for a null or empty language; otherwise LogoList decides what matches the
     * language.
     */
    public Hashtable<String, String> getLogos(String lang) {
        if (lang == null || "".equals(lang) || logotipy == null) {
            return null;
        } else {
            return logotipy.getLogoByLang(lang);
        }
    }

    /**
     * The only setter for this flag and it only sets it to true; a fresh instance from recreate
     * starts false again.
     */
    public void setTermsAccepted() {
        termsAccepted = true;
    }

    /**
     * The text comes from Localization under a fixed key; the same pattern holds for getFAQ and
     * getAbout.
     */
    public String getTermsOfService() {
        return Localization.get("TOSTEXT");
    }

    public String getFAQ() {
        return Localization.get("FAQTEXT");
    }

    public String getAbout() {
        return Localization.get("ABOUTTEXT");
    }

    public void setCurrentThread(String currentThread) {
        this.currentThread = currentThread;
    }

    public String getCurrentThread() {
        return currentThread;
    }

    public static void setLastSection(long lastSection) {
        ChatData.lastSection = lastSection;
    }

    public static long getLastSection() {
        return lastSection;
    }

    /**
     * Writes only when the flag is not already set, so repeated calls do not write storage again.
     */
    public static void addHelpId(String id) {
        if (!isHelpUsed(id)) {
            PersistantStorage.putBoolean(HELP_PREFIX + id, true);
        }
    }

    /**
     * Defaults to false, so an id never passed to addHelpId counts as unused.
     */
    public static boolean isHelpUsed(String id) {
        return PersistantStorage.getBoolean(HELP_PREFIX + id, false);
    }

    /**
     * If a stored version exists and differs from RequestMaker.version, Cache2 is cleared and the
     * stored account id is not read, so accId keeps its current value ("" on a fresh instance).
     * With no stored version, or an equal one, accId is loaded from storage with null mapped to
     * "". For example, stored "1.2" against current "1.3" clears the cache and skips the account
     * id.
     */
    public void init() {
        // reset whole cache
        boolean versionChanged = true;

        String version = PersistantStorage.getString(CLIENT_VERSION);
        if (version != null && !version.equals(RequestMaker.version)) {
            Cache2.clear();
        } else {
            versionChanged = false;
        }

        // read stored data
        if (!versionChanged) {
            String acc = PersistantStorage.getString(MY_ACC_ID);

            if (acc == null) {
                acc = "";
            }

            accId = acc;
        }
    }

    /**
     * Always writes the current version, so the next init with the same version reads the account
     * id back. The account id is written only when it is non-empty, so an empty id never
     * overwrites a stored one.
     */
    public void save() {
        // version
        PersistantStorage.putString(CLIENT_VERSION, RequestMaker.version);

        if (accId == null || "".equals(accId)) {
        } else {
            PersistantStorage.putString(MY_ACC_ID, accId);
        }
    }

    /**
     * Shows the terms of service when they are not accepted, otherwise starts the RequestMaker
     * thread; "cacheInited" is posted afterwards in both cases.
     */
    public void checkTerms() {
        if (!termsAccepted) {
            ApplicationFacade.getInst().sendNotification("showTermsOfService", null, null);
        } else {
            RequestMaker.getInstance().startThread();
        }
        
        ApplicationFacade.getInst().sendNotification("cacheInited", null, null);
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    /**
     * Sums each dialog's own counter; every element of myDialogs must be non-null.
     */
    public int getNewMessageCount() {
        int count = 0;
        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                count += myDialogs[i].getNewMessageCount();
            }
        }
        return count;
    }

    /**
     * Asks TelephonyManager for the identifier through the current activity. A null result, or any
     * Throwable raised on the way, falls back to a randomly generated id.
     */
    private static String readDevId() {
        try {
            TelephonyManager tm = (TelephonyManager) ActivityUtils.getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = generateDeviceId();
            }
            return deviceId;
        } catch (Throwable t) {
            return generateDeviceId();
        }
    }

    /**
     * Joins the decimal strings of random ints, with negative values flipped, until the result
     * holds at least 15 characters, then cuts it to 15. For example, "1234567890" plus "987654"
     * gives 16 characters, which are cut to "123456789098765".
     */
    private static String generateDeviceId() {
        String result = "";
        Random myRandom = new Random();
        while (result.length() < 15) {
            int randomInt = myRandom.nextInt();
            if (randomInt < 0) {
                randomInt = randomInt * (-1);
            }
            result += Integer.toString(randomInt);
        }
        if (result.length() > 15) {
            result = result.substring(0, 15);
        }

        return result;
    }

    /**
     * Returns the id of the first location whose loc equals the argument, or 0 when none does;
     * each stored entry needs a non-null loc.
     */
    public int getLocationId(String loc) {
        MyLocation[] myLocations = myLocation.getMyLocation();
        for (int i = 0; i < myLocations.length; i++) {
            if (myLocations[i].getLoc().equals(loc)) {
                return myLocations[i].getId();
            }
        }
        return 0;
    }

    /**
     * Replaces the object under the same lock used by getInstance. The static login, password,
     * device id and last-section caches are not reset.
     */
    public static void recreate() {
        synchronized (syncInstance) {
            instance = new ChatData();
        }
    }

    /**
     * Lazy creation under syncInstance, so threads that race on the first call all get the same
     * object.
     */
    public static ChatData getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new ChatData();
            }

            return instance;
        }
    }

    /**
     * Active rooms are reset only while logged in.
     */
    public void clearActiveRooms() {
        if (getInstance().isLoggedIn()) {
            myActiveRooms = new MyActiveRooms();
        }
    }

    public String getPermanentMessage() {
        return permanentMessage;
    }

    public String getPermanentTitle() {
        return permanentTitle;
    }

    /**
     * Results are cached per nick; getSearchByNickResultList reads them back by the same nick.
     */
    public void setSearchByNickResultList(String nik, String[] results) {
        searchByNickResultList.setSearchByNickResultList(nik, results);
    }

    /**
     * Results are cached per combination of search parameters and are read back by
     * getSearchByParamsResultList with the same values.
     */
    public void setSearchByParamsResultList(String age, String sex, boolean withcontent,
            String city, boolean onlineOnly, String[] results) {
        searchByParamsResultList.setSearchByParamsResultList(age, sex, withcontent, city,
                onlineOnly, results);
    }

    public SearchByNickResult getSearchByNickResultList(String nik) {
        return searchByNickResultList.getSearchResultByNick(nik);
    }

    public SearchByParametersResult getSearchByParamsResultList(String age, String sex,
            boolean withcontent, String city, boolean onlineOnly) {
        return searchByParamsResultList.getRezultatPoiskaPoParametram(age, sex, withcontent, city,
                onlineOnly);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Does nothing when there is no own profile object.
     */
    public void setMyGallery(Media[] stringArray, long totalCnt) {
        if (myProfile != null) {
            myProfile.setGallery(stringArray, totalCnt);
        }
    }

    public void setPermanentMessage(String permanentMessage) {
        this.permanentMessage = permanentMessage;
    }

    public void setPermanentTitle(String permanentTitle) {
        this.permanentTitle = permanentTitle;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setBannReason(String bannReason) {
        this.bannReason = bannReason;
    }

    public void setBannedTill(long bannedTill) {
        this.bannedTill = bannedTill;
    }

    public void setIsBanned(boolean isBanned) {
        this.isBanned = isBanned;
    }

    public String getBannReason() {
        return bannReason;
    }

    public long getBannedTill() {
        return bannedTill;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setCurrentActiveGallery(String currActiveGallery) {
        this.currentActiveGallery = currActiveGallery;
    }

    public void setCurrentActiveRoom(long currActiveRoom) {
        this.currentActiveRoom = currActiveRoom;
    }

    public void setCurrentActiveProfile(String currentActiveProfile) {
        this.currentActiveProfile = currentActiveProfile;
    }

    public String getCurrentActiveGallery() {
        return currentActiveGallery;
    }

    public long getCurrentActiveRoom() {
        return currentActiveRoom;
    }

    public String getCurrentActiveProfile() {
        return currentActiveProfile;
    }

    public String getAccId() {
        return accId;
    }

    public void setMyActiveRooms(long[] myActRooms) {
        myActiveRooms.setMyActiveRooms(myActRooms);
    }

    public long[] getMyActiveRooms() {
        return myActiveRooms.getMyActiveRooms();
    }

    /**
     * Returns early for an id that is already present, so there are no duplicates. A new id is put
     * at the front: adding 7 to {5, 9} gives {7, 5, 9}.
     */
    public void addRoomToActiveRooms(long roomId) {
        long[] actRooms = myActiveRooms.getMyActiveRooms();

        for (int i = 0; i < actRooms.length; i++) {
            if (actRooms[i] == roomId) {
                return; // already added
            }
        }

        long[] temp = new long[actRooms.length + 1];
        temp[0] = roomId;
        for (int i = 0; i < actRooms.length; i++) {
            temp[i + 1] = actRooms[i];
        }

        setMyActiveRooms(temp);
    }

    /**
     * Gives one entry per active id, in the same order; an entry is null where getRoomById finds
     * nothing.
     */
    public Room[] getActiveRooms() {
        long[] ids = getMyActiveRooms();
        Room[] res = new Room[ids.length];
        for (int i = 0; i < ids.length; i++) {
            res[i] = getRoomById(ids[i]);
        }

        return res;
    }

    /**
     * Starts from getRooms, which already excludes the own room, and drops every room whose id is
     * in the active list. If an exception interrupts the loop, the rooms collected so far are
     * kept. For rooms 1, 2, 3 with active {2}, pos ends at 2 and the result is trimmed to [1, 3].
     */
    public Room[] getUnactiveRooms() {
        Room[] rooms = getRooms();
        long[] ids = getMyActiveRooms();
        Room[] res;

        if (rooms == null || ids == null) {
            res = new Room[0];
        } else {
            res = new Room[rooms.length];
            int pos = 0;
            try {
                for (int i = 0; i < rooms.length; i++) {
                    Room room = rooms[i];
                    boolean toSkip = false;
                    for (int n = 0; n < ids.length; n++) {
                        if (room.getRoomId() == ids[n]) {
                            toSkip = true;
                            break;
                        }
                    }

                    if (toSkip) {
                        continue;
                    }

                    res[pos++] = room;
                }
            } catch (Throwable t) {
            }

            // res was sized for every room, so unused trailing slots are cut off when any room was
            // skipped.
            if (pos < res.length) {
                // need to truncate
                Room[] temp = new Room[pos];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = res[i];
                }

                res = temp;
            }
        }

        return res;
    }

    public long getServerTime() {
        // server time from last request
        return serverTime;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Lazy: the device is asked only while the cache is null, and the result is then reused.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = readDevId();
        }

        return deviceId;
    }

    /**
     * When an own profile object exists, the new data is merged into it so references held
     * elsewhere stay valid. accId is then taken from the profile's id, and the profile is marked
     * as not empty.
     */
    public void setMyProfile(MyProfile myProfile) {
        if (this.myProfile == null) {
            this.myProfile = myProfile;
        } else {
            this.myProfile.fillProfileFromExistingOne(myProfile);
        }
        this.accId = this.myProfile.getId();
        this.myProfile.setEmpty(false);
    }

    public MyProfile getMyProfile() {
        return myProfile;
    }

    public void setTopChatters(String[] topChatters) {
        topIProfiles.setTopUsers(topChatters);
    }

    public String[] getTopChatters() {
        return topIProfiles.getTopUsers();
    }

    /**
     * Searches public rooms first; when the loop runs to the end without a match (i equals the
     * length), the id is treated as a dialog. When the room array is null, neither rooms nor
     * dialogs are updated.
     */
    public void setRoomAdditionalInfo(long roomId, String topic, int participantsCount,
            String lang, String type, String owner) {
        Room[] rooms = roomlist.getRoomlist();
        int i = 0;
        if (rooms != null) {
            for (; i < rooms.length; i++) {
                if (rooms[i] != null && rooms[i].getRoomId() == roomId) {
                    rooms[i].setParticipantsCount(participantsCount);
                    rooms[i].setTopic(topic);
                    rooms[i].setLang(lang);
                    rooms[i].setType(type);
                    rooms[i].setOwner(owner);
                    break;
                }
            }

            if (i == rooms.length) {
                // dialog
                setDialogAdditionalInfo(roomId, topic, participantsCount, lang);
            }
        }
    }

    /**
     * Updates only the first dialog with a matching id; participants, topic and language are set,
     * and type and owner have no dialog equivalent here.
     */
    public void setDialogAdditionalInfo(long dialogId, String topic, int participantsCount,
            String lang) {
        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                if (myDialogs[i].getRoomId() == dialogId) {
                    myDialogs[i].setParticipantsCount(participantsCount);
                    myDialogs[i].setTopic(topic);
                    myDialogs[i].setLang(lang);
                    break;
                }
            }
        }
    }

    /**
     * Only public rooms are searched; setDialogParticipants handles dialogs and setUsersByRoomId
     * does both.
     */
    public void setRoomParticipants(long roomId, String[] participants) {
        Room[] rooms = roomlist.getRoomlist();
        if (rooms != null) {
            for (int i = 0; i < rooms.length; i++) {
                if (rooms[i] != null && rooms[i].getRoomId() == roomId) {
                    rooms[i].setUsers(participants);
                    break;
                }
            }
        }
    }

    public void setDialogParticipants(long dialogId, String[] participants) {
        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                if (myDialogs[i].getRoomId() == dialogId) {
                    myDialogs[i].setUsers(participants);
                    break;
                }
            }
        }
    }

    public void removeInDialogRequest(String accId) {
        dialogRequestsIn.removeDialogRequestsInByAccId(accId);
    }

    /**
     * A single outgoing request is held at a time; the lookups below compare against that one
     * request.
     */
    public void setDialogRequestsOut(DialogRequestOut dialogRequestsOut) {
        this.dialogRequestsOut.setDialogRequestOut(dialogRequestsOut);
    }

    public void removeDialogRequest(String accId) {
        dialogRequestsOut.removeDialogRequest(accId);
    }

    public void setDialogRequestSend(String accId) {
        dialogRequestsOut.setDialogRequestSend(accId);
    }

    public DialogRequestOut getDialogRequestsOut() {
        return dialogRequestsOut.getDialogRequestOut();
    }

    /**
     * Returns the held request only when its id matches, otherwise null.
     */
    public DialogRequestOut getDialogRequestOutById(long id) {
        return (dialogRequestsOut.getDialogRequestOut() != null && dialogRequestsOut.getDialogRequestOut().getId() == id) ? dialogRequestsOut.getDialogRequestOut() : null;
    }

    /**
     * null for an empty or null accId or when no request is held; otherwise the request is
     * returned only when its target account equals accId.
     */
    public DialogRequestOut getDialogRequestOutByAccId(String accId) {
        if (accId == null || "".equals(accId) || dialogRequestsOut == null
                || dialogRequestsOut.getDialogRequestOut() == null) {
            return null;
        } else if (accId.equals(dialogRequestsOut.getDialogRequestOut().getToAccId())) {
            return dialogRequestsOut.getDialogRequestOut();
        } else {
            return null;
        }
    }

    /**
     * Friends are kept on the own profile, not in a separate holder.
     */
    public void setFriends(String[] users) {
        myProfile.setFriendList(users);
    }

    public void setBlacklist(String[] users) {
        blacklist.setBlacklist(users);
    }

    /**
     * Looks up a Profile for each id and sorts twice: first by lower-cased nick, then by online
     * state. Arrays.sort on objects is stable, so the second sort keeps nick order within each
     * group, giving online profiles alphabetically and then offline ones alphabetically. The ids
     * are written back into the array passed in. For example, a(bob, online), b(Al, offline),
     * c(carl, online) gives [a, c, b]. Null input comes back as null, and arrays of length 0 or 1
     * come back unchanged.
     */
    public String[] sortProfiles(String[] profs) {
        String[] tmp = profs;
        if (tmp == null) {
            tmp = null;
        } else {
            if (tmp != null && tmp.length > 1) {
                Profile[] friends = new Profile[tmp.length];
                // read profiles
                for (int i = 0; i < tmp.length; i++) {
                    // For an unknown id this sends a profile request and returns a placeholder
                    // holding only the id.
                    friends[i] = getProfileById(tmp[i]);
                }
                // sort by nick
                Arrays.sort(friends, new Comparator<Profile>() {
                    public int compare(Profile o1, Profile o2) {
                        return o1.getNick().toLowerCase().compareTo(o2.getNick().toLowerCase());
                    }
                });

                // sort by online state
                Arrays.sort(friends, new Comparator<Profile>() {
                    public int compare(Profile o1, Profile o2) {
                        int res = 0;

                        if (o1.isIsOnline()) {
                            if (!o2.isIsOnline()) {
                                res = -1;
                            }
                        } else {
                            if (o2.isIsOnline()) {
                                res = 1;
                            }
                        }

                        return res;
                    }
                });

                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = friends[i].getId();
                }
            }
        }

        return tmp;
    }

    /**
     * Goes through sortProfiles, so the list is ordered online first and then by nick.
     */
    public String[] getFriends() {
        return sortProfiles(myProfile.getFriendList());
    }

    public String[] getBlacklist() {
        return sortProfiles(blacklist.getBlacklist());
    }

    /**
     * The own account's gallery goes to myProfile. For other users only an already known profile
     * is updated, so the gallery of an unknown userId is dropped. userId must not be null.
     */
    public void setGallery(String userId, Media[] gallery, long totalCnt) {
        if (!userId.equals(getAccId())) {
            for (int i = 0; i < profiles.length; i++) {
                if (profiles[i].getId().equals(userId)) {
                    profiles[i].setGallery(gallery, totalCnt);
                    break;
                }
            }
        } else {
            myProfile.setGallery(gallery, totalCnt);
        }
    }

    public void setTopMedia(Media[] najkraschiMalyunky) {
        topMedia.setTopPictures(najkraschiMalyunky);
    }

    public PictureList getTopMedia() {
        return topMedia;
    }

    public void setDialogRequestsIn(DialogRequestIn[] dialogRequestsIn) {
        this.dialogRequestsIn.setDialogRequestIn(dialogRequestsIn);
    }

    /**
     * Replaces the holder, so arrays returned earlier by getDialogRequestsIn keep their contents.
     */
    public void clearDialogRequestsIn() {
        dialogRequestsIn = new DialogRequestInList();
    }

    public DialogRequestIn[] getDialogRequestsIn() {
        return dialogRequestsIn.getDialogRequestIn();
    }

    /**
     * Returns null for a null or empty id, and myProfile for the own account id. For any other id
     * it returns the known profile. Otherwise it asks the server through RequestMaker.profile and
     * returns a fresh placeholder holding only the id. The placeholder is not stored, so each such
     * call sends another request until setProfile stores the answer.
     */
    public Profile getProfileById(String profileId) {
        Profile profile = null;

        if (profileId == null || "".equals(profileId)) {
            // no id given
        } else if (profileId.equals(accId)) {
            profile = myProfile;
        } else {
            for (int i = 0; i < profiles.length; i++) {
                if (profileId.equals(profiles[i].getId())) {
                    profile = profiles[i];
                    break;
                }
            }

            if (profile == null) {
                // there is no profile, need to get it from server
                RequestMaker.getInstance().profile(profileId);
                profile = new Profile();
                profile.setId(profileId);
            }
        }

        return profile;
    }

    /**
     * A null or empty id gives false, while an id not yet known gives true, so an unknown profile
     * counts as empty.
     */
    public boolean isProfileEmpty(String profileId) {
        if (profileId == null || "".equals(profileId)) {
            return false;
        } else {
            for (int i = 0; i < profiles.length; i++) {
                if (profiles[i] != null && profileId.equals(profiles[i].getId())) {
                    return profiles[i].isEmpty();
                }
            }
        }

        return true;
    }

    /**
     * profileId must not be null, since equals is called on it.
     */
    public boolean isProfileInMyProfileList(String profileId) {
        boolean haveProfile = false;
        for (int i = 0; i < profiles.length; i++) {
            if (profileId.equals(profiles[i].getId())) {
                haveProfile = true;
                break;
            }
        }

        return haveProfile;
    }

    /**
     * Grows the array by one and appends without checking for duplicates; setProfile is the path
     * that checks ids first.
     */
    public void addProfile(Profile profile) {
        Profile[] temp = new Profile[profiles.length + 1];
        int i = 0;
        for (; i < profiles.length; i++) {
            temp[i] = profiles[i];
        }

        temp[i] = profile;
        profiles = temp;
    }

    /**
     * Sets the empty flag, then merges into the stored profile with the same id when there is one,
     * so existing references stay valid; otherwise the profile object itself is appended.
     */
    public void setProfile(Profile profile, boolean empty) {
        profile.setEmpty(empty);

        boolean flazho4eg = false;
        for (int i = 0; i < profiles.length; i++) {
            if (profile.getId().equals(profiles[i].getId())) {
                profiles[i].fillProfileFromExistingOne(profile);
                flazho4eg = true;
                break;
            }
        }

        if (!flazho4eg) {
            addProfile(profile);
        }
    }

    /**
     * A null profile is ignored; otherwise it is stored as non-empty.
     */
    public void setProfile(Profile profile) {
        if (profile != null) {
            setProfile(profile, false);
        }
    }

    public Profile[] getProfiles() {
        return profiles;
    }

    public void setRooms(Room[] rooms) {
        roomlist.setRoomlist(rooms);
    }

    public void setMyDialogs(MyDialog[] myDialogs) {
        this.myDialogs = myDialogs;
    }

    public MyDialog[] getMyDialogs() {
        return myDialogs;
    }

    /**
     * With no own room, or own room id 0, the raw array is returned as stored. Otherwise a copy is
     * built without the own room and without null entries; in that branch the stored array must
     * not be null.
     */
    public Room[] getRooms() {
        Room[] rooms = roomlist.getRoomlist();

        if (myRoom == null || myRoom.getRoomId() == 0) {
            return rooms;
        } else {
            // delete my room
            List<Room> newRoomList = new ArrayList<Room>();
            for (int i = 0; i < rooms.length; i++) {
                if (rooms[i] != null && rooms[i].getRoomId() != myRoom.getRoomId()) {
                    newRoomList.add(rooms[i]);
                }
            }

            rooms = new Room[newRoomList.size()];
            int i = 0;
            for (Room item : newRoomList) {
                rooms[i++] = item;
            }

            return rooms;
        }
    }

    /**
     * Linear search by id; null when no dialog matches or myDialogs is null.
     */
    public MyDialog getDialogById(long dialogId) {
        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                if (myDialogs[i].getRoomId() == dialogId) {
                    return myDialogs[i];
                }
            }
        }
        return null;
    }

    /**
     * Tells whether there is a dialog with the user in which the user is not
     * left alone.
     */
    public boolean isActiveDialogWithUser(String userId) {
        if (myDialogs == null || userId == null || "".equals(userId)) {
            return false;
        } else {
            for (int i = 0; i < myDialogs.length; i++) {
                if (userId.equals(myDialogs[i].getCompanion()) && !myDialogs[i].isOnlyOneInRoom()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The own room is checked first, but only when the public room array is non-null; otherwise
     * the result is null even for the own room's id. Dialogs are never searched.
     */
    public Room getOnlyPublicRoomById(long roomId) {
        Room room = null;
        Room[] rooms = roomlist.getRoomlist();
        if (rooms != null) {
            if (myRoom != null && roomId == myRoom.getRoomId()) {
                room = myRoom;
            } else {
                for (int i = 0; i < rooms.length; i++) {
                    if (rooms[i] != null && rooms[i].getRoomId() == roomId) {
                        room = rooms[i];
                        break;
                    }
                }
            }
        }

        return room;
    }

    /**
     * Search order is public rooms, then the own room, then dialogs through getDialogById; null
     * when the public room array is null.
     */
    public Room getRoomById(long roomId) {
        Room[] rooms = roomlist.getRoomlist();
        if (rooms != null) {
            for (int i = 0; i < rooms.length; i++) {
                if (rooms[i] != null && rooms[i].getRoomId() == roomId) {
                    return rooms[i];
                }
            }
            return myRoom.getRoomId() == roomId ? myRoom : getDialogById(roomId);
        } else {
            return null;
        }
    }

    public MyIMail[] getMyImails() {
        return myIMails.getMyIMails();
    }

    public long getMyImailsMaxId() {
        return myIMails.getMyImailsMaxId();
    }

    public void setMyImailsMaxId(long id) {
        myIMails.setMyImailsMaxId(id);
    }

    // Builds one summary entry per correspondent
    public MyIMail[] getThreadList() {
        MyIMail[] myImails = myIMails.getMyIMails();
        MyIMail[] myIMailTemp = null;
        // An empty or missing list is returned as stored, which can be null or an empty array.
        if (myIMails == null || myIMails.getMyIMails() == null
                || myIMails.getMyIMails().length == 0) {
            myIMailTemp = myIMails.getMyIMails();
        } else {
            Vector<String> threadVector = new Vector<String>();

            Hashtable<String, Long> lastMessages = new Hashtable<String, Long>();
            Hashtable<String, Integer> newMessages = new Hashtable<String, Integer>();
            Hashtable<String, String> subjects = new Hashtable<String, String>();
            Hashtable<String, String> type = new Hashtable<String, String>();

            for (int i = 0; i < myImails.length; i++) {
                if (myImails[i] == null) {
                    continue;
                }
                String from = myImails[i].getFrom();
                String to = myImails[i].getTo();

                boolean cf = false;
                if (!from.equals(getInstance().accId)) {
                    if (!threadVector.contains(from)) {
                        threadVector.addElement(from);
                        lastMessages.put(from, new Long(myImails[i].getMailDate()));
                        subjects.put(from, myImails[i].getSubject());
                        type.put(from, myImails[i].getType());
                        cf = true;
                    } else {
                        long mailDate = ((Long) lastMessages.get(from)).longValue();
                        if (mailDate < myImails[i].getMailDate()) {
                            lastMessages.put(from, new Long(myImails[i].getMailDate()));
                            subjects.put(from, myImails[i].getSubject());
                            cf = true;
                        }
                    }
                    // Every sender gets a counter, even with zero unread mail, so setNewInThread
                    // below is skipped only for entries created from outgoing mail.
                    if (!newMessages.containsKey(from)) {
                        newMessages.put(from, new Integer(0));
                    }
                    if (!myImails[i].isRead()) {
                        Integer ccount = (Integer) newMessages.get(from);
                        int lastValue = ccount.intValue();
                        newMessages.put(from, new Integer(lastValue + 1));
                    }

                    if (cf) {
                        continue;
                    }
                }

                // The recipient side adds nothing when the recipient is the own account.
                if (to.equals(getInstance().accId)) {
                    // nothing
                } else if (!threadVector.contains(to)) {
                    threadVector.addElement(to);
                    lastMessages.put(to, new Long(myImails[i].getMailDate()));
                    subjects.put(to, myImails[i].getSubject());
                } else {
                    long mailDate = ((Long) lastMessages.get(to)).longValue();
                    if (mailDate < myImails[i].getMailDate()) {
                        lastMessages.put(to, new Long(myImails[i].getMailDate()));
                        subjects.put(to, myImails[i].getSubject());
                    }
                }
            }

            myIMailTemp = new MyIMail[threadVector.size()];
            for (int i = 0, vectorSize = threadVector.size(); i < vectorSize; i++) {
                String from = (String) threadVector.elementAt(i);
                myIMailTemp[i] = new MyIMail();
                myIMailTemp[i].setFrom(from);
                if (newMessages.containsKey(from)) {
                    myIMailTemp[i].setNewInThread(((Integer) newMessages.get(from)).intValue());
                }
                myIMailTemp[i].setMailDate(((Long) lastMessages.get(from)).longValue());
                myIMailTemp[i].setSubject((String) subjects.get(from));
                myIMailTemp[i].setType((String) type.get(from));
            }
        }
        return myIMailTemp;
    }

    /**
     * Collects every mail where the user is the sender or the recipient, in stored order; a null
     * or empty id gives an empty array. The stored mail array must not be null.
     */
    public MyIMail[] getThreadByUserId(String userId) {
        MyIMail[] myImails = myIMails.getMyIMails();
        Vector<MyIMail> threadVector = new Vector<MyIMail>();
        if (userId != null && !"".equals(userId)) {
            for (int i = 0; i < myImails.length; i++) {
                if (myImails[i] == null) {
                    continue;
                }
                if (userId.equals(myImails[i].getFrom()) || userId.equals(myImails[i].getTo())) {
                    threadVector.addElement(myImails[i]);
                }
            }
        }

        MyIMail[] myIMailTemp = new MyIMail[threadVector.size()];
        for (int i = 0, vectorSize = threadVector.size(); i < vectorSize; i++) {
            myIMailTemp[i] = threadVector.elementAt(i);
        }

        return myIMailTemp;
    }

    public void setMyImails(List<MyIMail> myImails) {
        myIMails.setMyIMails(myImails);
    }

    public void deleteMyImailThread(String accId) {
        myIMails.deleteMyImailThread(accId);
    }

    public int getUnreadImailCount() {
        return myIMails.getUnreadImailCount();
    }

    public Set<String> getUnreadProfileAccs() {
        return myIMails.getUnreadProfileAccs();
    }

    /**
     * Public rooms are searched first; when none matches, the same id is tried among dialogs. When
     * the public room array is null, nothing is updated.
     */
    public void setRoomMsgsById(long roomId, RoomMessage[] msgs) {
        Room[] rooms = roomlist.getRoomlist();
        int i = 0;
        if (rooms != null) {
            for (; i < rooms.length; i++) {
                if (rooms[i] != null && rooms[i].getRoomId() == roomId) {
                    rooms[i].setRoomMsgs(msgs);
                    break;
                }
            }

            if (i == rooms.length && myDialogs != null) {
                for (i = 0; i < myDialogs.length; i++) {
                    if (myDialogs[i].getRoomId() == roomId) {
                        myDialogs[i].setRoomMsgs(msgs);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike setRoomParticipants, this updates both a public room found through roomlist and the
     * first dialog with the same id.
     */
    public void setUsersByRoomId(long roomId, String[] korystuvachi) {
        Room room = roomlist.getRoomById(roomId);
        if (room != null) {
            room.setUsers(korystuvachi);
        }

        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                if (myDialogs[i].getRoomId() == roomId) {
                    myDialogs[i].setUsers(korystuvachi);
                    break;
                }
            }
        }
    }

    /**
     * The int id is widened for comparison with the long room ids.
     */
    public void setDialogMsgsById(int dialogId, RoomMessage[] msgs) {
        if (myDialogs != null) {
            for (int i = 0; i < myDialogs.length; i++) {
                if (myDialogs[i].getRoomId() == dialogId) {
                    myDialogs[i].setRoomMsgs(msgs);
                    break;
                }
            }
        }
    }

    /**
     * Only public rooms are searched; null when none matches or the array is null.
     */
    public RoomMessage[] getRoomMsgForRoom(int roomId) {
        Room[] rooms = roomlist.getRoomlist();
        if (rooms != null) {
            for (int k = 0; k < rooms.length; k++) {
                if (rooms[k] != null && rooms[k].getRoomId() == roomId) {
                    return rooms[k].getRoomMsgs();
                }
            }
        }
        return null;
    }

    public RoomMessage[] getDialogMsgForDialog(int dialogId) {
        RoomMessage[] messages = null;
        if (myDialogs != null) {
            for (int k = 0; k < myDialogs.length; k++) {
                if (myDialogs[k].getRoomId() == dialogId) {
                    return myDialogs[k].getRoomMsgs();
                }
            }
        }
        return messages;
    }

    /**
     * For each id that has no MyDialog yet, a placeholder holding only that id is appended, and
     * "dialogRequestFinished" is posted with a successful status for it. Ids already present are
     * skipped, and a repeated id in the input is added once because the second pass finds the
     * first. Nothing happens when myDialogs is null.
     */
    public void addDialogy(long[] dialogs) {
        if (myDialogs != null) {
            for (int j = 0; j < dialogs.length; j++) {
                int i = 0;
                for (; i < myDialogs.length; i++) {
                    if (myDialogs[i].getRoomId() == dialogs[j]) {
                        break;
                    }
                }

                if (i == myDialogs.length) {
                    MyDialog[] temp = new MyDialog[myDialogs.length + 1];
                    int k = 0;
                    for (; k < myDialogs.length; k++) {
                        temp[k] = myDialogs[k];
                    }
                    MyDialog tt = new MyDialog();
                    tt.setRoomId(dialogs[j]);
                    temp[k] = tt;
                    myDialogs = temp;

                    ApplicationFacade.getInst().sendNotification("dialogRequestFinished",
                            new MyDialog.Status(true, dialogs[j]), "0");
                }
            }
        }
    }

    /**
     * Builds copies one element shorter and, when the id was found, replaces myDialogs and resets
     * the active-dialog ids to the remaining ones. With a single dialog the loop is skipped, and
     * the swap happens only when that dialog matches. When the id is absent from two or more
     * dialogs, the copy runs past temp's end, the exception is logged and both fields stay
     * unchanged.
     */
    public void removeDialog(long dialogId) {
        try {
            if (myDialogs != null && myDialogs.length > 0) {
                MyDialog[] temp = new MyDialog[myDialogs.length - 1];
                long[] tempLong = new long[myDialogs.length - 1];
                boolean flag = false;
                if (temp.length > 0) {
                    int j = 0;
                    for (int i = 0; i < myDialogs.length; i++) {
                        if (myDialogs[i].getRoomId() != dialogId) {
                            tempLong[j] = myDialogs[i].getRoomId();
                            temp[j++] = myDialogs[i];
                        } else {
                            flag = true;
                         }
                    }
                }
                if (flag || (temp.length == 0 && myDialogs[0].getRoomId() == dialogId)) {
                    myDialogs = temp;
                    myActiveDialogs.setActiveDialogs(tempLong);
                }
            }
        } catch (Exception e) {
            PCAUtils.log(e);
        }
    }

    /**
     * Stores the ids, then makes sure each one has a MyDialog, so new ids trigger the notification
     * in addDialogy.
     */
    public void setMyActiveDialogs(long[] activeDialogs) {
        myActiveDialogs.setActiveDialogs(activeDialogs);
        addDialogy(activeDialogs);
    }

    /**
     * The returned ids come from myDialogs in their order; the result is an empty array when
     * myDialogs is null.
     */
    public long[] getMyActiveDialogs() {
        myActiveDialogs.getActiveDialogs();
        long[] ls;
        if (myDialogs != null) {
            ls = new long[myDialogs.length];
            for (int i = 0; i < myDialogs.length; i++) {
                ls[i] = myDialogs[i].getRoomId();
            }
        } else {
            ls = new long[0];
        }

        return ls;
    }

    public MyLocation[] getMyLocations() {
        return myLocation.getMyLocation();
    }

    public void setMyLocations(MyLocation[] myLocations) {
        myLocation.setMyLocation(myLocations);
    }

    /**
     * Compares only the first and last ids, so it relies on the stored mail being sorted by id in
     * either direction: [7, 5, 3] and [3, 5, 7] both give 7. It returns 0 for an empty list.
     */
    public long getLastIMailId() {
        MyIMail[] myImails = myIMails.getMyIMails();
        long id = 0;
        int kilkistPovidomlen = myImails.length;
        if (kilkistPovidomlen > 0) {
            id = (myImails[0].getId() > myImails[kilkistPovidomlen - 1].getId()) ? myImails[0].getId()
                    : myImails[kilkistPovidomlen - 1].getId();
        }
        return id;
    }

    /**
     * Fresh holders drop every cached search result.
     */
    public void clearSearchCache() {
        searchByParamsResultList = null;
        searchByParamsResultList = new SearchByParametersResultList();

        searchByNickResultList = null;
        searchByNickResultList = new SearchByNickResultList();
    }

    public MyCredits getMyCredits() {
        return myCredits;
    }

    public void setMyCredits(MyCredits myCredits) {
        this.myCredits = myCredits;
    }

    public static void setPossibleEmail(String email) {
        possibleEmail = email;
    }

    /**
     * Returns "" instead of null when no email is set.
     */
    public static String getDeviceEmail() {
        return possibleEmail == null ? "" : possibleEmail;
    }

    /**
     * Prefers a non-empty last successful login, then possibleEmail, and "" when neither is set.
     */
    public static String getUserEmail() {
        return (getLastSuccessLogin() != null && !"".equals(getLastSuccessLogin()) ? getLastSuccessLogin()
                : (possibleEmail == null ? "" : possibleEmail));
    }

    public static String getPossibleUsername() {
        // turns the part of the email before '@' into a valid username
        String result = null;

        if (possibleEmail != null && possibleEmail.indexOf("@") != -1) {
            String beforeAt = possibleEmail.substring(0, possibleEmail.indexOf("@"));
            if (beforeAt.length() > 0) {
                // first symbol must be from 'a' to 'z' (case not matter) or from
                // 'A' to 'Z'
                // the others from 'a' to 'z', from 'A' to 'Z', from 0 to 9 and
                // symbol "-"
                StringBuffer res = new StringBuffer();
                for (int i = 0; i < beforeAt.length(); i++) {
                    char c = beforeAt.charAt(i);
                    if (res.length() == 0) {
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                            res.append(c);
                        }
                    } else {
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                                || (c >= '0' && c <= '9') || (c == '-')) {
                            res.append(c);
                        }
                    }
                }

                // cut "-" on the right
                String resultString = res.toString();
                int resultStringLength = resultString.length();
                for (int i = resultString.length() - 1; i >= 0; i--) {
                    char c = resultString.charAt(i);
                    if (c == '-') {
                        resultStringLength--;
                    } else {
                        break;
                    }
                }

                result = resultString.substring(0, resultStringLength);
            }
        }

        return result;
    }

    /**
     * Linear search over the active room ids.
     */
    public boolean isActiveRoom(long roomId) {
        long[] ids = getMyActiveRooms();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == roomId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops every known profile, so later getProfileById calls request unknown ids from the server
     * again.
     */
    public void clearProfiles() {
        profiles = new Profile[0];
    }

    /**
     * When isMyRoom is true, rmId is ignored and the own room's id is used. The last visited room
     * is recorded only while logged in.
     */
    public void processEnterRoom(long rmId, boolean isMyRoom) {
        if (getInstance().isLoggedIn()) {
            long roomId = rmId;
            if (isMyRoom) {
                roomId = getMyRoom().getRoomId();
            }

            if (getInstance().isLoggedIn()) {
                myActiveRooms.setLastVisitedRoom(roomId);
            }
        }
    }

    public void setLastVisitedRoom(long roomId) {
        myActiveRooms.setLastVisitedRoom(roomId);
    }

    /**
     * null while logged out, so callers must handle a missing credits object.
     */
    public Credits getCredits() {
        return getInstance().isLoggedIn() ? credits : null;
    }

    /**
     * The version lives in the static RequestMaker.version, so changing it affects what init
     * compares and what save writes.
     */
    public static String getVersionNumber() {
        return RequestMaker.version;
    }
    
    public static void setVersionNumber(String versionNumber) {
        RequestMaker.version = versionNumber;
    }

    /**
     * Stores the list reference and posts it in "accsThatRejectedMyRequestLoaded".
     */
    public void setAccsThatRejectedMyRequest(List<String> list) {
        this.accsThatRejectedMyRequest = list;
        ApplicationFacade.getInst().sendNotification("accsThatRejectedMyRequestLoaded", list, "0");
    }

    /**
     * False while no list has been set.
     */
    public boolean isAccRejectedMyRequest(String accId) {
        return accsThatRejectedMyRequest != null && accsThatRejectedMyRequest.contains(accId);
    }
}
