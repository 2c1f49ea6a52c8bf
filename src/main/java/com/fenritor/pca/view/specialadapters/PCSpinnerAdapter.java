package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over plain strings, so the selected item is the chosen text itself.
 */
public class PCSpinnerAdapter extends ArrayAdapter<String> {

	public PCSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
