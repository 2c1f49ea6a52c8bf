/*
 * Turns server JSON into chat model objects and drives the client's reaction to each response. The
 * static get* helpers read values leniently, falling back from typed reads to string parsing and
 * returning 0, false, null or an empty array instead of throwing; the room-message and profile
 * builders rely on them. parse is the entry point for a whole response: it records server time and
 * session from "auth", acts on each entry in "events", then passes each "section_<id>" object
 * under "data" to the parser registered for it in parserData. It collects the notifications those
 * parsers return and sends them at the end. Several event types clear parserData or end parsing
 * early, so later events and the data part are skipped.
 */
package com.fenritor.pca.datamodel.util;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.DialogRequestIn;
import com.fenritor.pca.datamodel.chat.IMail;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.datamodel.exception.ProtocolUnknownException;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.patterns.observer.Notification;

/**
 * 
 * <p/>
 * Class takes work of parsing incoming strings into data objects.
 */

public class DataParser {
	
	/**
	 * Default type - not handled, means client is outdated.
	 */
	public static final int TYPE_PROTOCOL_UNKNOWN = 99;
	
	/**
	 * Wrong version
	 */
	public static final int TYPE_WRONG_VERSION = 1;
	
	/**
	 * Session is wrong.
	 */
	public static final int TYPE_SESSION_WRONG = 2;
	
	/**
	 * Someone wants to 1 to 1.
	 */
	public static final int TYPE_DIALOG_REQUEST = 3;
	
	/**
	 * You are banned
	 */
	public static final int TYPE_BANNED = 4;
	
	/**
	 * Dialog with title and message.
	 */
	public static final int DIALOG_INFO = 5;
	
	/**
	 * Dialog with title and message, stops further parsing.
	 */
	public static final int DIALOG_CLOSE = 6;
	
	/**
	 * Dialog with title, message and url.
	 */
	public static final int DIALOG_UPDATE = 7;
	
	/**
	 * Maps a section name such as "section_3" to the parser for that section of the next response;
	 * parse only reads, removes and clears entries here.
	 */
	public static Hashtable<String, BaseImplementation> parserData = new Hashtable<String, BaseImplementation>();
	public static Vector<String> jsonRequests = new Vector<String>();
	public static final Object objJsonRequests = new Object();
	
	/**
	 * Returns null when the string is not valid JSON or has no object under objectName, since
	 * every failure is swallowed.
	 */
	public static JSONObject getJSObj(String json, String objectName) {
		JSONObject property = null;
		try {
			JSONObject obj = new JSONObject(json);
			property = obj.getJSONObject(objectName);
		} catch (Exception e) {
		}
		
		return property;
	}
	
	/**
	 * Reads the named array inside the "prop" child object; a missing "prop" or array gives an
	 * empty array, and if an element read fails partway the array keeps its full length with the
	 * later slots null.
	 */
	public static String[] getStringArray(JSONObject jsonObject, String arrayName) {
		JSONArray gatCatObj;
		String[] gallery = new String[0];
		try {
			JSONObject obj = jsonObject.getJSONObject("prop");
			gatCatObj = obj.getJSONArray(arrayName);
			int tpLength = gatCatObj.length();
			gallery = new String[tpLength];
			for (int i = 0; i < tpLength; i++) {
				gallery[i] = gatCatObj.getString(i);
			}
		} catch (Exception e) {
		}
		
		return gallery;
	}

	/**
	 * Has no try block of its own, but each element goes through the lenient getLong, so an
	 * unreadable element becomes 0 instead of ending the loop.
	 */
	public static long[] getLongArray(JSONArray jsonArray) {
		long[] longArray = new long[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++)
			longArray[i]= getLong(jsonArray, i);
		return longArray;
	}
	
