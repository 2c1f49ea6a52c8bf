/*
 * Adapter for the inbox tab, with one row per mail thread. update copies the thread list from
 * ChatData into items and posts a refresh. getView works out the other party of each thread and
 * shows their nick, the count of new mails, the total messages in that thread and their cached
 * portrait. A click opens the mail thread with that same party. In both getView and onItemClick
 * the other party is whichever of from and to is not the current account id.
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
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneInboxAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Context context;
	private final ArrayList<MyIMail> items = new ArrayList<MyIMail>();
	
	/**
	 * Constructor
	 * @param context context
	 */
	public SceneInboxAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from the mail's own id rather than from the position.
		return items.get(position).getId();
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		final MyIMail t = (MyIMail) getItem(position);

		if (view == null) {
			view = View.inflate(context, R.layout.btn_sf_inbox, null);
		} 

		String uid = null;
		String from = t.getFrom();
		String to = t.getTo();
		
		// If the current account sent the mail, the row is about the recipient; e.g. with own id
		// A, a mail from A to B and one from B to A both give uid B.
		if (from.equals(ChatData.getInstance().getAccId())) {
			uid = to;
		} else {
			uid = from;
		}
		
		Profile p = ChatData.getInstance().getProfileById(uid);
		((TextView)view.findViewById(R.id.title)).setText(p.getNick());
		
		TextView counter = (TextView)view.findViewById(R.id.counter);
		TextView counterTotal = (TextView)view.findViewById(R.id.counter_total);
		
		int total = t.getNewInThread();
		// The total is the length of the whole thread with that user, not the new count.
		int messages = ChatData.getInstance().getThreadByUserId(uid).length;
		
		// With no new mails the counter and slash are hidden; the counter text is still set below,
		// e.g. "0 NEW", but stays out of sight.
		if (total<=0) {
			counter.setVisibility(View.GONE);
			view.findViewById(R.id.counter_slash).setVisibility(View.GONE);
		} else {
			counter.setVisibility(View.VISIBLE);
			view.findViewById(R.id.counter_slash).setVisibility(View.VISIBLE);
		}
		counter.setText(""+total+" NEW");
		counterTotal.setText(""+messages+" MSG'S");

		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		
		// Portraits are cached by the other party's id, so rows for the same user share one image;
		// a null image is not stored and is fetched again next time.
		Bitmap bm = bitmaps.get(uid);		
		if (bm==null) {
			bm = p.getUpicImage(0);
			
			if (bm!=null) {
				bitmaps.put(uid, bm);					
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
		// A null thread list leaves the rows as they were.
		final MyIMail [] items = ChatData.getInstance().getThreadList();
		
		if (items!=null) {
			boolean ni = false;
			synchronized (this.items) {
				// A changed thread count invalidates the list, while an equal count only signals a
				// change.
				ni = this.items.size()!=items.length;
				this.items.clear();
				for (MyIMail i : items) {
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
		MyIMail t = (MyIMail)getItem(position);
		
		String from = t.getFrom();
		String to = t.getTo();
		
		// The other party is picked by the same rule as in getView, using the clicked view's
		// context.
		NavigationController.openMailThread(view.getContext(), from.equals(ChatData.getInstance().getAccId())?to:from);
	}
}
