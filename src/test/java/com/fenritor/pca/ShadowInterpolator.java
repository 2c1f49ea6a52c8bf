package com.fenritor.pca;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the native timeline of android.graphics.Interpolator, which Robolectric's legacy
 * graphics leaves answering "still running" forever: a fading scroll bar then redraws frame after
 * frame and the main looper never idles. Here every timeline has ended (FREEZE_END), as it has on
 * a device once the fade is over. Registered in robolectric.properties.
 */
@Implements(android.graphics.Interpolator.class)
public class ShadowInterpolator {
	@Implementation
	protected static int nativeTimeToValues(long instance, int msec, float[] values) {
		return 2;
	}
}
