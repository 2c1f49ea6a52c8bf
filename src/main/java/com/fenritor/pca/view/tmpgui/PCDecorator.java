package com.fenritor.pca.view.tmpgui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps plain views so they sit in a list like its rows.
 */
public class PCDecorator {
	private static final int PADDING_DP = 8;

	/**
	 * Puts the view, full width, into a padded row container and returns the container.
	 */
	public static View surroundByListItem(View view) {
		FrameLayout item = new FrameLayout(view.getContext());
		item.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return paddings(item);
	}

	/**
	 * Gives the view the row padding on every side and returns the same view.
	 */
	public static View paddings(View view) {
		int padding = (int) (PADDING_DP * view.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
