/*
 * Uses a dialog preference purely as a clickable row whose value is its summary text. getView
 * routes taps on the row to this object's onClick(View), which hands them to an external listener
 * set through setOnClickListener.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.view.ViewGroup;

public class PCClickablePreference extends DialogPreference implements PCPreference, View.OnClickListener {
	public PCClickablePreference(Context context, String title) {
		this(context);
		this.setTitle(title);
	}
	public PCClickablePreference(Context context, int title) {
		this(context);
		this.setTitle(title);
	}
	public PCClickablePreference(Context context) {
		super(context, null);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// convertView is ignored; each call builds a new view bound to this preference.
		final View view = super.getView(null, null);
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public Object getValue() {
		return getSummary();
	}
	@Override
	public void setValue(Object param) {
		// Null clears the summary. A non-String argument throws ClassCastException.
		setSummary((String) param);
	}
	@Override
	public void onClick(View v) {
		// When no listener is set, a tap does nothing.
		if(onClickListener!=null){
			onClickListener.onClick(v);
		}
	}
	
	private View.OnClickListener onClickListener = null;
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
