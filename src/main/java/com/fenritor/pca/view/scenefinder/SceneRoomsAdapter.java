/*
 * Lists chat rooms, with an extra row at position 0 for the user's own room, so a row at position
 * p shows items[p - 1]. update() sorts ChatData's rooms, reverses their order, and posts a
 * runnable that swaps the list and notifies in one step. getView draws each row's name, icon and
 * user count. onItemClick sends position 0 to the own-room screens according to its status, and
 * sends other rows to the dialog or room screen.
 */
package com.fenritor.pca.view.scenefinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyRoom;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SceneRoomsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ArrayList<Room> items = new ArrayList<Room>();
	/**
	 * Only reset() touches this map; nothing in this adapter fills it.
	 */
	private final HashMap<Long, Bitmap> bitmaps = new HashMap<Long, Bitmap>();
	private final Context context;

	public SceneRoomsAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// The +1 is the own-room row, so 3 rooms give a count of 4.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no entry in items. getView and onItemClick fetch the own room from
		// ChatData instead of using this null.
		return position == 0 ? null : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position == 0 ? 0 : items.get(position - 1).getRoomId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = View.inflate(context, R.layout.btn_sf_room, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		TextView counter = (TextView) view.findViewById(R.id.counter);
		Room room;

		// position 0 is always the user's own room
		if (position == 0)
			room = ChatData.getInstance().getMyRoom();
		else
			room = (Room) getItem(position);

		title.setText(room.getName().toUpperCase());
		Bitmap bitmap = room.getIcoBitmap();

		// A room with no icon bitmap yet shows a progress indicator.
		if (bitmap == null)
			GUIFactory.showProgress(iv);
		else
			GUIFactory.fillImageWithBitmap(iv, bitmap);

		// The counter is hidden first, so a reused view doesn't keep an old number when the count
		// is 0 or less.
		counter.setVisibility(View.INVISIBLE);
		int n = room.getUserCnt();

		if (n > 0) {
			counter.setVisibility(View.VISIBLE);
			counter.setText(String.valueOf(n));
			counter.setTextColor(Color.WHITE);

			// The active room's counter is tinted light blue instead of white.
			if (ChatData.getInstance().isActiveRoom(room.getRoomId()))
				counter.setTextColor(0xffa9d3ef);
		}
		return view;
	}

	public void reset() {
		bitmaps.clear();
	}

	public void update() {
		Room[] items = ChatData.getInstance().getRooms();
		if (items != null) {
			// Sorts the returned array in place by Room's natural ordering. Inserting each element
			// at index 0 then reverses it, so A, B, C becomes C, B, A.
			Arrays.sort(items);
			final ArrayList<Room> sorted = new ArrayList<Room>();
			for (Room item : items)
				sorted.add(0, item);
			// The list is replaced inside the posted runnable, so the swap and its notification
			// run together.
			GUIFactory.postAction(context, new Runnable() {
				@Override
				public void run() {
					final boolean invalidate;
					synchronized (SceneRoomsAdapter.this.items) {
						invalidate = SceneRoomsAdapter.this.items.size() != sorted.size();
						SceneRoomsAdapter.this.items.clear();
						SceneRoomsAdapter.this.items.addAll(sorted);
					}
					if (invalidate)
						notifyDataSetInvalidated();
					else
						notifyDataSetChanged();
				}
			});
		}
	}

	public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
		if (position == 0) {
			MyRoom myRoom = ChatData.getInstance().getMyRoom();
			PCAUtils.log("MyRoom", "Status: " + myRoom.getStatus());
			// Statuses 2 and 3 both enter the room and status 0 creates one; any other status does
			// nothing.
			if (myRoom.getStatus() == 2)
				NavigationController.enterMyRoom(context);
			else if (myRoom.getStatus() == 3)
				NavigationController.enterMyRoom(context);
			else if (myRoom.getStatus() == 0)
				NavigationController.createRoom(context);
		} else {
			Room room = (Room) getItem(position);

			// MyDialog rooms open the dialog screen; all other rooms open the room screen by id.
			if (room instanceof MyDialog)
				NavigationController.enterDialog(v.getContext(), room.getRoomId());
			else
				NavigationController.enterRoom(v.getContext(), room.getRoomId());
		}
	}
}
