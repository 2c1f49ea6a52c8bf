/*
 * Stand-in for MASTAdViewCore of the MAST (mOcean) ads SDK, written for this project: the WebView
 * base of MASTAdView (also a stand-in) and the download listener it calls. Only the members the
 * app uses are here.
 */
package com.MASTAdView;

import android.content.Context;
import android.webkit.WebView;

public class MASTAdViewCore extends WebView {
	public MASTAdViewCore(Context context) {
		super(context);
	}

	public interface MASTOnAdDownload {
		void begin(MASTAdView sender);

		void end(MASTAdView sender);

		void error(MASTAdView sender, String error);
	}
}
