/*
 * Base for list adapters whose rows are PCPreference objects that draw their own views. The row
 * list is built lazily by the subclass's fillMap on the first getCount and rebuilt whenever
 * updatedList returns true. getItem and getView index the list directly, so they rely on getCount
 * having run first.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class PCParamAdapter extends BaseAdapter {
	private ArrayList<PCPreference> parameters = null;
	
	private Context context;
	
	public Context getContext() {
		return this.context;
	}
	
	public PCParamAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		checkParams();
		return parameters.size();
	}
	/**
	 * Only getCount calls this. Until then, parameters is null.
	 */
	private void checkParams() {
		if (parameters == null) {
			parameters = new ArrayList<PCPreference>();
			fillMap(parameters);
		} else if (updatedList()) {
			// The same list instance is refilled, so fillMap must clear it itself to avoid
			// duplicate rows.
			fillMap(parameters);
		}
	}
	protected abstract void fillMap(ArrayList<PCPreference> parameters);
	@Override
	public synchronized Object getItem(int position) {
		return parameters.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return parameters.get(position).getView(convertView, parent);
	}
	protected abstract boolean updatedList();
}