	/**
	 * Same "prop" lookup as getStringArray, but elements go through getInt, so a bad element
	 * becomes 0 and the loop finishes once the array is found.
	 */
	public static int[] getIntArray(JSONObject jsonObject, String arrayName) {
		JSONArray gatCatObj;
		int[] gallery = new int[0];
		try {
			JSONObject obj = jsonObject.getJSONObject("prop");
			gatCatObj = obj.getJSONArray(arrayName);
			int tpLength = gatCatObj.length();
			gallery = new int[tpLength];
			for (int i = 0; i < tpLength; i++) {
				gallery[i] = getInt(gatCatObj, i);
			}
		} catch (Exception e) {
		}
		
		return gallery;
	}

	/**
	 * Long version of getIntArray; example: ["5", 6, "x"] under "prop" gives {5, 6, 0}.
	 */
	public static long[] getLongArray(JSONObject jsonObject, String arrayName) {
		JSONArray gatCatObj;
		long[] gallery = new long[0];
		try {
			JSONObject obj = jsonObject.getJSONObject("prop");
			gatCatObj = obj.getJSONArray(arrayName);
			int tpLength = gatCatObj.length();
			gallery = new long[tpLength];
			for (int i = 0; i < tpLength; i++) {
				gallery[i] = getLong(gatCatObj, i);
			}
		} catch (Exception e) {
		}

		return gallery;
	}
	/**
	 * Null when parsing fails or the section is missing or not an array.
	 */
	public static JSONArray getJSArray(String json, String section) {
		JSONArray arr = null;
		try {
			JSONObject obj = new JSONObject(json);
			arr = obj.getJSONArray(section);
			
		} catch (Exception e) {
		}
		return arr;
	}
	
