/*
 * Holds an array of long values, empty at first, calling refreshValidTill when it is set and
 * checkDataIsActual when it is read.
 */
package com.fenritor.pca.datamodel.chat;

public class MyActiveDialogs extends BaseClass {

	private long[] activeDialogs = new long[0];
	
	public MyActiveDialogs() {
		// Replaces the inherited lifeTime and maxLifeTime with 20000 and 120000.
		lifeTime = 20 * 1000;
		maxLifeTime = 120 * 1000;
	}
	
	public void setActiveDialogs(long[] activeDialogs) {
		refreshValidTill();
		this.activeDialogs = activeDialogs;
	}
	
	public long[] getActiveDialogs() {
		checkDataIsActual();
		return activeDialogs;
	}

	@Override
	public void sendServerRequest() {
		
	}	
}
