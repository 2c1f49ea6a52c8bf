/*
 * Shows the user's own room in a fixed first row, followed by the recent rooms. Each row shows the
 * name in upper case, the icon or a progress indicator, and a user count. update takes rooms from
 * ChatData and orders them through getActualRecentRooms, which uses filterRoomsNulls. It then
 * replaces items under the list's lock and posts a notification. Row 0 acts according to the own
 * room's status; other rows open a dialog or a room depending on type.
 */
package com.fenritor.pca.view.specialadapters;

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
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RecentRoomsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private final Context context;
	
	/**
	 * Rooms in display order; row index equals list index plus 1.
	 */
	private final ArrayList<Room> items = new ArrayList<Room>();
	private final HashMap<Long,Bitmap> bitmaps = new HashMap<Long,Bitmap>();
	
	public RecentRoomsAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		// The extra row is the own room, so the count is at least 1 even with no rooms.
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		if(position==0){
			return null;
		}else{
			return items.get(position-1);
		}
	}

	@Override
	public long getItemId(int position) {
		// Row 0 always has id 0; other rows use their room id.
		if(position==0){
			return 0;
		}else{
			return items.get(position-1).getRoomId();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if(view==null){
			view = View.inflate(context, R.layout.btn_sf_room, null);
		}
		
		final TextView title = (TextView)view.findViewById(R.id.title);
		final ImageView iv = (ImageView)view.findViewById(R.id.icon);
		final TextView counter = (TextView)view.findViewById(R.id.counter);
		
		final Room room;
		
		if(position==0){
			// Row 0 is never taken from items.
			room = ChatData.getInstance().getMyRoom();
		}else{
		    room = (Room)getItem(position);			
		}
		
		title.setText(room.getName().toUpperCase());

		Bitmap bitmap = room.getIcoBitmap();

		if(bitmap==null){
			GUIFactory.showProgress(iv);
		}else{
			GUIFactory.fillImageWithBitmap(iv, bitmap);
		}
		
		// The counter is hidden first because recycled views may still show a previous count.
		counter.setVisibility(View.INVISIBLE);
		final int n = room.getUserCnt();

		if(n>0){
			counter.setVisibility(View.VISIBLE);
			counter.setText(String.valueOf(n));
			counter.setTextColor(Color.WHITE);
			
			if(ChatData.getInstance().isActiveRoom(room.getRoomId())){
				// Active rooms get a light blue count; the rest stay white.
				counter.setTextColor(0xffa9d3ef);
			}
		}
		
		return view;
	}
	
	public void reset(){
		this.bitmaps.clear();
	}
	
	public synchronized void update(){
		
		Room[] items = getActualRecentRooms();
		
		if(items==null){
			return;
		}
		
		boolean ni = false;

		synchronized(this.items){
			// A size change invalidates the list view; the same size only reports a change.
			if(this.items.size()!=items.length){
				ni = true;
			}
			
			this.items.clear();
			
			for(final Room r : items){
				// Inserting at index 0 reverses the array. getActualRecentRooms puts active rooms
				// last, so they show first. Example: rooms A, B, C with C active give [A, B, C],
				// shown as C, B, A.
				this.items.add(0, r);
			}
		}
		
		final boolean n = ni;
		
		GUIFactory.postAction(context, new Runnable() {
			public void run() {
				if(n){
					notifyDataSetInvalidated();
				}else {
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Returns null when ChatData has no rooms, and update then leaves the list alone. Otherwise it
	 * returns every room once: non-active rooms in sorted order, then active rooms. Active rooms
	 * come in reverse of their order in getActiveRooms, because of the add at index 0. Active ids
	 * with no matching room are skipped.
	 */
	private Room[] getActualRecentRooms() {
		Room[] rooms = ChatData.getInstance().getRooms();
		
		if(rooms==null){
			return rooms;
		}
		
		rooms = filterRoomsNulls(rooms);
		
		Room[] aids = ChatData.getInstance().getActiveRooms();

		aids = filterRoomsNulls(aids);
		
		ArrayList<Room> arooms = new ArrayList<Room>();

		if(aids!=null){
			for (Room aid : aids) {
				for (Room room : rooms) {
					if (room.getRoomId() == aid.getRoomId()) {
						arooms.add(0, room);
						break;
					}
				}
			}
		}
		
		// Sorting uses Room's natural ordering, so Room must be Comparable or this throws.
		Arrays.sort(rooms);
		Room[] rrooms = new Room[rooms.length];
		
		int i=0;
		
		for(Room room : rooms){
			boolean notExists = true;
			for (Room r : arooms) {
				if(room.getRoomId()==r.getRoomId()){
					notExists = false;
					break;
				}
			}
			if(notExists){
				rrooms[i++] = room;
			}
		}
		
		for (Room room : arooms) {
			rrooms[i++] = room;
		}
		
		return rrooms;
	}

	/**
	 * Returns null unchanged; otherwise returns a compacted copy, so [r1, null, r2] becomes [r1,
	 * r2].
	 */
	private Room[] filterRoomsNulls(Room[] rooms){
		if(rooms!=null){
			ArrayList<Room> nr = new ArrayList<Room>();
			for (int i = 0; i < rooms.length; i++) {
				if(rooms[i]!=null){
					nr.add(rooms[i]);
				}
			}
			rooms = new Room[nr.size()];
			int i=0;
			for (Room r : nr) {
				rooms[i++] = r;
			}
		}
		return rooms;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position==0){
			MyRoom myRoom = ChatData.getInstance().getMyRoom();
			// Status 3 or 2 enters the own room, status 0 starts creating one, and any other
			// status does nothing.
			if(myRoom.getStatus()==3){
				NavigationController.enterMyRoom(context);
			}else if(myRoom.getStatus()==2) {
				NavigationController.enterMyRoom(context);
			}else if(myRoom.getStatus()==0) {
				NavigationController.createRoom(context);
			}
		}else{
			final Room room = (Room)getItem(position);
			
			// MyDialog rooms open as dialogs; all other rooms open as rooms.
			if(room instanceof MyDialog){
				NavigationController.enterDialog(view.getContext(), room.getRoomId());
			}else{
				NavigationController.enterRoom(view.getContext(), room.getRoomId());
			}
		}
	}
}