	/**
	 * Tries a numeric read first, then parses the value as a decimal string; anything else,
	 * including a missing key, gives 0, so callers cannot tell 0 from absent. Example: "42" gives
	 * 42, "abc" gives 0.
	 */
	public static int getInt(JSONObject jsonObject, String paramName) {
		int temp = 0;
		try {
			temp = jsonObject.getInt(paramName);
		} catch (Exception e2) {
			try {
				String param = jsonObject.getString(paramName);
				temp = Integer.parseInt(param);
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Index-based form of getInt(JSONObject, String), with the same numeric-then-string fallback
	 * and 0 default.
	 */
	public static int getInt(JSONArray obj, int index) {
		int temp = 0;
		try {
			temp = obj.getInt(index);
		} catch (Exception e2) {
			try {
				String param = obj.getString(index);
				temp = Integer.parseInt(param);
			} catch (Exception e) {
			}
		}
		return temp;
	}
	
	/**
	 * Same fallback as getInt for a long element, defaulting to 0.
	 */
	public static long getLong(JSONArray obj, int index) {
		long temp = 0;
		try {
			temp = obj.getLong(index);
		} catch (Exception e2) {
			try {
				String param = obj.getString(index);
				temp = Long.parseLong(param);
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Same fallback for a double element, defaulting to 0.0.
	 */
	public static double getDouble(JSONArray obj, int index) {
		double temp = 0.;
		try {
			temp = obj.getDouble(index);
		} catch (Exception e2) {
			try {
				String param = obj.getString(index);
				temp = Double.parseDouble(param);
			} catch (Exception e) {
			}
		}
		return temp;
	}

	public static double getDouble(JSONObject jsonObject, String paramName) {
		double temp = 0.;
		try {
			temp = jsonObject.getDouble(paramName);
		} catch (Exception e2) {
			try {
				temp = Double.parseDouble(jsonObject.getString(paramName));
			} catch (Exception e) {
			}
		}
		return temp;
	}

	public static long getLong(JSONObject jsonObject, String paramName) {
		long temp = 0;
		try {
			temp = jsonObject.getLong(paramName);
		} catch (Exception e2) {
			try {
				String param = jsonObject.getString(paramName);
				temp = Long.parseLong(param);
			} catch (Exception e) {
			}
		}
		return temp;
	}
	
	/**
	 * Null both for a missing key and for an explicit JSON null, since isNull covers both; a null
	 * jsonObject also gives null because the exception is caught.
	 */
	public static String getString(JSONObject jsonObject, String paramName) {
		String value = null;
		try {
			if (!jsonObject.isNull(paramName)) {
				value = jsonObject.getString(paramName);
			}
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Same fallbacks as getLong, but returns null when both reads fail, so a caller can tell an
	 * absent value from 0.
	 */
	public static Long getLongObject(JSONObject jsonObject, String paramName) {
		Long temp = null;
		try {
			temp = jsonObject.getLong(paramName);
		} catch (Exception e2) {
			try {
				String param = jsonObject.getString(paramName);
				temp = Long.parseLong(param);

			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Accepts, in order, a JSON boolean, the strings "true" or "1", the integer 1, or a string
	 * parsing to 1; everything else, including a missing key, is false. Example: "1" gives true, 2
	 * or "yes" gives false.
	 */
	public static boolean getBoolean(JSONObject jsonObject, String paramName) {
		boolean temp = false;
		try {
			temp = jsonObject.getBoolean(paramName);
		} catch (Exception e3) {
			try {
				String param = jsonObject.getString(paramName);
				temp = "true".equals(param) || "1".equals(param);
			} catch (Exception e) {
				try {
					int param = jsonObject.getInt(paramName);
					temp = param == 1;
				} catch (Exception e1) {
					try {
						temp = Integer.parseInt(jsonObject.getString(paramName)) == 1;
					} catch (Exception e2) {
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Builds messages from an object whose keys are room ids and whose values are single message
	 * objects. fromAccId, fromNick, msgType, msgText and each text's tag and alt are required, so
	 * any of them missing drops that message; toAccId, canWritePrivate and src are optional. A
	 * null argument gives an empty array.
	 */
	public static RoomMessage[] getMulticallRoomMessages(JSONObject jsonRoomMessages) {
		RoomMessage[] myRoomMsgs;
		if (jsonRoomMessages != null) {
			List<String> roomIds = new ArrayList<String>();
			// Keys are copied first so the result array can be sized before parsing.
			Iterator<String> keys = jsonRoomMessages.keys();
			while (keys.hasNext()) {
				roomIds.add(keys.next());
			}
			myRoomMsgs = new RoomMessage[roomIds.size()];
			int i = 0;
			for (String roomId : roomIds) {
				try {
					JSONObject obj = (JSONObject) jsonRoomMessages.get(roomId);
					RoomMessage myRoomMsg = new RoomMessage();
					myRoomMsg.setMsgId(getLong(obj, "msgId"));
					myRoomMsg.setMsgTime(getLong(obj, "msgTime"));
					myRoomMsg.setFromAccId(obj.getString("fromAccId"));
					myRoomMsg.setFromNick(obj.getString("fromNick"));
					myRoomMsg.setMsgTypeString(obj.getString("msgType"));
					try {
						myRoomMsg.setToAccId(obj.getString("toAccId"));
					} catch (Exception e) {}
					try {
						myRoomMsg.setCanWhisper(getBoolean(obj, "canWritePrivate"));
					} catch (Exception e) {
					}
					JSONArray msgTextsAray = obj.getJSONArray("msgText");
					int msgTextsLength = msgTextsAray.length();

					IMail[] msgTexts = new IMail[msgTextsLength];
					for (int j = 0; j < msgTextsLength; j++) {
						JSONObject msgTextObj = (JSONObject) msgTextsAray.get(j);
						IMail msgText = new IMail();
						msgText.setTag(msgTextObj.getString("tag"));
						msgText.setAlt(msgTextObj.getString("alt"));
						try {
							msgText.setSrc(msgTextObj.getString("src"));
						} catch (Exception e) {
						}
						msgTexts[j] = msgText;
					}
					myRoomMsg.setMsgText(msgTexts);

					// i advances only for messages that parsed fully, so it is both the count and
					// the next free slot.
					myRoomMsgs[i++] = myRoomMsg;
				} catch (Exception e) {
					continue;
				}
			}
			// drop the empty slots left by messages that failed to parse
			if (i < myRoomMsgs.length) {
				myRoomMsgs = Arrays.copyOf(myRoomMsgs, i);
			}
			// bubble sort by message id, ascending
			boolean sort = true;
			while (sort) {
				sort = false;
				// Passes repeat until one makes no swap; example: ids 7, 3, 5 become 3, 5, 7 after
				// one swapping pass and one clean pass.
				for (int j = 0; j < myRoomMsgs.length - 1; j++) {
					if (myRoomMsgs[j].getMsgId() > myRoomMsgs[j + 1].getMsgId()) {
						sort = true;
						RoomMessage temp = myRoomMsgs[j];
						myRoomMsgs[j] = myRoomMsgs[j + 1];
						myRoomMsgs[j + 1] = temp;
					}
				}
			}
		} else {
			myRoomMsgs = new RoomMessage[0];
		}
		return myRoomMsgs;
	}
	
	/**
	 * Unlike getMulticallRoomMessages, every message field is optional and input order is kept,
	 * with no sort. A slot stays null when its element is not an object or a text entry lacks tag
	 * or alt, so the result has the input's length and may hold nulls.
	 */
	public static RoomMessage[] getRoomMsgs(JSONArray myRoomsArray) {
		RoomMessage[] myRoomMsgs;
		int myRoomsArrayLength = myRoomsArray.length();

		myRoomMsgs = new RoomMessage[myRoomsArrayLength];
		for (int i = 0; i < myRoomsArrayLength; i++) {
			try {
				JSONObject obj = (JSONObject) myRoomsArray.get(i);
				RoomMessage myRoomMsg = new RoomMessage();
				try {
					myRoomMsg.setMsgId(getLong(obj, "msgId"));
				} catch (Exception e) {
				}
				try {
					myRoomMsg.setMsgTime(getLong(obj, "msgTime"));
				} catch (Exception e) {
				}
				try {
					myRoomMsg.setFromAccId(obj.getString("fromAccId"));
				} catch (Exception e) {
				}
				try {
					myRoomMsg.setFromNick(obj.getString("fromNick"));
				} catch (Exception e) {
				}
				try {
					myRoomMsg.setMsgTypeString(obj.getString("msgType"));
				} catch (Exception e) {
				}
				try {
					myRoomMsg.setToAccId(obj.getString("toAccId"));
				} catch (Exception e) {
				}
				// Starts empty so a message without msgText still gets a zero-length text array.
				JSONArray msgTextsAray = new JSONArray();
				try {
					msgTextsAray = obj.getJSONArray("msgText");
				} catch (Exception e) {}

				int msgTextsLength = msgTextsAray.length();

				IMail[] msgTexts = new IMail[msgTextsLength];
				for (int j = 0; j < msgTextsLength; j++) {
					JSONObject msgTextObj = (JSONObject) msgTextsAray.get(j);
					IMail msgText = new IMail();
					msgText.setTag(msgTextObj.getString("tag"));
					msgText.setAlt(msgTextObj.getString("alt"));
					try {
						msgText.setSrc(msgTextObj.getString("src"));
					} catch (Exception e) {}
					msgTexts[j] = msgText;
				}
				myRoomMsg.setMsgText(msgTexts);

				myRoomMsgs[i] = myRoomMsg;
			} catch (Exception e) {}
		}
		return myRoomMsgs;
	}

	/**
	 * Treats the profile as someone else's unless its accId equals the current account.
	 */
	public static Profile fillProfile(JSONObject jsonProfile) {
		return fillProfile(jsonProfile, false);
	}

	/**
	 * Reads every field leniently, so absent values become null, 0 or false, then writes them onto
	 * a profile object chosen by account.
	 */
	public static Profile fillProfile(JSONObject jsonProfile, boolean isMyProfile) {
		Profile profile;
		String accId = getString(jsonProfile, "accId");
		String gender = getString(jsonProfile, "gender");
		int age = getInt(jsonProfile, "age");
		String nick = getString(jsonProfile, "nick");
		long birthday = getLong(jsonProfile, "birthday");
		String motto = getString(jsonProfile, "motto");
		String userPic = getString(jsonProfile, "userPic");
		String country = getString(jsonProfile, "country");
		boolean isOnline = getBoolean(jsonProfile, "isOnline");
		boolean isFriend = getBoolean(jsonProfile, "isFriend");
		boolean isBlacklisted = getBoolean(jsonProfile, "isBlacklisted");
		boolean isBlacklistedBy = getBoolean(jsonProfile, "isBlacklistedBy");
		boolean canInbox = getBoolean(jsonProfile, "canInbox");
		boolean canRequest1To1 = getBoolean(jsonProfile, "canRequestDialog");
		int voteCnt = getInt(jsonProfile, "voteCnt");
		double voteSum = getDouble(jsonProfile, "voteSum");
		int myVote = getInt(jsonProfile, "myVote");
		boolean canBeFriended = getBoolean(jsonProfile, "canBeFriended");
		boolean canBeVoted = getBoolean(jsonProfile, "canBeVoted");
		long[] rooms = new long[0];
		// A missing rooms array is logged and leaves rooms empty.
		try {
			JSONArray jsonArray = jsonProfile.getJSONArray("rooms");
			rooms = getLongArray(jsonArray);
		} catch (JSONException e) {
			PCAUtils.log(e);
		}

		// Another user's profile reuses the object ChatData returns for that id, so its fields are
		// updated in place; the current account or isMyProfile gets a new MyProfile. accId must be
		// present, as it is dereferenced here.
		if (!accId.equals(ChatData.getInstance().getAccId()) && !isMyProfile)
			profile = ChatData.getInstance().getProfileById(accId);
		else
			profile = new MyProfile();

		// No profile held for that id, so a plain Profile is created.
		if (profile == null)
			profile = new Profile();

		profile.setId(accId);
		profile.setSex(gender);
		profile.setAge(age);
		profile.setNick(nick);
		profile.setBirthday(birthday);
		profile.setMotto(motto);
		profile.setUpic(userPic);
		profile.setIsOnline(isOnline);
		profile.setIsFriend(isFriend);
		profile.setIsBlacklisted(isBlacklisted);
		profile.setIsBlacklistedBy(isBlacklistedBy);
		profile.setCanInbox(canInbox);
		profile.setCanRequest1To1(canRequest1To1);
		profile.setRatingCnt(voteCnt);
		profile.setRatingSum(voteSum);
		profile.setMyVote(myVote);
		profile.setCanBeFriended(canBeFriended);
		profile.setCanBeVoted(canBeVoted);
		profile.setCountry(country);
		profile.setRooms(rooms);
		profile.setEmpty(false);

		return profile;
	}

	/**
	 * Invalid JSON or a missing top-level "auth" object throws before any state changes; an
	 * unrecognised event type throws ProtocolUnknownException.
	 */
	public static void parse(String inq) throws JSONException, ProtocolUnknownException {
		JSONObject processed = new JSONObject(inq);

		JSONObject jsonAuth = processed.getJSONObject("auth");	

		// Stored even when absent, as 0.
		long serverTime = getLong(jsonAuth, "server_time");
		ChatData.getInstance().setServerTime(serverTime);


		try {
			String sessId=jsonAuth.getString("sessId");
			// A stored, non-empty session id that differs from the incoming one rebuilds the chat
			// data and shows the terms of service before the new id is saved; a missing sessId
			// skips the whole block.
			if ((!"".equals(ChatData.getInstance().getSessId())) && !sessId.equals(ChatData.getInstance().getSessId())) {
				ChatData.recreate();
				ApplicationFacade.getInst().sendNotification("showTermsOfService", null, null);
			}	
			ChatData.getInstance().setSessId(sessId);
		} catch (Exception e) { }
	
		

		JSONArray events = null;
		try {
			events = processed.getJSONArray("events");
		} catch (Exception swallow) {}

		if (events != null && events.length() > 0) {
			List<DialogRequestIn> inDialogs = new ArrayList<DialogRequestIn>();
			for (int i = 0; i < events.length(); i++) {
				JSONObject eventsJsonObject = events.getJSONObject(i);
				// A missing type reads as 0, which matches no case and ends in
				// ProtocolUnknownException.
				int type = getInt(eventsJsonObject, "type");
				JSONObject eventsData = null;
				EventsDialogData eventsDialogData = new EventsDialogData();
				try {
					// When data is absent eventsData stays null, and getString then returns null
					// for every field.
					eventsData = eventsJsonObject.getJSONObject("data");
				} catch (Exception e2) {}
				switch (type) {
				// Requests are only collected here and merged with the stored ones after the loop.
				case TYPE_DIALOG_REQUEST:
					DialogRequestIn inRequest = new DialogRequestIn();
					inRequest.setFromAccId(getString(eventsData, "from"));
					inRequest.setFromNick(getString(eventsData, "fromNick"));
					inDialogs.add(inRequest);
					break;
				// Stops the connection, clears dialogs and pending parsers, then keeps looping
				// over the remaining events.
				case TYPE_WRONG_VERSION:
					ConnectionClass.getInstance().stop();
					ChatData.getInstance().clearDialogs();
					PCDialogs.hideAllDialogs(MainActivity.getInstance());
					parserData.clear();
					ApplicationFacade.getInst().notifyObservers(new Notification("wrongVersion", true, null));
					break;
				case TYPE_SESSION_WRONG:
					parserData.clear();
					ApplicationFacade.getInst().notifyObservers(new Notification("wrongSession", true, null));
					// Returns at once, so later events, collected dialog requests and the data
					// part are all skipped.
					return;
				case TYPE_BANNED:
					parserData.clear();
					long till = 0;
					try {
						JSONObject eventsDataBan = eventsJsonObject.getJSONObject("data");
						// seconds to milliseconds
						till = getLong(eventsDataBan, "till") * 1000;
					} catch (Exception e) {
						PCAUtils.log(e);
					}
					// The ban end is sent as a string of milliseconds; a missing data object
					// leaves it "0".
					ApplicationFacade.getInst().notifyObservers(new Notification("permanentBan", "" + till, null));
					break;
				case DIALOG_INFO:
					eventsDialogData.setTitle(getString(eventsData, "title"));
					eventsDialogData.setMsg(getString(eventsData, "msg"));
					ApplicationFacade.getInst().notifyObservers(new Notification("dialogInfo", eventsDialogData, null));
					break;
				case DIALOG_CLOSE:
					eventsDialogData.setTitle(getString(eventsData, "title"));
					eventsDialogData.setMsg(getString(eventsData, "msg"));
					ApplicationFacade.getInst().notifyObservers(new Notification("dialogClose", eventsDialogData, null));
					// Ends parsing after notifying, like DIALOG_UPDATE below.
					return;
				case DIALOG_UPDATE:
					eventsDialogData.setTitle(getString(eventsData, "title"));
					eventsDialogData.setMsg(getString(eventsData, "msg"));					
					eventsDialogData.setUrl(getString(eventsData, "url"));
					ApplicationFacade.getInst().notifyObservers(new Notification("dialogUpdate", eventsDialogData, null));
					return;
				// Any other type drops pending parsers and aborts the rest of the response.
				default:
					parserData.clear();
					throw new ProtocolUnknownException("Wrong version exception");
				}
			}
			if (inDialogs.size() > 0) {
				// Holds only this response's requests and replaces the stored list when saved.
				DialogRequestIn[] arrDialogsIn = new DialogRequestIn[inDialogs.size()];
				DialogRequestIn [] oldDialogsIn = ChatData.getInstance().getDialogRequestsIn();
				boolean loaded = false;
				int counter = 0;
				// a request is new if no old request comes from the same account
				for (DialogRequestIn inRequest : inDialogs) {
					arrDialogsIn[counter++] = inRequest;
					int i = 0;
					for ( ; i < oldDialogsIn.length; i++)
						if (oldDialogsIn[i].getFromAccId().equals(inRequest.getFromAccId())) {
							break;
						}
					if (i == oldDialogsIn.length) {
						loaded = true;
					}
				}
				// Example: stored requests from A, incoming from A and B: B is not found, so
				// loaded is true and [A, B] is stored; incoming only from A leaves loaded false
				// and nothing changes. With notifications off nothing is stored either.
				if (loaded && Settings.getSettings().isNotification()) {
					ChatData.getInstance().setDialogRequestsIn(arrDialogsIn);
					ApplicationFacade.getInst().notifyObservers(new Notification("dialogRequestInLoaded", null, null));
				}
			}
		}			
		JSONObject data = null;
		try {
			data = processed.getJSONObject("data");
		} catch (Exception swallow) {}

		if (data != null) {
			Vector<Object> notifications = new Vector<Object>();
			Iterator<String> enumKeys = data.keys();
			List<Long> sections = new ArrayList<Long>();
			// section keys look like "section_<id>"; handle them in id order
			while(enumKeys.hasNext()) {
				try {
					String secName = (String) enumKeys.next();
					// Keys without the prefix or with a non-numeric id are logged and skipped.
					Long sectionId = Long.parseLong(secName.substring("section_".length()));
					sections.add(sectionId);
				} catch (Exception e4) {PCAUtils.log(e4);}
			}
			// Numeric sort, so section_10 is handled after section_2, which a string sort would
			// reverse.
			Collections.sort(sections);
			for (Long secId : sections) {
				String sectionName = "section_" + secId;
				JSONObject obj = data.getJSONObject(sectionName);
				if (obj == null) {
					PCAUtils.log("JSONObject is null ");
					continue;
				}
				if (parserData != null) {
					// Sections with no registered parser are ignored.
					BaseImplementation bi = parserData.get(sectionName);
					if (bi != null) {
						try {
							int error = 0;
							try {
								error = getInt(obj, "error");
								// Error 98 sends notLoggedIn, but the parser still runs on the
								// section.
								if(error == 98) {
									ApplicationFacade.getInst().sendNotification("notLoggedIn", error+"", error+"");
								}
							} catch (Exception e) { }
							Object temp = bi.parse(obj);
							if (temp != null) {
								try {		
									// An Object[] result counts as one notification; a Vector
									// result adds each of its elements.
									if (temp instanceof Object[]) {
										notifications.addElement(temp);
									} else if (temp instanceof Vector) {
										Vector<Object> vect = (Vector<Object>) temp;
										int length = vect.size();
										for (int i = 0; i < length; i++) {
											notifications.addElement(vect.elementAt(i));
										}
									}
								} catch (Exception e) {PCAUtils.log(e);}
							}
						} catch (Throwable e) {PCAUtils.log(e);}
						try {
							// Each registered parser serves one response: it is removed even when
							// parsing threw.
							parserData.remove(sectionName);
						} catch (Throwable e) {PCAUtils.log(e);}
					}
				}
			}
			// Notifications go out only after every section is parsed, in section order.
			int notificationsLength = notifications.size();
			if (notificationsLength > 0) {
				for (int i = 0; i < notificationsLength; i++) {
					try {
						Object[] array = (Object[]) notifications.elementAt(i);
						// Each entry is read as name, body and type; the type is turned into a
						// string, so null becomes "null", and an element that is not an Object[]
						// fails the cast and is only logged.
						ApplicationFacade.getInst().sendNotification((String) array[0], array[1], "" + array[2]);
					} catch (Exception e) {PCAUtils.log(e);}
				}
			}
		}

	}
}
