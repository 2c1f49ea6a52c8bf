/*
 * Feeds a picture grid from a list of Media items, with a map that remembers bitmaps by media URL.
 * Both update() overloads replace the list while holding its lock, then post a change notification
 * through GUIFactory.postAction. getView looks for each item's bitmap first in the map, then in
 * Cache2, and shows a progress indicator until one is found. onItemClick opens the full-screen
 * viewer only for items whose bitmap is already in the map. reset() empties the map, so later
 * getView calls go back to Cache2.
 */
package com.fenritor.pca.view.scenefinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenePhotosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected final ArrayList<Media> items = new ArrayList<Media>();
	/**
	 * Keyed by media URL. getView adds an entry only when Cache2 returns a bitmap, so an entry
	 * means the picture has been shown.
	 */
	protected final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	protected final Context context;

	public ScenePhotosAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getMediaId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Media item = (Media) getItem(position);
		PCAUtils.log("SCENEPHOTOADAPTER", "update view index = " + position);
		View view = convertView;
		if (view == null)
			view = View.inflate(context, R.layout.btn_sf_photo, null);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		String id = item.getMediaUrl();
		// On a map miss the bitmap comes from Cache2 with the 0 argument; a hit is stored so
		// onItemClick can accept the click later.
		Bitmap image = bitmaps.get(id);

		if (image == null) {
			image = Cache2.get(id, 0);
			if (image != null) {
				bitmaps.put(id, image);
				GUIFactory.fillImageWithBitmap(iv, image);
			} else
				GUIFactory.showProgress(iv);
		} else
			GUIFactory.fillImageWithBitmap(iv, image);
		return view;
	}

	public void reset() {
		bitmaps.clear();
	}

	public void update() {
		Media[] items = ChatData.getInstance().getTopMedia().getTopPictures();
		final boolean invalidate;
		if (items != null) {
			synchronized (this.items) {
				// A change in count invalidates the whole view. For example, 5 items replaced by 6
				// calls notifyDataSetInvalidated, while 5 replaced by 5 calls
				// notifyDataSetChanged.
				invalidate = this.items.size() != items.length;
				this.items.clear();
				for (Media item : items)
					this.items.add(item);
			}
			// The notification is posted through postAction rather than called directly from this
			// method.
			GUIFactory.postAction(context, new Runnable() {
				@Override
				public void run() {
					if (invalidate)
						notifyDataSetInvalidated();
					else
						notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Works like update(), but takes the caller's array instead of ChatData's top pictures; a null
	 * array changes nothing.
	 */
	public void update(Media[] items) {
		final boolean invalidate;
		if (items != null) {
			synchronized (this.items) {
				invalidate = this.items.size() != items.length;
				this.items.clear();
				for (Media item : items)
					this.items.add(item);
			}
			GUIFactory.postAction(context, new Runnable() {
				@Override
				public void run() {
					if (invalidate)
						notifyDataSetInvalidated();
					else
						notifyDataSetChanged();
				}
			});
		}
	}

	public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
		Media item = (Media) getItem(position);
		String mid = item.getMediaUrl();
		Bitmap image = bitmaps.get(mid);
		// Clicks on items that still show progress do nothing. The viewer receives ChatData's
		// current top pictures and the clicked item, not this adapter's list.
		if (image != null)
			NavigationController.openFullScreenImage(v, ChatData.getInstance().getTopMedia().getTopPictures(), item);
	}
}
