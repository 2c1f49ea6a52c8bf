/*
 * Makes a platform checkbox preference usable as a PCPreference row, exposing the checked state as
 * a Boolean. getView registers this object as the view's click listener, so a tap runs the
 * preference's own onClick, which toggles the checkbox.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;

public class PCCheckBoxPreference extends CheckBoxPreference implements PCPreference, View.OnClickListener {
	public PCCheckBoxPreference(Context context, String title) {
		this(context);
		this.setTitle(title);
	}
	public PCCheckBoxPreference(Context context, int title) {
		this(context);
		this.setTitle(title);
	}
	
	public PCCheckBoxPreference(Context context) {
		super(context, null);
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(this.isChecked());
	}
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// convertView and parent are ignored; a fresh view is built on every call.
		final View view = super.getView(null, null);
		view.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		onClick();
	}
	@Override
	public void setValue(Object param) {
		// Anything other than Boolean.TRUE, including null, unchecks the box.
		this.setChecked(param instanceof Boolean && (Boolean) param);
	}
}
