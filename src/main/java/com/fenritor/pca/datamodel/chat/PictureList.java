/*
 * Holds the top media list with a five-minute lifeTime and converts it to and from JSON under the
 * topPictures key. sendServerRequest asks RequestMaker for a new copy through topIMedia.
 */
package com.fenritor.pca.datamodel.chat;

import android.text.format.DateUtils;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureList extends BaseClass implements Serializator
{
	private Media[] topPictures = null;
	
	private static final String TOP_PICTURES = "topPictures";
	
	public PictureList()
	{
		// 5 × 60,000 = 300,000 ms.
		lifeTime = DateUtils.MINUTE_IN_MILLIS * 5;		
	}	

	@Override
	public void deserialize(JSONObject jsonObject)
	{
		try
		{
			try
			{
				JSONArray jArr = jsonObject.getJSONArray(TOP_PICTURES);
				
				int cnt = jArr.length();
				// An empty array leaves the earlier list, possibly null, in place instead of
				// replacing it.
				if(cnt > 0)
				{				
					topPictures = new Media[cnt];
					
					for(int i = 0; i < cnt; i++)
					{
						topPictures[i] = new Media();
						topPictures[i].deserialize(jArr.getJSONObject(i));
					}
				}
			}
			catch(Exception exc){PCAUtils.log(exc);}
		}
		catch(Exception exc){PCAUtils.log(exc);}
		
	}

	@Override
	public JSONObject serialize()
	{
		JSONObject jsonObject = new JSONObject();
		JSONArray jArr = new JSONArray();
		try
		{
			// While topPictures is still null this throws, the catch swallows it, and an empty
			// array is written.
			for(int i = 0; i < topPictures.length; i++)
			{
				jArr.put(topPictures[i].serialize());
			}
		}
		catch(Exception e){}
		try
		{
			jsonObject.put(TOP_PICTURES, jArr);
		}
		catch(Exception e){}
		return jsonObject;
	}
	
	public void setTopPictures(Media[] topPicturesNew)
	{
		refreshValidTill();
		topPictures = topPicturesNew;
	}
	
	public Media[] getTopPictures()
	{
		checkDataIsActual();
		return topPictures;
	}
	
	@Override
	public void sendServerRequest()
	{
		RequestMaker.getInstance().topIMedia();
	}	
}
