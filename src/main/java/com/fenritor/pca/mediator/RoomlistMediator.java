/*
 * Keeps the icon bitmap of each chat room in ChatData in step with loaded profiles and images. A
 * user room takes its owner's first profile picture, and other rooms take a cached image found by
 * a URL built from the room's ico value. The user's own room shows either their profile picture or
 * one of three bundled bitmaps, chosen by its status. Every notification is handled inside one
 * catch that logs exceptions. The three status bitmaps are decoded from resources the first time
 * the own room is checked while the main activity exists.
 */
package com.fenritor.pca.mediator;

import com.fenritor.pca.http.ConnectionClass;
import android.content.Context;
import android.graphics.Bitmap;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.ImageInfo;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyRoom;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.SafeBitmapFactory;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class RoomlistMediator extends Mediator {
	public final static String ROOM_LIST_MEDIATOR="roomListMediator";
	
	/**
	 * These stay null until initMyRoomImages runs with an activity present; ROOM_PENDING being
	 * null is the test for whether they still need loading.
	 */
	private Bitmap ROOM_PENDING;
	private Bitmap ROOM_CLOSED;
	private Bitmap ROOM_ADD;

	private static RoomlistMediator instance;
	/**
	 * Synchronized lazy creation; the constructor is private, so this is the only way to get the
	 * mediator.
	 */
	public static synchronized RoomlistMediator getInstance() {
		if(instance==null)
			instance=new RoomlistMediator();
		return instance;
	}
	
	private RoomlistMediator() {
		super(RoomlistMediator.ROOM_LIST_MEDIATOR, null);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{
				"enterMyRoomStatus",
				"myRoomStatusChanged",
				"profileLoaded",
				"myRoomRejected",
				"pictureLoaded",
				"myRoomInfo",
				"myProfileLoaded",
				"roomInfoLoaded"};
	}
	@Override
	public void handleNotification(INotification notification) {
		try{
			if("enterMyRoomStatus".equals(notification.getName())){
				checkRoomIco();
			}
			else if("myRoomStatusChanged".equals(notification.getName())){
				checkRoomIco();
			}
			else if("myProfileLoaded".equals(notification.getName())){
				checkRoomIco();
			}
			else if("profileLoaded".equals(notification.getName())){
				processProfileLoaded((String)notification.getBody());
			}
			else if("myRoomRejected".equals(notification.getName())){
				checkRoomIco();
			}
			else if("pictureLoaded".equals(notification.getName())) {
				// Picture loads are applied only while the scene finder view is shown; other
				// picture notifications change no icons.
				if(TabNavigator.currentView() instanceof SceneFinderView){
					checkRoomIco();
					processPictureLoaded((ImageInfo)notification.getBody());
					pingRoomListBitmaps();
				}
			}
			else if("myRoomInfo".equals(notification.getName())){
				checkRoomIco();
			}
			else if("roomInfoLoaded".equals(notification.getName())){
				// The body is the room id as a Long. Here the bitmap is only looked up and is not
				// stored on the room.
				if(notification.getBody() != null){
					long roomId=(Long)notification.getBody();
					Room room=ChatData.getInstance().getRoomById(roomId);
					if(room != null){
						getRoomIcoBitmap(room);
					}
				}
			}
		}
		catch(Exception e){
			PCAUtils.log(e);
		}
	}
	private void initMyRoomImages(){
		// If no activity exists yet, the fields stay null and checkRoomIco tries again on its next
		// call.
		MainActivity activity=(MainActivity)MainActivity.getInstance();
		if(activity != null){
			ROOM_PENDING=getBitmapFromResources(activity, R.drawable.room_pending);
			ROOM_CLOSED=getBitmapFromResources(activity, R.drawable.room_closed);
			ROOM_ADD=getBitmapFromResources(activity, R.drawable.room_add);
		}
	}
	private void processProfileLoaded(String accId){
		if(accId != null){
			Room rooms[] =ChatData.getInstance().getRooms();
			for(int i=0;i<rooms.length;i++){
				if(rooms[i] != null){
					// Only user rooms owned by the account whose profile just loaded are looked
					// up.
					if(rooms[i].isUserRoom() && accId.equals(rooms[i].getOwner()))
						getRoomIcoBitmap(rooms[i]);
				}
			}
		}
	}
	private void pingRoomListBitmaps(){
		Room rooms[] =ChatData.getInstance().getRooms();
		for(int i=0;i<rooms.length;i++){
			if(rooms[i] != null){
				Bitmap bmp=getRoomIcoBitmap(rooms[i]);
				// Compares references: a room's icon is replaced only by a different, non-null
				// bitmap, so rooms whose picture is not loaded yet keep their current icon.
				if(bmp != null && bmp != rooms[i].getIcoBitmap()){
					rooms[i].setIcoBitmap(bmp);
				}				
			}
		}
	}
	/**
	 * img was loaded, iterates rooms and search for user id profile image or room ico url with equals url like img url
	 * @param img
	 */
	private void processPictureLoaded(ImageInfo img){
		// For each room, a user room first gets its owner's current picture, whichever image
		// loaded. Then, if the room's icon URL matches the loaded media URL, the cached bitmap is
		// assigned, even if it is null. MyRoom yields a null URL and never matches.
		Room rooms[] =ChatData.getInstance().getRooms();
		if(rooms != null){
			for(int i=0;i<rooms.length;i++){
				if(rooms[i] != null){
					if(rooms[i].isUserRoom() == true){
						Profile p=ChatData.getInstance().getProfileById(rooms[i].getOwner());
						if(p != null){
							Bitmap bmp=p.getUpicImage(0);
							if(bmp != null && bmp != rooms[i].getIcoBitmap()){
								rooms[i].setIcoBitmap(bmp);
							}
						}
					}
					String icoUrl=getRoomIcoUrl(rooms[i]);
					if(icoUrl != null && rooms[i] != null && icoUrl.equals(img.getMediaUrl())){
						Bitmap bmp=getRoomIcoBitmap(rooms[i]);
						rooms[i].setIcoBitmap(bmp);
					}
				}
			}
		}
	}
	/**
	 * Returns null for a MyDialog, and for a user room whose owner profile is not loaded. The room
	 * must be non-null. The second argument to Cache2.get is passed as given.
	 */
	public Bitmap getRoomIcoBitmap(Room room){
		Bitmap bitmap=null;
		if( ! (room instanceof MyDialog)){
			if(room.isUserRoom()){
				Profile p=ChatData.getInstance().getProfileById(room.getOwner());
				if(p != null){
					bitmap=p.getUpicImage(0);
				}
			}
			else{
				String icoUrl=getRoomIcoUrl(room);
				bitmap=Cache2.get(icoUrl, 4);
			}
		}
		return bitmap;
	}
	/**
	 * Icon URL of a room; null for the user's own room.
	 */
	public String getRoomIcoUrl(Room room){
		if(room instanceof MyRoom){
			return null;
		}
		return "http://" + ConnectionClass.host("images.example") + "/i/android/rooms/" + room.getIco() + ".png";
	}
	private void checkRoomIco(){
		MyRoom myRoom=ChatData.getInstance().getMyRoom();
		if(myRoom == null)
			return;
		// The bitmaps are loaded on first use. If they still cannot be loaded, the own room's icon
		// is left unchanged.
		if(ROOM_PENDING == null){
			initMyRoomImages();
			if(ROOM_PENDING == null)
				return;
		}		
		Bitmap bitmap=null;
		// Status 3 uses the user's own profile picture, 1 the pending bitmap, 2 the closed bitmap,
		// and any other value the add bitmap.
		if(myRoom.getStatus() == 3){
			Profile my=ChatData.getInstance().getMyProfile();
			bitmap=my.getUpicImage(0);
		}
		else if(myRoom.getStatus() == 1){
			bitmap=ROOM_PENDING;
		}
		else if(myRoom.getStatus() == 2){
			bitmap=ROOM_CLOSED;
		}
		else{
			bitmap=ROOM_ADD;
		}
		// The icon is set only when it changes, so repeated notifications with the same state
		// leave the room untouched.
		if(bitmap != null && bitmap != myRoom.getIcoBitmap()){
			myRoom.setIcoBitmap(bitmap);
		}
	}
	private Bitmap getBitmapFromResources(Context context, int id){
		return SafeBitmapFactory.decodeResource(context.getResources(), id);
	}
}
