/*
 * Keeps a date as seconds since the epoch and lets the user change it with a DatePickerDialog
 * opened by tapping the row. The picked day is converted back to seconds and stored through
 * setDate, the one method that changes the value. setDate formats the date in the default time
 * zone and passes the text to any change listener, for instance to refresh a label. getValue and
 * setValue expose the raw long.
 */
package com.fenritor.pca.view.specialadapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.fenritor.pca.view.controls.ViewUtils;

import java.util.Date;
import java.util.TimeZone;

public class PCDatePreference extends DialogPreference implements PCPreference, DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Seconds, not milliseconds; 0 until a date is set.
     */
    private long date = 0;

	public PCDatePreference(Context context, String title) {
		this(context, title, 0);
	}
	public PCDatePreference(Context context, String title, long date) {
		super(context, null);
		this.setTitle(title);
		this.setDate(date);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View view = super.getView(null, null);
		view.setOnClickListener(this);
		return view;
	}
	
	/**
	 * The value is stored before the listener runs, and the listener's boolean result is ignored,
	 * so a listener cannot veto the change.
	 */
	public void setDate(long date) {
		this.date = date;
		
		String v = ViewUtils.formatDate(this.date, TimeZone.getDefault());
		Preference.OnPreferenceChangeListener listener = this.getOnPreferenceChangeListener();
		if (listener != null) {
			listener.onPreferenceChange(this, v);
		}
	}
	
	public long getDate() {
		return this.date;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Gives local midnight of the picked day. Dividing by 1000 turns milliseconds into the
		// seconds kept in date.
		Date date = new Date(year - 1900, month, day);
		setDate(date.getTime() / 1000);
    }
	@Override
	public void onClick(View v) {
		// Seconds are multiplied back to milliseconds. With the default 0, the dialog opens around
		// 1 January 1970, the exact day depending on the local time zone.
		Date date = new Date(this.date * 1000);

		DatePickerDialog dialog = new DatePickerDialog(this.getContext(), this, date.getYear() + 1900, date.getMonth(), date.getDate());
		dialog.show();
	}
	@Deprecated
	@Override
	public Object getValue() {
		return this.date;
	}
	@Deprecated
	@Override
	public void setValue(Object param) {
		// Any non-Long value, including Integer or null, resets the date to 0.
		if (param instanceof Long) {
			this.setDate((Long) param);
		} else {
			this.setDate(0);
		}
	}
}
