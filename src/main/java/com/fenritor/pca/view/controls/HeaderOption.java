/*
 * Supplies a header with drawables, extra views and click handlers for its left and right buttons;
 * only the left button offers a long-click handler.
 */
package com.fenritor.pca.view.controls;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface HeaderOption {

	public Drawable getLeftButtonDrawable();

	public View[] getLeftCustomContent();

	public View.OnClickListener getLeftButtonClickListener();

	public View.OnLongClickListener getLeftButtonLongClickListener();

	public Drawable getRightButtonDrawable();

	public View[] getRightCustomContent();

	public View.OnClickListener getRightButtonClickListener();
}
