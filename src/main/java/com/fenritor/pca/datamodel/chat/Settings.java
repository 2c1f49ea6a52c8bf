/*
 * Holds the app settings in one singleton, created eagerly behind a private constructor and
 * reached through the static getters. The play-sound and notification flags are read lazily from
 * PersistantStorage, default to true, and are written back on each set. The other flags live only
 * in memory and start false, except web sockets, which starts true. The sw methods flip them.
 */
package com.fenritor.pca.datamodel.chat;

import android.content.Context;

import com.fenritor.pca.cache.dest.PersistantStorage;

public class Settings {

	public static final String NOTIFICATION = "notification";

	public static final String SHOW_PICTURES_IN_ROOM = "showPicturesInRoom";

	public static final String SIMPLE_SCHEMA = "simpleSchema";
	public static final String BIG_SCHEMA = "bigSchema";

	public static final String VIBRATION_ON = "vibrationOn";
	public static final String PLAY_SOUND = "playSound";

	/**
	 * Null means the value has not yet been read from storage; the first isPlaySound call fills
	 * it.
	 */
	private Boolean playSound = null;

	private boolean showPicturesInRoom;
	private boolean vibraion_on;

	private boolean simpleSchema;
	private boolean bigSchema;

	/**
	 * Follows the same lazy pattern as playSound, under the storage key NOTIFICATION.
	 */
	private Boolean notification = null;

	private static Settings settings = new Settings();

	private boolean useWebSockets = true;

	private Settings() {
	}

	public static Settings getSettings() {
		return settings;
	}

	/**
	 * Calls PersistantStorage.init with the context, then returns the same singleton as the
	 * no-argument overload.
	 */
	public static Settings getSettings(Context context) {
		PersistantStorage.init(context);
		return getSettings();
	}

	public boolean isUseWebSockets() {
		return useWebSockets;
	}

	public void setUseWebSockets(boolean useWebSockets) {
		this.useWebSockets = useWebSockets;
	}

	public boolean isShowPictureInRoom() {
		return showPicturesInRoom;
	}

	public void swShowPicturesInRoom() {
		showPicturesInRoom = !showPicturesInRoom;
	}

	public boolean isPlaySound() {
		if (playSound == null) {
			// Cached after the first read, so changes made to storage directly, rather than
			// through setPlaySound, are not seen later.
			playSound = PersistantStorage.getBoolean(Settings.PLAY_SOUND, true);
		}
		return playSound;
	}

	public boolean isVibrationOn() {
		return vibraion_on;
	}

	public void setVibration(boolean value) {
		vibraion_on = value;
	}

	public boolean isNotification() {
		if (notification == null) {
			notification = PersistantStorage.getBoolean(NOTIFICATION, true);
		}
		return notification;
	}

	public void setPlaySound(boolean playSound) {
		this.playSound = playSound;
		// Updates the cache and the store together, so a later isPlaySound returns the cached
		// value without touching storage.
		PersistantStorage.putBoolean(PLAY_SOUND, this.playSound);
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
		PersistantStorage.putBoolean(NOTIFICATION, this.notification);
	}

	public void swVibration() {
		vibraion_on = !vibraion_on;
	}

	public boolean isSimpleSchema() {
		return simpleSchema;
	}

	public boolean isBigSchema() {
		return bigSchema;
	}

	public void swSimpleSchema() {
		simpleSchema = !simpleSchema;
	}

	public void swBigSchema() {
		bigSchema = !bigSchema;
	}

}
