/*
 * Callback that customizes a row view from its item and zero-based position after the default text
 * has been set.
 */
package com.fenritor.pca.datamodel;

import android.view.View;

public interface ViewFiller<T> {
	public void fillView(View target, T source, int position);
}
