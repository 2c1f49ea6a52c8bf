/*
 * Concrete PCAdapter that binds to a ListView, GridView or LinearLayout. registerContext builds
 * one ArrayAdapter over the shared data Vector. It either sets that adapter on a list or grid, or
 * stores the row resource and text id in a layout's tag for the manual rows that refill builds. It
 * then records the filler that customizes each row.
 */
package com.fenritor.pca.datamodel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenritor.pca.utils.PCAUtils;

public class PCListAdapter<T> extends PCAdapter<T> {
	@Override
	public synchronized void registerContext(View v, int x, int y) {
		// The filler is taken from the view if it implements ViewFiller, else from this adapter,
		// else none is used.
		if (v instanceof ViewFiller<?>) {
			registerContext(v, x, y, (ViewFiller<T>) v);
		} else if (this instanceof ViewFiller<?>) {
			registerContext(v, x, y, (ViewFiller<T>) this);
		} else {
			registerContext(v, x, y, null);
		}
	}

	@Override
	public synchronized void registerContext(View v, final int x, int y, ViewFiller<T> filler) {
		// Registration happens once per adapter; a second call throws before anything changes.
		if (innerAdapter != null)
			throw new IllegalStateException("Context is already registered for this adapter");
		// x is the row layout resource and y the text view id, as ArrayAdapter's constructor
		// expects.
		innerAdapter = new ArrayAdapter<T>(v.getContext(), x, y, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View toB;
                try {
                    T item = this.getItem(position);
                    PCAUtils.log("NEED VIEW", item + " / " + position);
                    toB = super.getView(position, convertView, parent);
                    if (PCListAdapter.this.filler != null) {
                        PCListAdapter.this.filler.fillView(toB, item, position);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    toB = super.getView(position, convertView, parent);
                }
                return toB;
			}
		};
		if (v instanceof ListView) {
			ListView lw = (ListView) v; 
			lw.setAdapter(innerAdapter);
		} else if (v instanceof GridView) {
			GridView gv = (GridView) v; 
			gv.setAdapter(innerAdapter);
		} else if (v instanceof LinearLayout) {
			v.setTag(new int[] {x, y});
			innerLayout = (LinearLayout) v;
		} else {
			throw new IllegalArgumentException("Context registration is not implemented for class " + v.getClass().getName());
		}
		// The filler is stored last; getView, update and refill read it from this field.
		this.filler = filler;
	}
}
