/*
 * A read-only row showing a title and summary, whose value is the summary text. getView builds the
 * view once, lets the title wrap onto several lines and raises the summary cap to 1024 lines. It
 * then returns that cached view on every later call, whatever convertView is passed.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PCStaticPreference extends Preference implements PCPreference {
	public PCStaticPreference(Context context) {
		super(context);
	}
	public PCStaticPreference(Context context, int title) {
		super(context);
		setTitle(title);
	}
	public PCStaticPreference(Context context, String title) {
		super(context);
		setTitle(title);
	}

	/**
	 * Cached row view, built on the first getView call.
	 */
	View view = null;
	public View getView(View convertView, ViewGroup parent) {
		if (view == null){
			view = super.getView(null, null);
			TextView title = ((TextView)view.findViewById(android.R.id.title));
			title.setSingleLine(false);
			TextView summary = ((TextView)view.findViewById(android.R.id.summary));
			summary.setMaxLines(1024);
		}
		return view;
	}
	public Object getValue() {
		return getSummary();
	}
	public void setValue(Object param) {
		// Null clears the summary. A non-String argument throws ClassCastException.
		setSummary((String) param);
	}
}
