package com.fenritor.pca.view.specialadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-of-many row whose entries are also its values, unless its owner sets others. It lives in
 * a plain list, not on a preference screen, so a click opens its own choice dialog; the change
 * listener may still veto the choice.
 */
public class PCListPreference extends ListPreference implements PCPreference, View.OnClickListener {

	public PCListPreference(Context context, String title, String[] entries, String value) {
		super(context, null);
		this.setTitle(title);
		this.setItems(entries);
		this.setValue(value);
	}

	public void setItems(String[] items) {
		setEntries(items);
		setEntryValues(items);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View view = super.getView(null, null);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = getEntryValues()[which].toString();
					if (callChangeListener(value)) {
						setValue(value);
					}
					dialog.dismiss();
				}
			})
			.show();
	}

	@Override
	public void setValue(Object param) {
		setValue(param == null ? null : param.toString());
	}
}
