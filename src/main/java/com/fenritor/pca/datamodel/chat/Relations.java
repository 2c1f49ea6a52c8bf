/*
 * Static helpers that pass friend and blacklist changes for a user id to RequestMaker and look up
 * profile images in Cache2 by id and size. Only adding to the blacklist first shows a wait dialog
 * tied to MainScreenMediator's blacklist status.
 */
package com.fenritor.pca.datamodel.chat;

import android.graphics.Bitmap;

import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class Relations 
{
	public static void addToFriendList(String userid)
	{
		RequestMaker.getInstance().addToFriendList(userid);
	}

	public static void removeFromFriendList(String userid)
	{
		RequestMaker.getInstance().removeFromFriendList(userid);	
	}
	
	public static void addToBlackList(String userid)
	{
		
		PCDialogs.wait( R.string.loading, MainScreenMediator.ADD_TO_BLACKLIST_STATUS);
		
		RequestMaker.getInstance().addToBlackList(userid);
	}
	
	public static void removeFromBlackList(String userid)
	{
		RequestMaker.getInstance().removeFromBlackList(userid);
	}
	
	/**
	 * Does the same Cache2 lookup as checkImageExistsInRAM.
	 */
	public static Bitmap getMalyunok(String userid, int imgSize)
	{
		return Cache2.get(userid, imgSize);
	}
	
	public static Bitmap checkImageExistsInRAM(final String id, final int sizeType)
	{
		return Cache2.get(id, sizeType);
	}
}
