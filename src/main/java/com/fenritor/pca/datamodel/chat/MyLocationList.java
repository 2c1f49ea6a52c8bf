/*
 * Holds a list of MyLocation entries that can be filled from JSON or the setter, and writes it
 * back under the same myLocation key. Reads go through checkDataIsActual and writes through
 * refreshValidTill, both from BaseClass. sendServerRequest asks RequestMaker to fetch the list
 * again.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationList extends BaseClass implements Serializator 
{
	/**
	 * Starts as an empty array rather than null, so serialize yields an empty list before any data
	 * arrives.
	 */
	private MyLocation[] myLocation = new MyLocation[0];	
	
	private static final String MY_LOCATION = "myLocation";	
	
	public MyLocationList()
	{
		// 1000 * 60 * 60 * 24 is 86,400,000, one day in milliseconds.
		lifeTime = 1000 * 60 * 60 * 24;
		maxLifeTime = 1000 * 60 * 60 * 24;
	}
	
	public void deserialize(JSONObject jsonObject)
	{
		try
		{
			try
			{
				// If the key is missing this throws before the array is replaced, so the earlier
				// list is kept.
				JSONArray jArr = jsonObject.getJSONArray(MY_LOCATION);
				int cnt = jArr.length();
				myLocation = new MyLocation[cnt];
				for(int i = 0; i < cnt; i++)
				{
					myLocation[i] = new MyLocation();
					myLocation[i].deserialize(jArr.getJSONObject(i));
				}

			}
			catch(Exception exc){PCAUtils.log(exc);}
		}
		catch(Exception exc){PCAUtils.log(exc);}
	}
	
	public void setMyLocation(MyLocation[] myLocation)
	{
		refreshValidTill();
		this.myLocation = myLocation;
	}


	public MyLocation[] getMyLocation() 
	{
		checkDataIsActual();
		return myLocation;
	}

	@Override
	public JSONObject serialize() 
	{
		
		JSONObject jsonObject = new JSONObject();
		JSONArray jArr = new JSONArray();
		try
		{
			for(int i = 0; i < myLocation.length; i++)
			{
				jArr.put(myLocation[i].serialize());
			}
		}
		catch(Exception e){}
		try
		{
			jsonObject.put(MY_LOCATION, jArr);
		}
		catch(Exception e){}
		return jsonObject;
	} 

    public void sendServerRequest()
    {   
        RequestMaker.getInstance().myLocations();   
    } 	

}
