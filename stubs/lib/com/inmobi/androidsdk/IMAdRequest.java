/*
 * Stand-in for IMAdRequest of the InMobi ads SDK, written for this project: the request settings
 * IMAdView (also a stand-in) reads. Only the members the app calls are here.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {
	boolean testMode = false;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/** Why a request failed. The placeholder never fails, so no code is ever given. */
	public enum ErrorCode {
	}
}
