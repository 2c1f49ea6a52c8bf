package com.fenritor.pca.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout that tells the soft keyboard opening and closing apart by its own height change:
 * with the width unchanged, shrinking means the keyboard came up and growing means it went away.
 * A subclass that is a SoftKeyboardListener gets called back.
 */
public class SoftKeyboardDetector extends FrameLayout {

	public interface SoftKeyboardListener {
		void onSoftKeyboardShow();
		void onSoftKeyboardHide();
	}

	public SoftKeyboardDetector(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and rotations (width changed) are not keyboard changes.
		if (oldh == 0 || w != oldw || h == oldh || !(this instanceof SoftKeyboardListener)) {
			return;
		}
		if (h < oldh) {
			((SoftKeyboardListener) this).onSoftKeyboardShow();
		} else {
			((SoftKeyboardListener) this).onSoftKeyboardHide();
		}
	}

	public int getTopRipVisibility() {
		return VISIBLE;
	}
}
