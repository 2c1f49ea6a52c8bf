/*
 * Maps server status strings to a status code and turns changes of that code into
 * ApplicationFacade notifications. The name given to setName is kept so a rejection notice can
 * carry it. getName shows a localized placeholder until a known status arrives.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;

public class MyRoom extends Room 
{
	public static final int ROOM_STATUS_UNDEFINED = 0;
	
	public static final int ROOM_STATUS_NEW = 1;
	
	public static final int ROOM_STATUS_CLOSED = 2;
	
	public static final int ROOM_STATUS_ACTIVE = 3;
	
	private String prevRoomName = "";
	
	private int statusCode = ROOM_STATUS_UNDEFINED;
	
	private static final String STATUS_NEW = "new";
	
	private static final String STATUS_CLOSED = "closed";
	
	private static final String STATUS_ACTIVE = "active";
	
	public int getStatus()
	{
		return statusCode;
	}
	
	@Override
	public void setName(String newName)
	{		
		// Kept for the myRoomRejected notification.
		prevRoomName = newName;
		super.setName(newName);
	}
	
	@Override
	public String getName()
	{
		String roomName = null;
		
		if (statusCode == ROOM_STATUS_UNDEFINED)
			roomName = MainActivity.getInstance().getString(R.string.new_room);
		else 
			roomName = super.getName();		
		
		return roomName;
	}
	
	public void setStatus(String newValue)
	{
		int prevStatusCode = statusCode;
		
		if (STATUS_NEW.equals(newValue))
		{			
			statusCode = ROOM_STATUS_NEW;
		}
		else if (STATUS_CLOSED.equals(newValue))
		{
			statusCode = ROOM_STATUS_CLOSED;
		}
		else if (STATUS_ACTIVE.equals(newValue))
		{			
			statusCode = ROOM_STATUS_ACTIVE;
		}		
		else
		{
			// Null or any unrecognized string maps to UNDEFINED.
			statusCode = ROOM_STATUS_UNDEFINED;
		}
		
		// For example, going from "new" (1) to "closed" (2) sends myRoomStatusChanged with 2.
		// Going from "new" to an unknown string sends it with 0 and then also myRoomRejected with
		// prevRoomName.
		if (prevStatusCode != statusCode)
			ApplicationFacade.getInst().sendNotification("myRoomStatusChanged", Integer.valueOf(statusCode), "0");

		
		// if state changed from 'waiting approve' to 'don't exists'
		if (prevStatusCode == ROOM_STATUS_NEW && statusCode == ROOM_STATUS_UNDEFINED)
			ApplicationFacade.getInst().sendNotification("myRoomRejected", prevRoomName, "0");
	} 

}
