/*
 * Stand-in for MASTAdView of the MAST (mOcean) ads SDK, written for this project; the ad server
 * is not used. update() loads a plain placeholder banner from a local string ("Test ad" in test
 * mode) and reports begin and end of the download to the listener, as a real load would. Only
 * the members the app calls are here.
 */
package com.MASTAdView;

import android.content.Context;

public class MASTAdView extends MASTAdViewCore {
	private boolean test = false;
	private MASTOnAdDownload onAdDownload;

	public MASTAdView(Context context, int site, int zone) {
		super(context);
	}

	/** The placeholder never changes, so there is nothing to update on a timer. */
	public void setUpdateTime(int seconds) {
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public void setOnAdDownload(MASTOnAdDownload onAdDownload) {
		this.onAdDownload = onAdDownload;
	}

	/** The placeholder fits any size, so there is no limit to apply. */
	public void setMaxSizeX(int width) {
	}

	/** The placeholder fits any size, so there is no limit to apply. */
	public void setMaxSizeY(int height) {
	}

	public void update() {
		if (onAdDownload != null) {
			onAdDownload.begin(this);
		}
		loadDataWithBaseURL(null, "<html><body style=\"margin:0;background:#3366CC;color:#FFFFFF;text-align:center\">"
				+ (test ? "Test ad" : "Ad") + "</body></html>", "text/html", "utf-8", null);
		post(new Runnable() {
			public void run() {
				if (onAdDownload != null) {
					onAdDownload.end(MASTAdView.this);
				}
			}
		});
	}
}
