/*
 * Keeps its own list of preference rows and hands them to PCParamAdapter through fillMap and
 * updatedList. addParameter registers this adapter as the row's change listener. It then runs
 * onPreferenceChange once with the starting value, so the summary shows that value at once. The
 * updated flag is set on each add and cleared by fillMap.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;

import java.util.ArrayList;

public class DefaultParamAdapter extends PCParamAdapter implements Preference.OnPreferenceChangeListener {

	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = null;

	/**
	 * Rows are kept in the order they were added.
	 */
	private ArrayList<PCPreference> data = new ArrayList<PCPreference>();

	/**
	 * Starts true, so updatedList reports a change until the first fillMap.
	 */
	private boolean updated = true;

	public DefaultParamAdapter(Context context) {
		super(context);
	}

	public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
		this.onPreferenceChangeListener = onPreferenceChangeListener;
	}

	public Preference.OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return onPreferenceChangeListener;
	}

	/**
	 * Dialog preferences get the new value's text as their summary. The outer listener is called,
	 * but its result is ignored, and true is always returned, so each change is accepted.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof DialogPreference) {
			if (newValue == null)
				preference.setSummary(null);
			else
				preference.setSummary(newValue.toString());
		}
		if (onPreferenceChangeListener != null)
			onPreferenceChangeListener.onPreferenceChange(preference, newValue);
		this.notifyDataSetChanged();
		return true;
	}

	/**
	 * Replaces the caller's list contents with this adapter's rows, holding this adapter's lock.
	 */
	protected synchronized void fillMap(ArrayList<PCPreference> parameters) {
		parameters.clear();
		for (PCPreference p : data)
			parameters.add(p);
		updated = false;
	}

	protected boolean updatedList() {
		return updated;
	}

	public PCPreference addParameter(PCPreference value) {
		data.add(value);
		if (value instanceof Preference) {
			Preference preference = (Preference) value;
			preference.setOnPreferenceChangeListener(this);
			// This first call also reaches the outer listener if one is already set. To receive
			// starting values, set the listener before adding parameters.
			onPreferenceChange(preference, value.getValue());
		}
		updated = true;
		return value;
	}

	public PCPreference addParameter(String name, String startValue) {
		return addParameter(new PCEditTextPreference(this.getContext(), name, startValue));
	}

	public PCPreference addParameter(int name, String startValue) {
		// The int overloads resolve a string resource id to the name and then delegate.
		return addParameter(getContext().getResources().getString(name), startValue);
	}

	public PCPreference addParameter(String name, String[] values, String startValue) {
		return addParameter(new PCListPreference(this.getContext(), name, values, startValue));
	}

	public PCPreference addParameter(int name, String[] values, String startValue) {
		return addParameter(getContext().getResources().getString(name), values, startValue);
	}

	public PCPreference addMultilineParameter(String name, String startValue) {
		return addParameter(new PCMultilineTextPreference(this.getContext(), name, startValue));
	}

	public PCPreference addMultilineParameter(int name, String startValue) {
		return addMultilineParameter(getContext().getResources().getString(name), startValue);
	}
}
