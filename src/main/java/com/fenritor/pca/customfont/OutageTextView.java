/*
 * TextView that draws its text in a font loaded from the app assets. The first instance creates
 * the Typeface and caches it in a static field shared by every later instance. In the layout
 * editor the asset is skipped and the default font remains.
 */
package com.fenritor.pca.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutageTextView extends TextView {
	
	private static Typeface tf = null;
	
	public OutageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OutageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public OutageTextView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		if (!isInEditMode()) {
			if (tf == null) {
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Outage.ttf");	
			}
			setTypeface(tf);
		}
	}
	
}
