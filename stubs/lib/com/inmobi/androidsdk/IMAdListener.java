/*
 * Stand-in for IMAdListener of the InMobi ads SDK, written for this project: the callbacks
 * IMAdView (also a stand-in) makes. Only the members the app implements are here.
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onShowAdScreen(IMAdView adView);

	void onDismissAdScreen(IMAdView adView);

	void onLeaveApplication(IMAdView adView);
}
