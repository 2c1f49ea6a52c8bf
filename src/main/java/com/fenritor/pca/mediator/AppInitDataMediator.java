/*
 * Tracks startup data notifications and announces when enough of them have arrived. The
 * constructor builds the full interest list and a working list of the names still awaited.
 * handleNotification removes each awaited name the first time it arrives. When the working list
 * shrinks to MAX_NEED_NOTIFICATIONS entries, it sends "appDataInited" and unregisters itself. On
 * "cacheInited" it also calls fillLoginRelatedNotifications, which reads the stored login and
 * password.
 */
package com.fenritor.pca.mediator;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.ChatData;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class AppInitDataMediator extends Mediator {

	public static final String APP_INIT_DATA_MEDIATOR = "appInitDataMediator";

	private String[] unlogedNotifications = new String[] { 
			"roomListLoaded", 
			"roomInfoLoaded", 
			"topIProfileLoaded",
			"initLoaded",
			"topIMediaLoaded",
			"cacheInited" };

	private String[] loggedNotifications = new String[] {
			"loginStatus", 
			"myFriendsListLoaded", 
			"myProfileLoaded",
			"iMailsLoaded", 
			"creditsGetACLLoaded", 
			"creditsGetCoinsPriceListLoaded",
			"creditsGetPowerplaysPriceListLoaded", 
			"creditsTopupCoinsLoaded", 
			"creditsFeatureUseLoaded" };
	
	private String[] generalNotifications = new String[] { 
			"thereAreNewIMails"
	};
	
	/**
	 * Holds the three lists joined in the order unlogged, logged, general, which is 6+9+1 = 16
	 * names; every one is delivered to handleNotification, but only names still in
	 * needNotifications count toward completion.
	 */
	private String[] allNotifications = null;
	
	/**
	 * Shrinks by one entry for each distinct awaited name received; a repeated name, or one that
	 * was never awaited, leaves it unchanged.
	 */
	private String[] needNotifications = null;
	
	/**
	 * The threshold is not zero: with six awaited names, the fourth distinct one takes the length
	 * from 6 to 2 and triggers the announcement.
	 */
	public static int MAX_NEED_NOTIFICATIONS = 2;

	public AppInitDataMediator() {
		super(APP_INIT_DATA_MEDIATOR, null);
		//all notifications array
		allNotifications = new String[unlogedNotifications.length + loggedNotifications.length + generalNotifications.length];
		System.arraycopy(unlogedNotifications, 0, allNotifications, 0, unlogedNotifications.length);
		System.arraycopy(loggedNotifications, 0, allNotifications, unlogedNotifications.length, loggedNotifications.length);
		System.arraycopy(generalNotifications, 0, allNotifications, unlogedNotifications.length + loggedNotifications.length, generalNotifications.length);
		//notifications still awaited before the app data counts as initialized
		needNotifications = new String[unlogedNotifications.length];
		System.arraycopy(unlogedNotifications, 0, needNotifications, 0, unlogedNotifications.length);
	}

	@Override
	public String[] listNotificationInterests() {
		return allNotifications;
	}

	@Override
	public void handleNotification(INotification note) {
		// Once the threshold is reached, incoming names are no longer consumed and "cacheInited"
		// is ignored.
		if(needNotifications.length > MAX_NEED_NOTIFICATIONS) {
			if(isNotificationNeed(note.getName())) {
				markNotificationGot(note.getName());
			}
			if("cacheInited".equals(note.getName())) {
				fillLoginRelatedNotifications();
			}
		}
		// This is checked after the removal in the same call, so the notification that brings the
		// count down to the threshold also fires "appDataInited"; removing the mediator afterwards
		// stops it from announcing again.
		if(needNotifications.length == MAX_NEED_NOTIFICATIONS) {
			ApplicationFacade.getInst().sendNotification("appDataInited", null, null);
			ApplicationFacade.getInst().removeMediator(APP_INIT_DATA_MEDIATOR);
		}
	}
	
	private boolean isNotificationNeed(String notification) {
		// A null or empty name always counts as not awaited.
		if(notification != null && !"".equals(notification)) {
			for (int i = 0; i < needNotifications.length; i++) {
				if (notification.equals(needNotifications[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void markNotificationGot(String notification) {
		if(isNotificationNeed(notification)) {
			// The result is one entry shorter, and the copy skips entries equal to the name; for
			// example, [a, b, c] minus b gives [a, c].
			String[] result = new String[needNotifications.length - 1];
			for (int i = 0, k = 0; i < needNotifications.length && k < result.length; i++) {
				if (!needNotifications[i].equals(notification)) {
					result[k++] = needNotifications[i];
				}
			}
			needNotifications = result;
		}
	}
	
	// builds the combined list but does not store it
	private void fillLoginRelatedNotifications() {
		// Runs only when both the login and the password are non-null and non-empty; the combined
		// array puts the nine logged names after those still awaited.
		if(ChatData.getInstance().getLogin() != null && !"".equals(ChatData.getInstance().getLogin()) && ChatData.getInstance().getPassword() != null && !"".equals(ChatData.getInstance().getPassword())){
			String[] res = new String[needNotifications.length + loggedNotifications.length];
			System.arraycopy(needNotifications, 0, res, 0, needNotifications.length);
			System.arraycopy(loggedNotifications, 0, res, needNotifications.length, loggedNotifications.length);
		}
	}
	
}
