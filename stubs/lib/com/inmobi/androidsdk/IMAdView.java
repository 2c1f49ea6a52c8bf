/*
 * Stand-in for IMAdView of the InMobi ads SDK, written for this project; the ad network is not
 * used. loadNewAd shows a plain placeholder banner ("Test ad" in test mode) and reports the
 * request as completed to the listener, as a real load would. Only the members the app calls
 * are here.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IMAdView extends RelativeLayout {
	private final TextView banner;
	private IMAdRequest request;
	private IMAdListener listener;

	public IMAdView(Activity context, int adUnit, String appId) {
		super(context);
		banner = new TextView(context);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF3366CC);
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setRefreshInterval(int seconds) {
	}

	public void setIMAdRequest(IMAdRequest request) {
		this.request = request;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		banner.setText(request != null && request.testMode ? "Test ad" : "Ad");
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestCompleted(IMAdView.this);
				}
			}
		});
	}
}
