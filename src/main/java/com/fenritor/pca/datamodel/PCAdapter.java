package com.fenritor.pca.datamodel;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class PCAdapter<T> {

	/**
	 * The ArrayAdapter created by registerContext is built on this same Vector, so adapter edits
	 * and direct edits change one list.
	 */
	protected final Vector<T> data = new Vector<T>();
	protected ArrayAdapter<T> innerAdapter = null;
	protected LinearLayout innerLayout = null;
	protected ViewFiller<T> filler = null;

	public abstract void registerContext(View view, int x, int y);
	public abstract void registerContext(View view, int x, int y, ViewFiller<T> filler);

	/**
	 * Replaces the contents in reverse: each item is inserted at index 0, so [a, b, c] ends as [c,
	 * b, a].
	 */
	public synchronized void fillAdapter(T[] items) {
		data.clear();
		if (items != null) {
			for (T o : items) {
				data.add(0, o);
			}
		}
		refill();
	}
	
	/**
	 * Replaces the contents and keeps the given order; a null array leaves the list empty.
	 */
	public synchronized void fillOrderAdapter(T[] items) {
		data.clear();
		if (items != null) {
			for (T o : items) {
				data.add(o);
			}
		}
		refill();
	}

	/**
	 * Adds to the end without clearing, then redraws.
	 */
	public synchronized void append(T[] items) {
		if (items != null) {
			for (T o : items) {
				data.add(o);
			}
		}
		refill();
	}

	/**
	 * Before registration the item goes to the front of data. Afterwards ArrayAdapter.add appends
	 * it at the end of the same list, so where it lands depends on whether registerContext has
	 * run.
	 */
	public synchronized void add(T item) {
		if (innerAdapter == null) {
			data.add(0, item);
			if (innerLayout != null) {
				refill();
			}
		} else {
			innerAdapter.add(item);
			if (innerLayout != null) {
				refill();
			}
		}
	}

	/**
	 * Unlike add, this puts the item at index 0 whether or not an adapter exists.
	 */
	public synchronized void insertAtBegin(T item) {
		if (innerAdapter == null) {
			data.insertElementAt(item, 0);
			if (innerLayout != null) {
				refill();
			}
		} else {
			innerAdapter.insert(item, 0);
			if (innerLayout != null) {
				refill();
			}
		}
	}

	public int size() {
		return (innerAdapter == null ? data.size() : innerAdapter.getCount());
	}

	public T elementAt(int index) {
		return (innerAdapter == null ? data.elementAt(index) : innerAdapter.getItem(index));
	}

	/**
	 * Rewrites the existing LinearLayout rows in place without inflating. It relies on the layout
	 * holding one child per item, as refill leaves it.
	 */
	public void update() {
		if (innerAdapter != null) {
			innerAdapter.notifyDataSetChanged();
			if (innerLayout != null) {
				int i = 0;
				for (T item : data) {
					// The tag set by registerContext holds the row layout resource and the id of
					// the text view inside it.
					int[] ints = (int[]) innerLayout.getTag();
					View currentView = innerLayout.getChildAt(i);
					TextView textView = (TextView) currentView.findViewById(ints[1]);
					textView.setText(item.toString());
					if (filler != null)
						filler.fillView(currentView, item, i);
					i++;
				}
			}
		}
	}

	/**
	 * BE CAREFUL USING THIS! Use only if you know what you are doing!
	 */
	private void refill() {
		// Does nothing until registerContext has run. For a LinearLayout it drops every row and
		// inflates a new one per item, sets its text from toString, then lets the filler adjust it
		// with the item's index.
		if (innerAdapter != null) {
			innerAdapter.notifyDataSetChanged();
			if (innerLayout != null) {
				innerLayout.removeAllViews();
				int i = 0;
				for (T item : data) {
					int[] ints = (int[]) innerLayout.getTag();
					View currentView = View.inflate(innerLayout.getContext(), ints[0], null);
					TextView textView = (TextView) currentView.findViewById(ints[1]);
					textView.setText(item.toString());
					if (filler != null)
						filler.fillView(currentView, item, i);
					i++;
					innerLayout.addView(currentView);
				}
			}
		}
	}
}
