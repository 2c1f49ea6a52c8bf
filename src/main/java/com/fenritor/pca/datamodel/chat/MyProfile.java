/*
 * Extends Profile with per-user settings and a MyGallery that is created wherever it may be
 * missing, then refreshed through RequestMaker like the profile itself. The whisper flag is read
 * once from PersistantStorage and cached after that, while the notify fields live only in memory.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.datamodel.util.RequestMaker;

public class MyProfile extends Profile
{
	private Boolean whisper = null;

	private Boolean notifyNightly = false;

	private Integer notifyPeriod = 0;
	
	private static final String SETTINGS_WHISPER = "settingsWhisper";

	public MyProfile()
	{
		gallery = new MyGallery();
	}

	@Override
	public void setId(String newId)
	{
		// Sets the field directly instead of calling the parent setter, then makes sure a gallery
		// exists.
		super.id = newId;

		if (gallery == null)
		{
			gallery = new MyGallery();
		}
	}

	@Override
	public void setGallery(Media[] newGallery, long totalMediaCount)
	{
		// The gallery is only updated while pustoj is false; otherwise the call does nothing.
		if (!pustoj)
		{
			if (gallery == null)
			{
				gallery = new MyGallery();
			}
			gallery.setGallery(newGallery);
			gallery.setTotalMediaCount(totalMediaCount);
		}
	}

	public void refreshGallery()
	{
		if (gallery == null)
		{
			gallery = new MyGallery();
		}
		gallery.sendServerRequest();
	}

	@Override
	public void sendServerRequest()
	{
		RequestMaker.getInstance().myProfile();
	}

	@Override
	public boolean isIsOnline()
	{
		return true;
	}

	public boolean isWhisper()
	{
		if (whisper == null)
		{
			// Defaults to true when nothing has been stored.
			whisper = PersistantStorage.getBoolean(SETTINGS_WHISPER, true);
		}
		return whisper;
	}

	public void setWhisper(boolean visible)
	{
		// Writing to storage as well as the field lets later instances, whose cache starts null,
		// read the same value.
		PersistantStorage.putBoolean(SETTINGS_WHISPER, visible);
		whisper = visible;
	}

	public boolean isNotifyNightly()
	{
		return notifyNightly;
	}

	public Integer getNotifyPeriod()
	{
		return notifyPeriod;
	}

	public void setNotifyNightly(Boolean notifyNightly)
	{
		this.notifyNightly = notifyNightly;
	}

	public void setNotifyPeriod(Integer notifyPeriod)
	{
		this.notifyPeriod = notifyPeriod;
	}	
}
