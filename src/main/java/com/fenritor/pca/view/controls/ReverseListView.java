/*
 * ListView that stacks items from the bottom and, with transcript mode 1, scrolls to newly added
 * items when the end is visible. Every constructor calls init.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ReverseListView extends ListView {

	public ReverseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ReverseListView(Context context) {
		super(context);
		init();
	}

    public ReverseListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private void init() {
        setTranscriptMode(1);
        setStackFromBottom(true);
	}
	
}
