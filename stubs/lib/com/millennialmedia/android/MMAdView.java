/*
 * Stand-in for MMAdView of the Millennial Media ads SDK, written for this project; the ad network
 * is not used. It shows a plain placeholder banner and, once attached, tells its listener that an
 * ad was returned, as a real load would. Only the members the app calls are here.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	private MMAdListener listener;

	private final Runnable returned = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.MMAdReturned(MMAdView.this);
			}
		}
	};

	public MMAdView(Activity context, String apid, String adType, int refreshSec, Hashtable metaMap) {
		super(context);
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF3366CC);
		banner.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	/** Stops the pending load report. */
	public void halt() {
		removeCallbacks(returned);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(returned);
	}

	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdClickedToNewBrowser(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}
}
