/*
 * Adapter for the people tab: position 0 is a fixed search row and each later position is a top
 * chatter account id from ChatData. update copies the non-null ids into items and posts a refresh.
 * getView builds either the search row from the room layout or a profile row with nick, online
 * icon and cached portrait. A click opens search for row 0 and the profile otherwise. Both row
 * kinds share one view type, so getView tells them apart by whether the view contains an R.id.bg
 * child.
 */
package com.fenritor.pca.view.scenefinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenePeopleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Context context;
	private final ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * Constructor
	 * @param context context
	 */
	public ScenePeopleAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// One extra row for search: 5 ids give a count of 6.
		return items.size() + 1;
	}

	public Object getItem(int position) {
		// Position 0 has no item; position k maps to items index k-1, so position 1 is the first
		// id.
		if (position == 0) return null;
		return items.get(position -1);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled view that contains bg is treated as a search row and swapped for a fresh
		// profile row; a view without bg is kept as a profile row.
		if (view == null || view.findViewById(R.id.bg)!=null) {
			view = View.inflate(context, R.layout.btn_sf_profile, null);
		} 

		if (position == 0) {
			// Row 0 switches to the room layout whenever the current view lacks bg, which includes
			// a profile row carried over from the check above.
			if (view == null || view.findViewById(R.id.bg)==null) {
				view = View.inflate(context, R.layout.btn_sf_room, null);
			}
			view.findViewById(R.id.counter).setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			iv.setImageResource(R.drawable.search_icon);
			// The "search" tag is set only on this row's view.
			view.setTag("search");
			((TextView)view.findViewById(R.id.title)).setText(context.getResources().
					getString(R.string.search).toUpperCase());			
		} else {
			view.findViewById(R.id.status).setVisibility(View.VISIBLE);
			final String item = (String) getItem(position);
			// Every listed id is expected to have a profile, since p is used with no null check.
			Profile p = ChatData.getInstance().getProfileById(item);		
	
			((TextView)view.findViewById(R.id.title)).setText(p.getNick());
			
		    ImageView iv = (ImageView) view.findViewById(R.id.status);
		    iv.setImageResource(p.isIsOnline() ? R.drawable.home_on : R.drawable.home_off);
	
			iv = (ImageView) view.findViewById(R.id.icon);
			
			// Portraits are cached by account id once non-null; until then a progress indicator
			// shows and the lookup is repeated on each getView.
			Bitmap bm = bitmaps.get(item);		
			if (bm==null) {
				bm = p.getUpicImage(0);
				if (bm!=null) {
					bitmaps.put(item, bm);					
					GUIFactory.fillImageWithBitmap(iv, bm);
				} else {				
					GUIFactory.showProgress(iv);	
				}
			} else {
				GUIFactory.fillImageWithBitmap(iv, bm);
			}
		}
		
		return view;
	}
	
	/**
	 * Clear bitmaps
	 */
	public void reset() {
		bitmaps.clear();
	}
	
	/**
	 * Update list
	 */
	public void update() {
		String [] items = ChatData.getInstance().getTopChatters();
		
		if (items!=null) {
			boolean ni = false;
			synchronized (this.items) {
				// The length is compared before null ids are dropped below; e.g. 4 stored ids
				// against an array of 5 with one null counts as a change, even though 4 ids are
				// stored again.
				ni = this.items.size()!=items.length;
				this.items.clear();				
				for (String i : items) {
					if (i!=null) this.items.add(i);
				}
			}

			final boolean ni1 = ni;
			GUIFactory.postAction(context, new Runnable() {
				public void run() {
					if (ni1) {
						notifyDataSetInvalidated();
					} else {
						notifyDataSetChanged();
					}
				}
			});				
		}
	}
	
	/**
	 * Handler for item click
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		// Position 0 is the search row, for which getItem returns null, so it is handled before
		// any lookup.
		if (position == 0) {
			NavigationController.openSearch(context);
		} else {
			String item = (String)getItem(position);		
			NavigationController.openProfile(context, item);
		}
	}
}
