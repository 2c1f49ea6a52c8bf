/*
 * Parses a page of inbox mails, keyed by mail id, into MyIMail objects and hands them to ChatData,
 * then recomputes the static unread count. An unread system mail addressed to this account clears
 * the gallery tail and requests the gallery and profile again. A thereAreNewIMails event is added
 * when the unread count rose, notifications are on, the highest mail id grew and the page was not
 * full.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

public class MulticallMyInboxParser extends BaseImplementation {

	/**
	 * The number of parsed mails is compared with this value. Equality suppresses the new-mail
	 * event and sends another inbox request.
	 */
	public static final int MAX_IMAILS_PER_REQUEST = 50;

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		List<MyIMail> imails = new ArrayList<MyIMail>();
		// Both values are captured before setMyImails, so the checks below can tell whether this
		// page raised the unread count or the highest mail id.
		int prevNewIMailCount = ChatData.newIMailCount;
		long oldMaxId = ChatData.getInstance().getMyImailsMaxId();
		if (error == 0) {
			try {
				section = section.getJSONObject("data");
				JSONObject jsonImails = null;
				try {
					jsonImails = section.getJSONObject("data");
				} catch (Exception e) {
				}
				if (jsonImails != null) {
					Iterator<String> it = jsonImails.keys();
					String key;
					// Each key is a mail id and must parse as a long. A bad key ends the loop
					// through the outer catch, keeping only the mails added before it.
					List<String> ids = new ArrayList<String>();
					while (it.hasNext()) {
						key = (String) it.next();
						ids.add(key);
					}
					
					JSONObject imail;
					String myAccId = ChatData.getInstance().getAccId();
					boolean isGalleryInvalid = false;
					for (String id : ids) {
						imail = jsonImails.getJSONObject(id);
						final MyIMail myIMail = new MyIMail();
						myIMail.setId(Long.parseLong(id));
						myIMail.setTo(DataParser.getString(imail, "toAccId"));
						myIMail.setFrom(DataParser.getString(imail, "fromAccId"));
						myIMail.setSubject(DataParser.getString(imail, "text"));
						myIMail.setRead(
								DataParser.getBoolean(imail, "seen"));
						myIMail.setMailDate(
								DataParser.getLong(imail, "timeSent"));
						
						myIMail.setPath(DataParser.getString(imail, "mmsPath"));
						
						myIMail.setType(DataParser.getString(imail, "type"));
						
						imails.add(myIMail);
						
						// A system mail to this account that is still unread marks the cached
						// gallery and profile for reloading once the loop ends.
						if ( (myIMail).isSystem() 
								&&  myAccId != null
								&&  myAccId.equals(myIMail.getTo())
								&&  !myIMail.isRead()) {
							isGalleryInvalid = true;
						}
						
					}
					if (isGalleryInvalid) {
						ChatData.getInstance().getMyProfile().getGallery().clearTail();
						RequestMaker.getInstance().myGallery();
						RequestMaker.getInstance().myProfile();
					}
				}
			} catch (Exception e) {
				PCAUtils.log(e);
			}
		}
		// This is called on every path, with an empty list when error is nonzero.
		ChatData.getInstance().setMyImails(imails);
		
		ChatData.newIMailCount = ChatData.getInstance().getUnreadImailCount();
		final Set<String> unicAccs = ChatData.getInstance().getUnreadProfileAccs();
		
		Vector<Object[]> result = new Vector<Object[]>();
		result.addElement(new Object[]{"iMailsLoaded", null, error});
		
		// For example, 2 unread before and 3 now passes this check, while 3 before and 3 now does
		// not.
		if (ChatData.newIMailCount > 0
				&&  prevNewIMailCount  <  ChatData.newIMailCount) {
			final Object[] temp = new Object[4];
			temp[0] = new Integer(ChatData.newIMailCount);
			
			// This repeats the enclosing condition, so inside this branch it is always true.
			temp[1] = new Boolean(
					ChatData.newIMailCount > 0
						&&  prevNewIMailCount  <  ChatData.newIMailCount);
			
			temp[2] = null;
			// The nick is used only when all unread mail comes from a single account and that
			// profile's nick is non-empty. Otherwise slot 2 stays null.
			if (unicAccs.size() == 1) {
				String acc = (String)(unicAccs.toArray())[0];
				final Profile p = ChatData.getInstance().getProfileById(acc);
				if (!"".equals(p.getNick())) {
					temp[2] = p.getNick();
				}
			}
			// Slot 3 takes the first account in the set's iteration order.
			temp[3] = (unicAccs.toArray())[0];
			
			// A page of exactly 50 mails suppresses the event, and the request below fetches the
			// inbox again.
			if (Settings.getSettings().isNotification()
					&&  ChatData.getInstance().getMyImailsMaxId() > oldMaxId
					&&  imails.size() != MAX_IMAILS_PER_REQUEST) {
				result.addElement(new Object[]{"thereAreNewIMails", temp, error});
			}
		}
		
		// a full page means more mails may be waiting on the server
		if (imails.size() == MAX_IMAILS_PER_REQUEST) {
			RequestMaker.getInstance().myIMail();
		}
		
		return result;
	}

}
