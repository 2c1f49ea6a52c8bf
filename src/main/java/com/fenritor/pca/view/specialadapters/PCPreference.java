/*
 * Contract shared by the parameter rows: a value getter and setter, a view for the adapter, and an
 * enabled switch.
 */
package com.fenritor.pca.view.specialadapters;

import android.view.View;
import android.view.ViewGroup;

public interface PCPreference {
	public Object getValue();
	public void setValue(Object value);
	public View getView(View convertView, ViewGroup parent);
	public void setEnabled(boolean enabled);
}
