/*
 * Caches the user names of one room, fetched as a dialog or as a regular room depending on the
 * flag fixed at construction.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

public class MyRoomUserList extends BaseClass
{
	private long roomId = 0;
	
	private boolean isDialog = false;
	
	/**
	 * Stays null until setUsers is called, so getUsers can return null.
	 */
	private String[] users = null;
	
	public MyRoomUserList(long roomId)
	{
		init(roomId, false);
	}
	
	public MyRoomUserList(long roomId, boolean isDialog)
	{
		init(roomId, isDialog);
	}
	
	private void init(long roomId, boolean isDialog)
	{
		this.roomId = roomId;
		this.isDialog = isDialog;
		// One minute, 60,000 ms.
		lifeTime = 1000 * 60;		
	}
	
	public void setUsers(String[] usersList)
	{
		refreshValidTill();
		users = usersList;
	}
	
	public String[] getUsers()
	{
		checkDataIsActual();
		return users;
	}	
	
	@Override
	public void sendServerRequest()
	{
		if (isDialog)
			RequestMaker.getInstance().dialogGetUsers(roomId);
		else
			RequestMaker.getInstance().myRoomUsers(roomId);
	}	
}
