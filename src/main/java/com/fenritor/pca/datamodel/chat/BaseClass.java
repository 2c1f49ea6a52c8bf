/*
 * Gives cached data an expiry time. Setters call refreshValidTill to set validTill, and getters
 * call checkDataIsActual, which may move the deadline earlier and calls the subclass's
 * sendServerRequest once the deadline has passed.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.receivers.ScreenReceiver;

public abstract class BaseClass {
	/**
	 * Starting at 0 means any read before the first setter finds the data expired and triggers
	 * sendServerRequest.
	 */
	protected long validTill = 0L;
	
	protected long lifeTime = 86400000L;
	protected long maxLifeTime = 86400000L;
	
	private long getIdleTime() {
		return ScreenReceiver.getIdleTime();
	}
	
	public void refreshValidTill() {
		long idle = getIdleTime() / 60L;
		// The lifetime grows with each whole 60 units of idle time. For example, lifeTime 600000
		// with idle 130 gives 600000 * 3 = 1800000, which is then capped by maxLifeTime.
		long val = lifeTime * (1L + idle);
		
		if(val > maxLifeTime) {
			val = maxLifeTime;
		}
		
		validTill = System.currentTimeMillis() + val;
	}
	
	protected void checkDataIsActual() {
		// shorten validTill if the idle-based lifetime ends earlier
		long idle = getIdleTime() / 60L;
		long val = lifeTime * (1L + idle);	
				
		val = val + System.currentTimeMillis();
		if(val < validTill) {
			validTill = val;
		}
		
		long now = System.currentTimeMillis();
		if(validTill < now) {
			sendServerRequest();
		}
	}
	
	public abstract void sendServerRequest();
}
