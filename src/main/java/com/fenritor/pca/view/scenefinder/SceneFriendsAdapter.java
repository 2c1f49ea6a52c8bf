/*
 * List adapter for the friends tab. update copies the friend account ids from ChatData into items
 * and posts a refresh through GUIFactory.postAction. getView looks up each id's profile to show
 * its nick, online icon and portrait, and a click opens that profile. Portraits are cached per id
 * in bitmaps once available, and reset clears that cache so they are fetched again.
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

/**
 * Friends tab list adapter
 *
 * 
 */
public class SceneFriendsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Portrait cache keyed by account id; only non-null images are stored, so missing ones are
	 * asked for again on every getView.
	 */
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Context context;
	private final ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * Constructor
	 * @param context context
	 */
	public SceneFriendsAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across updates.
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		final String item = (String) getItem(position);

		// A recycled row is reused as is; title, status and icon are all rewritten below, so no
		// old data remains.
		if (view == null) {
			view = View.inflate(context, R.layout.btn_sf_profile, null);
		} 

		// Every listed id is expected to have a profile in ChatData, since p is used with no null
		// check.
		Profile p = ChatData.getInstance().getProfileById(item);		

		((TextView)view.findViewById(R.id.title)).setText(p.getNick());
		
	    ImageView iv = (ImageView) view.findViewById(R.id.status);
	    iv.setImageResource(p.isIsOnline() ? R.drawable.home_on : R.drawable.home_off);

		iv = (ImageView) view.findViewById(R.id.icon);
		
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
		// A null friends array leaves the list untouched and posts nothing.
		final String [] items = ChatData.getInstance().getFriends();
		
		if (items!=null) {
			boolean ni = false;
			synchronized (this.items) {
				// A length change selects notifyDataSetInvalidated and the same length selects
				// notifyDataSetChanged; e.g. going from 3 to 4 friends invalidates, while 3 to 3
				// with different ids only signals a change.
				ni = this.items.size()!=items.length;
				this.items.clear();
				for (String i : items) {
					this.items.add(i);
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
		String item = (String)getItem(position);		
		NavigationController.openProfile(context, item);
	}
	
	
}
