/*
 * Builds read-only PCStaticPreference rows from an array of strings, given directly or loaded from
 * a string-array resource. The text before the first newline becomes the title, and the rest
 * becomes the description. updatedList always returns false, so the rows are filled once on first
 * use.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;

import java.util.ArrayList;

public class StaticParamAdapter extends PCParamAdapter {
	private String[] data;
	public PCPreference createItem(String title, String description) {
		PCStaticPreference parameter = new PCStaticPreference(getContext());
		parameter.setTitle(title);
		parameter.setSummary(description);
		return parameter;
	}
	public StaticParamAdapter(Context context, String[] data) {
		super(context);
		this.data = data;
	}
	public StaticParamAdapter(Context context, int data) {
		this(context, context.getResources().getStringArray(data));
	}
	@Override
	protected void fillMap(ArrayList<PCPreference> parameters) {
		// The base adapter hands back the same list on refills, so it is cleared first.
		parameters.clear();
		if (data == null) return;
		for (String s : data) {
			// The limit of 2 keeps later newlines in the description. "Name\nA\nB" gives title
			// "Name" and summary "A\nB"; text without a newline gets an empty summary.
			String[] s1 = s.split("\n", 2);
			if (s1.length == 1) {
				parameters.add(createItem(s1[0], ""));
			} else if (s1.length > 1) {
				parameters.add(createItem(s1[0], s1[1]));
			}
		}
	}
	@Override
	protected boolean updatedList() {
		return false;
	}
}
