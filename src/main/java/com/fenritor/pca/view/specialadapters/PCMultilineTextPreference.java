/*
 * An EditText that serves as its own PCPreference row: the title becomes the hint and the value is
 * the current text. getView returns this same widget, so the row can sit in only one parent at a
 * time.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class PCMultilineTextPreference extends EditText implements PCPreference {
	public PCMultilineTextPreference(Context context, String title, String value) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.TOP);
		this.setValue(value);
		this.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.setHint(title);
		this.setMinLines(2);
	}

	@Override
	public Object getValue() {
		return this.getText().toString();
	}
	@Override
	public void setValue(Object param) {
		// Null shows as empty text; other objects go through toString.
		this.setText(param == null ? "" : param.toString());
	}
	@Override
	public View getView(View convertView, ViewGroup parent) {
		return this;
	}
}
