/*
 * Keeps one process-wide table of user-facing texts. The static block fills it with English
 * defaults, and the static get methods look texts up in it. Most defaults use the English text
 * itself as the key, so an unknown key still yields readable text: get logs it once, stores it as
 * its own value and returns it. deserialize merges texts received as JSON into the same shared
 * table, and serialize writes the whole table back out, so every instance and the static helpers
 * see one set of strings. get and set go through the lazily created singleton to call the
 * inherited checkDataIsActual and refreshValidTill before touching the table.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class Localization extends BaseClass implements Serializator {
	
	/**
	 * JSON field name for the inherited validTill value. deserialize skips it when copying texts
	 * and serialize writes it first, so a text stored under this key would overwrite the stamp in
	 * serialize output and be skipped on load.
	 */
	private static final String VALID_TILL = "validTill";
	
	/**
	 * Static, so every Localization instance shares it. Hashtable rejects null keys and values, so
	 * set with a null key or value throws NullPointerException, while get handles a null key
	 * before touching the table. Entries are added here, in deserialize, in set and by get on a
	 * miss, and this class never removes any.
	 */
	private static Hashtable<String, String> strings = new Hashtable<String, String>();
	
	static {
		strings.put("TMOBILESUBSCRIBE", "Subscription invalid\n\nPlease return to T-Mobile to purchase a valid subscription.");
		strings.put("ABUSETEXT", "Use this form to report abusive behavior or offensive profiles. All requests will be processed within 24 hrs. If we need more information about the reported issue we will try to contact you by email. For help or further support email: support@northwind.example");
		strings.put("ATTERROR", "Unknown error. Please, try later");
		strings.put("ATTSUBSCRIBE", "Subscription invalid.\n\nYour account is currently expired.  Please return to ATT to purchase a valid subscription.");
		strings.put("ATTSUBSCRIBED", "Congrats! You have successfully subscribed to Powerchat. To unsubscribe, visit the 'Help' section of the application.");
		strings.put("ATTUNSUBCONFIRM", "Are you sure you want to cancel your monthly subscription to Powerchat?");
		strings.put("ATTUNSUBSCRIBED", "You have successfully cancelled your Powerchat subscription.  You may continue using the application until the end of the current billing period.  If you change your mind, you can visit the 'Help' section to resubscribe and continue your service.");
		strings.put("ATTRESUMED", "Congrats! You have successfully restored to Powerchat. To unsubscribe, visit the 'Help' section of the application.");
		strings.put("Welcome to Powerchat", "Welcome to Powerchat");
		strings.put("DISCLAIMER", "It seems this is your first time using Powerchat on this iPhone.\nPlease enter a few basic details to your profile and start chatting!\nDisclaimer: By using this app, you agree to the terms of service provided in the \"Help\" section");
		strings.put("FAQTEXT", "What is Powerchat?\n\nPowerchat allows you to chat anonymously with people exchanging ideas and discussing similar interests all day every day! Based on your interests, choose from a list of rooms to enter, including World Chat, Friendship, Singles, Love, Sport etc. You can choose to chat in a public room with multiple users or have a private chat session with a specific user.\n\nWhat is the acceptable age for using Northwind's Powerchat Service?\n\nPowerchat users are required to be 18 years of age or older. If you're under 18, please discontinue usage of the application.\n\nHow does Northwind moderate Powerchat?\n\nNorthwind Media understands that operating a mobile chat service is a responsibility. In providing these services our aim is to be proactive in ensuring the wellbeing of users and the wider community.\n\nNorthwind Moderation increases the safety of chat rooms by reviewing all messages as they are posted, identifying messages that fall outside of an agreed set of ethical bounds, and taking appropriate action in response to these messages. Keeping chat content within ethical bounds without spoiling the fun is central to the function of Northwind's Moderation service.\n\nMy nickname or message was censored. Why?\n\nPowerchat rooms have censorship of messages and nicknames. Your nickname or message may have contained a censored word and hence the offending word/phrase would have been deleted.\n\nWhy did I receive a warning for asking to exchange images?\n\nExchanging images requires users to exchange mobile numbers. Asking for or offering a full name, address, mobile number, telephone number, private email address, and a specific location etc will lead to a warning being issued.\n\nHow many warnings do I receive before I get blocked?\n\nYou will receive 5 warnings before you are blocked. On your 5th and final warning you will be blocked from the service. This will be reviewed within 3 days from initial block activation.\n\nHow long will I be blocked for?\n\nAll blocks are automatically reviewed within 3 days of their activation whether or not this block is queried by a customer. Any serious breaches (refer to the Terms and Conditions) will remain permanently blocked.\n\nHow does a customer query their blocked status?\n\nA customer can use the customer feedback form to submit a query regarding their blocked status. We will endeavour to get back to you within 24 hours.\n\nHow do I report a user for misconduct in the chat rooms?\n\nIf you believe a user is breaching the Terms and Conditions of chat please enter the details of the breach and the user’s nickname in the customer feedback form.\n\n");
		strings.put("TOSTEXT", "Powerchat Usage Guidelines\n\nBy using the Powerchat Application (\"Service\") supplied by Northwind Media Ltd (\"Northwind\") you agree to the following Usage Guideline.\n\nMessages posted to the Service are automatically filtered to remove common profanities; Your choice of nickname & your messages may also be moderated to maintain a safe Service. All chatroom messages, photos and profile information are considered public information and may be accessed by others. Inbox messages may be moderated or deleted at Northwind's discretion.\n\nYou agree never to post any message or other content or action which depicts nudity, sexual acts, violence, drugs, alcohol, or any other content of an adult or illegal nature or solicit for another commercial service inside the Service. You understand that such material may be deleted at Northwind's discretion and Moderation actions undertaken.\n\nModeration actions may include deleting messages, warning & blocking you.\n\nYou use the Service at your own risk & are solely responsible for your actions. You agree to indemnify us against any claim resulting from your use or misuse of the Service. You agree to never give out your real name/contact details in the Service.\n\nYou understand that the Service is a user generated content service and, while Northwind makes every attempt to ensure the content is clean &/or safe, there is no guarantee or warranty the service is or will be clean &/or safe for you.\n\nWe will not be liable for any loss or damage incurred by you due to your use of the Service. You agree the service is purely for entertainment purposes only and MUST NOT be used for any commercial activity whatsoever.\n\nYou agree you are 18 years of age or older.\n\nAny personal information acquired through the service will be used for the purpose of authenticating proper use of the Service, billing, and/or carrying out any Moderation actions, & may be passed to third parties for the same purposes only. Northwind has the right to give personal information to law enforcement agencies if formally requested OR it finds messages/photos that suggest a user MAY be engaged in activities that are in breach of the law.\n\nThe law of Victoria, Australia governs this Usage Agreement & both parties submit to the non-exclusive jurisdiction of the Victorian Courts for matter herein.");
		// The version is concatenated once during class initialisation, so this text keeps the
		// RequestMaker.version value read at that moment.
		strings.put("ABOUTTEXT", "Powerchat for Blackberry by Northwind Media, Inc.\n\nversion " + RequestMaker.version + "\n\nFor support please contact support@northwind.example");
		strings.put("Sending...", "Sending...");
		strings.put("Saving...", "Saving...");
		strings.put("Entering room. Please wait...", "Entering room. Please wait...");
		strings.put("Leaving room. Please wait...", "Leaving room. Please wait...");
		strings.put("Message is being deleted. Please, wait.", "Message is being deleted. Please, wait.");
		strings.put("Removing from My Friends...please wait", "Removing from My Friends...please wait");
		strings.put("Adding to My Friends...please wait", "Adding to My Friends...please wait");
		strings.put("Adding to Blacklist...please wait", "Adding to Blacklist...please wait");
		strings.put("Removing from Blacklist...please wait", "Removing from Blacklist...please wait");
		strings.put("Sending request. Please wait until the other person accepts.", "Sending request. Please wait until the other person accepts.");
		strings.put("Sending your feedback...", "Sending your feedback...");
		strings.put("Some error happend while sending message.", "Some error happend while sending message.");
		strings.put("Some error happend while saving data.", "Some error happend while saving data.");
		strings.put("Can not send empty message.", "Can not send empty message.");
		strings.put("You can't leave this room now. Please, try later.", "You can't leave this room now. Please, try later.");
		strings.put("Camera not available.", "Camera not available.");
		strings.put("Nickname should be more then 4 characters length.", "Nickname should be more then 4 characters length.");
		strings.put("Nickname should be less then 16 characters length.", "Nickname should be less then 16 characters length.");
		strings.put("Motto must be less then 255 characters length.", "Motto must be less then 255 characters length.");
		strings.put("Error", "Error");
		strings.put("Error occured while saving you profile.", "Error occured while saving you profile.");
		// These five error codes all map to one message, so each of them shows the same text to
		// the user.
		strings.put("EMSG_PROFILE_LOGIN_NOT_ALLOWED", "The nickname you chose is either in use by another user or contains inappropriate words. Please try another nickname.");
		strings.put("EMSG_PROFILE_NICK_USED", "The nickname you chose is either in use by another user or contains inappropriate words. Please try another nickname.");
		strings.put("EMSG_PROFILE_LOGIN_USED", "The nickname you chose is either in use by another user or contains inappropriate words. Please try another nickname.");
		strings.put("EMSG_PROFILE_WRONG_LOGIN", "The nickname you chose is either in use by another user or contains inappropriate words. Please try another nickname.");
		strings.put("EMSG_PROFILE_UML_DISABLED", "The nickname you chose is either in use by another user or contains inappropriate words. Please try another nickname.");
		strings.put("Nick used", "Nick used");
		strings.put("Login used", "Login used");
		strings.put("Wrong login", "Wrong login");
		strings.put("UML disabled", "UML disabled");
		// %@ marks the spot the two-argument get fills in; only its first occurrence is replaced.
		strings.put("Could not save %@", "Could not save %@");
		strings.put("Image Uploaded", "Image Uploaded");
		strings.put("Upload Succesfull", "Your image has been successfully uploaded. It may take a few minutes for the image to be approved by Powerchat moderators");
		strings.put("Feedback Sent", "Feedback Sent");
		strings.put("Your feedback has been sent", "Your feedback has been sent");
		strings.put("Feedback Error", "Feedback Error");
		strings.put("here was an error sending your feedback message. Please try again later", "here was an error sending your feedback message. Please try again later");
		strings.put("OK", "OK");
		strings.put("Cancel", "Cancel");
		strings.put("Done", "Done");
		strings.put("Edit", "Edit");
		strings.put("Add", "Add");
		strings.put("Delete", "Delete");
		strings.put("Keep", "Keep");
		strings.put("Discard changes", "Discard changes");
		strings.put("Chat", "Chat");
		strings.put("Reject", "Reject");
		strings.put("Delete message", "Delete message");
		strings.put("Delete message", "Delete message");
		strings.put("Remove from friends list", "Remove from friends list");
		strings.put("Take Photo", "Take Photo");
		strings.put("Choose Existing", "Choose Existing");
		strings.put("Delete Photo", "Delete Photo");
		strings.put("Set As Profile Picture", "Set As Profile Picture");
		strings.put("No current chat sessions", "No current chat sessions");
		strings.put("%@ wants to chat with you", "%@ wants to chat with you");
		strings.put("Chat Room Invite Sent", "Chat Room Invite Sent");
		strings.put("An invite has been sent to %@ and is awaiting acceptance", "An invite has been sent to %@ and is awaiting acceptance");
		strings.put("You have connected to a 1-to-1 personal chat", "You have connected to a 1-to-1 personal chat");
		strings.put("%@ has left the chat", "%@ has left the chat");
		strings.put("You have connected to public room", "You have connected to public room");
		strings.put("Currently no chatters in your Friends List.  Meet chatters in public chat rooms and add to your Friends List when viewing their profiles.", "Currently no chatters in your Friends List.  Meet chatters in public chat rooms and add to your Friends List when viewing their profiles.");
		strings.put("None of your friends are currently online.", "None of your friends are currently online.");
		strings.put("There are currently no saved messages.", "There are currently no saved messages.");
		strings.put("Help", "Help");  
		strings.put("FAQ", "FAQ");
		strings.put("Terms of Service", "Terms of Service");
		strings.put("Send Feedback", "Send Feedback");
		strings.put("My Profile", "My Profile");
		strings.put("Settings", "Settings");
		strings.put("Top Chatters", "Top Chatters");
		strings.put("Search", "Search");
		strings.put("Help", "Help");
		strings.put("Personal Chats", "Personal Chats");
		
		// Keys with the p_ prefix map short field codes to display labels instead of mapping a
		// text to itself.
		strings.put("p_motto", "Motto");
		strings.put("p_birthday", "Birthday");
	}
	
	
	
	/**
	 * Created lazily by getIns. It carries the inherited validTill value, while the texts
	 * themselves stay in the static table.
	 */
	private static Localization instance = null;
	
	
	/**
	 * Does nothing here; texts reach the table through the static defaults, deserialize, set and
	 * get on a miss.
	 */
	public void sendServerRequest() {
	
	}
	
	/**
	 * Merges a JSON object of key-to-text pairs, plus a validTill number, into the shared table.
	 * Example: {"validTill": 5, "OK": "Fine"} sets validTill to 5 and replaces the OK text with
	 * Fine, while all other entries stay. Keys absent from the object are kept, so loading does
	 * not shrink the table.
	 */
	public void deserialize(JSONObject outer) {
		// A missing or non-numeric validTill is logged and the texts are still merged; the method
		// returns early only if logging that failure itself throws.
		try {
			validTill = outer.getLong(VALID_TILL);
		} catch (Exception e) {
			try {
				PCAUtils.log(e);
			} catch (Exception e2) {
				PCAUtils.log(e2);
				return;
			}
		}
		
		// Keys come in whatever order the JSONObject iterator yields. If reading a value throws,
		// the loop stops: keys copied before it stay in the table and the rest are skipped.
		try {
			
			Iterator<String> en = outer.keys();
			while (en.hasNext()) {
				String elem = en.next();
				// validTill is metadata, not a text, so it is kept out of the table.
				if (!elem.equals(VALID_TILL)) {
					strings.put(elem, outer.getString(elem));
				}
			}
		} catch (Exception e) {
			try {
				PCAUtils.log(e);
			} catch (Exception e2) {
				PCAUtils.log(e2);
			}
		}
	}


	/**
	 * Writes validTill and every table entry, including defaults and keys added by get on a miss,
	 * as one flat JSON object in the shape deserialize reads back. Each block swallows its errors,
	 * so a failed put yields a partial object instead of an exception.
	 */
	public JSONObject serialize() {
		JSONObject out = new JSONObject();
		try {
			out.put(VALID_TILL, validTill);
		}  catch (Exception e) {}
		try {
			// Enumerates the static table, so the output is the same for any instance apart from
			// the validTill value.
			Enumeration<String> en = strings.keys();
			while (en.hasMoreElements()) {
				String elem = en.nextElement();
				out.put(elem, strings.get(elem));
			}
		} catch (Exception e) {} 
		return out;
	}
	
	
	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static Localization getIns() {
		if (instance == null) {
			instance = new Localization();
		}
		return instance;
	}
	
	
	/**
	 * Resolves a key to its text. A null or empty key returns an empty string, and a known key
	 * returns its stored text. An unknown key is logged, stored as its own text and returned.
	 * Example: get("Hello") with no entry logs it and returns "Hello"; the next get("Hello") finds
	 * the stored entry without logging again. checkDataIsActual runs on every call, even for an
	 * empty key.
	 */
	public static String get(String key) {
		getIns().checkDataIsActual();
		String out = "";
		if (key == null || "".equals(key)) {
			out = "";
		} else if (strings.containsKey(key)) {
			out = strings.get(key);
		} else {
			PCAUtils.log("[LOKALIZATION EMPTY] [" + key + "]");
			// Storing the key turns the miss into a one-time log entry, and serialize output then
			// includes it.
			strings.put(key, key);
			out = key;
		}
		return out;
	}
	
	
	/**
	 * Stores or replaces one text, calling refreshValidTill on the singleton first. A null key or
	 * value makes Hashtable throw NullPointerException.
	 */
	public static void set(String key, String value) {
		getIns().refreshValidTill();
		strings.put(key, value);
	}
	
	/**
	 * Fills the first %@ in the looked-up text with p1. Example: get("%@ has left the chat",
	 * "guest7") returns "guest7 has left the chat". A text without %@ comes back unchanged, and a
	 * null p1 is inserted as the word null.
	 */
	public static String get(String key, String p1) {
		String out = get(key);
		int p = out.indexOf("%@");
		if (p != -1) {
			// p + 2 skips both characters of %@; any later %@ stays in the result.
			out = out.substring(0, p) + p1 + out.substring(p + 2);
		}
		return out;
	}
	
	/**
	 * Formats the number with String.valueOf, so get("%@ wants to chat with you", 42) gives "42
	 * wants to chat with you".
	 */
	public static String get(String key, long p1) {
		return get(key, String.valueOf(p1));
	}
	
	
}
