package com.fenritor.pca.view.specialadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A single-line text row. It lives in a plain list, not on a preference screen, so a click opens
 * its own edit dialog; the change listener may still veto the new text.
 */
public class PCEditTextPreference extends EditTextPreference implements PCPreference, View.OnClickListener {

	public PCEditTextPreference(Context context, String title, String value) {
		super(context, null);
		this.setTitle(title);
		this.setValue(value);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View view = super.getView(null, null);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final EditText edit = new EditText(getContext());
		edit.setSingleLine(true);
		edit.setText(getText());
		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setView(edit)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = edit.getText().toString();
					if (callChangeListener(value)) {
						setText(value);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	@Override
	public Object getValue() {
		return getText();
	}

	@Override
	public void setValue(Object param) {
		// null becomes an empty string, so getValue never returns null.
		setText(param == null ? "" : param.toString());
	}
}
