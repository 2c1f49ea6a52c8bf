/*
 * Lists the users of one chat room, picked by the room id given at construction, on top of the
 * UserListView base. The base pulls names from getUserList and captions from getTextForWaiting and
 * getTitle. Mediator messages decide when the list is rebuilt or only refreshed.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;

public class RoomChattersView extends UserListView
{
	private long roomId = 0;
	
	public RoomChattersView(Context context, long roomId)
	{
		super(context);
		
		this.roomId = roomId;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// A room-users load rebuilds the list, while profile and picture loads only refresh what
		// is already shown.
		if(msg.what == MainScreenMediator.ROOM_USERS_LOADED)
		{
			fillVIew();
		}
		else if(msg.what == MainScreenMediator.PROFILE_LOADED)
		{
			update();
		}
		else if(msg.what == MainScreenMediator.PICTURE_LOADED)
		{
			update();
		}
	}

	@Override
	protected String[] getUserList()
	{
		String[] users;
		
		// A null at any step of this lookup chain gives an empty list instead of an exception
		// reaching the caller.
		try
		{
			users = ChatData.getInstance().getRoomById(roomId).getUsers();
		}
		catch(NullPointerException e)
		{
			users = new String[0];
		}
		
		return users;
	}

	@Override
	protected String getTextForWaiting()
	{
		return getResources().getString(R.string.wait_chatters);
	}

	@Override
	protected int getIdOfLoadedEvent()
	{
		return MainScreenMediator.ROOM_USERS_LOADED;
	}

	@Override
	public String getTitle()
	{
		String name;
		
		// As in getUserList, a null anywhere in the chain gives an empty name, so the header
		// string is still formatted.
		try
		{
			name = ChatData.getInstance().getRoomById(roomId).getName();
		}
		catch(NullPointerException e)
		{
			name = "";
		}
		
		return getResources().getString(R.string.header_users_roomchatters, name);
	}

	@Override
	public View[] getLeftCustomContent()
	{
		return null;
	}
}
