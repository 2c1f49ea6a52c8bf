/*
 * Holds one chat user's profile and keeps it in step with JSON, the way serialize and deserialize
 * move the keyed fields in and out. Getters that call checkDataIsActual pass through the freshness
 * tracking inherited from BaseClass, and pustoj marks whether the data counts as loaded. Loaded or
 * not, that flag decides what setGallery and getUpicImage do. Other helpers derive display values
 * such as the rating, the age/sex/city line and the translated about table. getFollowRoom picks a
 * room to follow from this profile's room ids, matched against the current user's own rooms held
 * in ChatData.
 */
package com.fenritor.pca.datamodel.chat;

import android.graphics.Bitmap;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;
import com.fenritor.pca.utils.SafeBitmapFactory;
import com.fenritor.pca.view.controls.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONObject;

public class Profile extends BaseClass implements Serializator
{
	/**
	 * Numeric account types that setAccType maps from the server strings "default", "guest" and
	 * "system"; accType stays 0 until one of them is seen.
	 */
	public static final int DEFAULT		= 1;
	public static final int GUEST		= 2;
	public static final int SYSTEM		= 3;

	/**
	 * JSON keys shared by serialize and deserialize, so a change here alters both the written and
	 * the parsed format.
	 */
	private static final String ID 						= "id";
	private static final String NICK					= "nick";
	private static final String AGE						= "age";
	private static final String BIRTHDAY				= "birthday";
	private static final String SEX 					= "sex";
	private static final String CITY 					= "city";
	private static final String COUNTRY 				= "country";
	private static final String MOTTO					= "motto";
	private static final String UPIC					= "upic";
	private static final String IS_BLACKLISTED			= "isBlacklisted";
	private static final String IS_FRIEND				= "isFriend";
	private static final String IS_ONLINE 				= "isOnline";
	private static final String CAN_INBOX	 			= "canInbox";
	private static final String CAN_REQUEST_1TO1		= "canRequest1to1";
	private static final String ACC_TYPE				= "accType";
	private static final String ABOUT					= "about";
	private static final String RATINGCNT				= "ratingCnt";
	private static final String RATING_SUM				= "ratingSum";
	private static final String MY_VOTE					= "myVote";

	protected String id = "";
	private String nick = "";
	private int age = 0;
	private Long birthday = null;
	private String sex = "";
	private String city = "";
	private String country = "";
	private String motto = "";
	private String upic = "";
	private boolean isBlacklisted = false;
	private boolean isFriend = false;
	private boolean isOnline = false;

	private boolean isBlacklistedBy = false;
	private boolean canInbox = false;
	private boolean canRequest1To1 = false;
	private String accTypeString = "";
	/**
	 * Starts true and is forced back to true by deserialize and sendServerRequest; only
	 * setEmpty(false) clears it and refreshes the expiry.
	 */
	protected boolean pustoj = true;

	private boolean bitmapFinal = false;

	private FriendList friendList 	= null;
	
	private Hashtable<String,String> about = new Hashtable<String, String>();
	private int accType 			= 0;
	
	private int ratingCnt			= 0;
	private double ratingSum		= 0;
	private int myVote				= 0;
	
	private boolean canBeFriended	= false;
	private boolean canBeVoted		= false;
	
	protected Gallery gallery = null;
	
	/**
	 * Ids of the rooms this profile is in; getFollowRoom reads them and assumes an empty array
	 * when nothing was set.
	 */
	private long[] rooms = new long[0];
	
	public Profile()
	{
		// Both the lifetime and the maximum lifetime inherited from BaseClass are set to ten
		// minutes (10 * 60 * 1000 ms).
		lifeTime = 10 * 60 * 1000;
		maxLifeTime = 10 * 60 * 1000;
	}
	

	public JSONObject serialize()
	{
		// Null strings are written as "", while isBlacklistedBy, canBeFriended, canBeVoted and
		// rooms are not written at all. Any exception is swallowed, so a partly filled object can
		// be returned.
		JSONObject result = new JSONObject();

		try
		{
			result.put( ID, ( id == null ? "" : id ) );
			result.put( NICK, ( nick == null ? "" : nick ) );
			result.put( AGE, age );
			result.put( SEX, ( sex == null ? "" : sex ) );
			result.put( CITY, ( city == null ? "" : city ) );
			result.put( COUNTRY, ( country == null ? "" : country ) );
			result.put( MOTTO, ( motto == null ? "" : motto ) );
			result.put( UPIC, ( upic == null ? "" : upic ) );
			result.put( IS_BLACKLISTED, isBlacklisted );
			result.put( IS_FRIEND, isFriend );
			result.put( IS_ONLINE, isOnline );
			result.put( ACC_TYPE, accTypeString );
			// A null birthday makes org.json drop the key rather than store a value.
			result.put( BIRTHDAY, birthday );
			result.put( RATINGCNT, ratingCnt );
			result.put( RATING_SUM, ratingSum );
			result.put( CAN_INBOX, canInbox );
			result.put( CAN_REQUEST_1TO1, canRequest1To1 );
			result.put( MY_VOTE, myVote );
			JSONObject aboutJSon = new JSONObject();
			// Copies the about table key by key into a nested JSON object.
			Enumeration<String> aboutKeys = about.keys();
			while(aboutKeys.hasMoreElements()) {
				String key = aboutKeys.nextElement();
				aboutJSon.put(key, about.get(key));
			}
			result.put(ABOUT, aboutJSon);
		}
		catch ( Exception e ) {
		}

		return result;
	}

	public void deserialize( JSONObject input )
	{
		try
		{
			// Each field is read in its own try block, so one missing or malformed value is logged
			// and skipped, the field keeps its previous value, and the remaining fields still
			// load.
			try
			{
				id = DataParser.getString( input, ID );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				nick = DataParser.getString( input, NICK );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				age = DataParser.getInt( input, AGE );
			} catch ( Exception e ) { PCAUtils.log( e ); }

            try
            {
                birthday = DataParser.getLongObject( input, BIRTHDAY );
            } catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				sex = DataParser.getString( input, SEX );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				city = DataParser.getString( input, CITY );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				country = DataParser.getString( input, COUNTRY );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				ratingSum = DataParser.getDouble(input, RATING_SUM);
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				ratingCnt = DataParser.getInt(input, RATINGCNT);
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				motto = DataParser.getString( input, MOTTO );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				upic = DataParser.getString( input, UPIC );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				isBlacklisted = DataParser.getBoolean( input, IS_BLACKLISTED );
			} catch ( Exception e ) { PCAUtils.log( e ); }

			try
			{
				isFriend = DataParser.getBoolean( input, IS_FRIEND );
			} catch ( Exception e ) { PCAUtils.log( e ); }
			
			try
			{
				setIsOnline( DataParser.getBoolean( input, IS_ONLINE ) );
			} catch ( Exception e ) { }
			
			try
			{
				setAccType( DataParser.getString( input, ACC_TYPE ) );
			} catch ( Exception e ) { PCAUtils.log( e ); }
			
			try
			{
				setCanInbox( DataParser.getBoolean( input, CAN_INBOX ) );
			} catch ( Exception e ) { }
			
			try
			{
				setCanRequest1To1( DataParser.getBoolean( input, CAN_REQUEST_1TO1 ) );
			} catch ( Exception e ) { }
			
			try
			{
				setMyVote( DataParser.getInt( input, MY_VOTE ) );
			} catch ( Exception e ) { }
			
			// The about table is replaced as a whole; see deserializeAbout.
			deserializeAbout(input);
			
		}
		catch ( Exception e )
		{
			PCAUtils.log( e );
		}
		// The profile is marked empty after every parse, whatever was read.
		pustoj = true;
	}
	
	public boolean getCanBeFriended()
	{
		return canBeFriended;
	}
	
	public void setCanBeFriended(boolean value)
	{
		canBeFriended = value;
	}
	
	public boolean getCanBeVoted()
	{
		return canBeVoted;
	}
	
	public void setCanBeVoted(boolean value)
	{
		canBeVoted = value;
	}
	
	
	public void deserializeAbout(JSONObject input)
	{
		try
		{
			// The table is replaced before reading, so a missing or malformed about object leaves
			// an empty table rather than the old entries.
			about = new Hashtable<String, String>();
			JSONObject aboutJSON = input.getJSONObject(ABOUT);
			for(java.util.Iterator<String> aboutItr = aboutJSON.keys(); aboutItr.hasNext();) {
				String key = aboutItr.next();
				about.put(key, DataParser.getString(aboutJSON, key));
			}
		}
		catch (Exception e)
		{
			PCAUtils.log( e );
		}
	}
	
	public int hashCode() 
	{
		// Only id feeds the hash, which stays consistent with equals because equals also requires
		// equal ids. For example a null id gives 53 * 7 + 0 = 371.
		int hash = 7;
		hash = 53 * hash + ( id != null ? id.hashCode() : 0 );
		return hash;
	}
	
	/**
	 * Requires non-null strings on both sides, because the comparison calls equals on them. A null
	 * birthday matches only another null birthday.
	 */
	public boolean equals(Object obj)
	{
		boolean res = false;
		Profile p;
		
		if (obj instanceof Profile)
		{
			p = (Profile) obj;
			res = id.equals(p.id) && nick.equals(p.nick) && (age == p.age) && (birthday == null ? p.birthday == null : birthday.equals(p.birthday)) &&
				sex.equals(p.sex) && city.equals(p.city) && country.equals(p.country) &&
				motto.equals(p.motto) && upic.equals(p.upic) && (isBlacklisted == p.isBlacklisted) &&
				(isFriend == p.isFriend) && (isOnline == p.isOnline) && accTypeString.equals(p.accTypeString) &&
				(bitmapFinal == p.bitmapFinal) && (accType == p.accType);
		}
		return res;
	}
	
	/**
	 * Compares only nick, birthday, sex and motto.
	 */
	public boolean equalsForEdit(Object obj)
	{
		boolean res = false;
		Profile p;
		
		if (obj instanceof Profile)
		{
			p = (Profile) obj;
			res =  nick.equals(p.nick) && (birthday == null ? p.birthday == null : birthday.equals(p.birthday)) &&
			sex.equals(p.sex) && motto.equals(p.motto);
		}
		return res;
	}
	
	public boolean isBitmapFinal()
	{
		return bitmapFinal;
	}
	
	public int getAccType()
	{
		// checkDataIsActual runs before the value is returned here and in the other getters that
		// call it.
		checkDataIsActual();
		return accType;
	}
	
	public void setEmpty(boolean bf)
	{
		// Marking the profile filled restarts its validity window; marking it empty leaves the
		// window alone.
		if (!bf) refreshValidTill();
		pustoj = bf;
	}
	
	public boolean isEmpty()
	{
		return pustoj;
	}
	
	
	public Hashtable<String,String> getAbout()
	{
		checkDataIsActual();
		
		return about;
	}
	
	public Hashtable<String,String> getTranslatedAbout()
	{
		// Builds a display table: nick, age, city and sex keys are skipped, birthday and country
		// are renamed and formatted, and other keys are copied unchanged.
		Hashtable<String, String> result = new Hashtable<String, String>();
		// getAbout returns the profile's own table, so the removals below change the stored data,
		// not a copy.
		Hashtable<String, String> about = this.getAbout();
		Iterator<String> it = about.keySet().iterator();
		Object key,val;
		Set<String> keysToBeRemoved = new TreeSet<String>();
		String param;
		while( it.hasNext() )
		{
			key = it.next();
			param = (String) key;
			
			if ( "p_nick".equals(param) || "p_age".equals(param) || "p_city".equals(param) || "p_sex".equals(param) )
				continue;
			val = about.get(key);

			if ( "p_birthday".equals(param) )
			{
				param = "Birthday";
				
				// The stored value must be numeric milliseconds, or Long.parseLong throws out of
				// this method.
				val = ViewUtils.formatDate(Long.parseLong((String)val), TimeZone.getDefault());
			}
			else
			if ( "p_motto".equals(param) )
			{
				if ( ((String)val).trim().equals("") )
				{
					// Blank mottos are collected and removed only after the loop, because removing
					// during iteration over the key set would break the iterator.
					keysToBeRemoved.add((String)key);
					continue;
				}
				else
					param = "Motto";
			}
			else
			if ( "p_country".equals(param) )
			{
				param = "Country";
				
				// The stored value is looked up as a country id after dropping its first eight
				// characters, and a shorter value makes substring throw.
				val = ChatData.getInstance().getCountries().getCountryById( ((String)val).substring(8) );
			}

			result.put(param, (String)val);
		}
		
		it = keysToBeRemoved.iterator();
		while ( it.hasNext() )
		{
			about.remove(it.next());
		}
		
		return result;
	}
	
	public void setAbout(Hashtable<String,String> value)
	{
		about = value;
	}
	
	public int getAge()
	{
		checkDataIsActual();
		
		return age;
	}
	
	public Long getBirthday()
	{
		checkDataIsActual();
		return birthday;
	}

	public void setGallery(Media[] media, long totalCnt)
	{
		// Gallery data is ignored while the profile is still marked empty.
		if (!pustoj)
		{
			if (gallery == null) gallery = new Gallery();
			gallery.setGallery(media);
			gallery.setTotalMediaCount(totalCnt);
		}
	}

	public long getTotalMediaCount()
	{
		return gallery == null ? 0 : gallery.getTotalMediaCount();
	}
	
	public long getCurrentMediaCount()
	{
		return gallery == null ? 0 : gallery.getGalleryLength();
	}
	
	public Bitmap getUpicImage(int size)
	{
		Bitmap img;
		// For this one fixed id the bundled app icon is decoded instead of any cached picture.
		if ("e3D47DMcjG".equals(id))
		{
			img = SafeBitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.icon);
		}
		else
		if (!isEmpty() && (getUpic() == null || "".equals(getUpic()) || "null".equals(getUpic())) )
		{
			if ("male".equals(sex))
				img = size == 1 ? ResourceManager.MALE_LARGE : ResourceManager.MALE_SMALL;
			else 
			if ("female".equals(sex))
				img = size == 1 ? ResourceManager.FEMALE_LARGE : ResourceManager.FEMALE_SMALL;
			else
				img = size == 1 ? ResourceManager.UNKNOWN_LARGE : ResourceManager.UNKNOWN_SMALL;
		}
		else 
		{
			if (isEmpty())
			{
				// The returned age is discarded; the call is made for the checkDataIsActual it
				// runs.
				getAge();
			}
			
			img = Cache2.get(this.upic, size);
		}
		
		return img;
	}
	
	public Gallery getGallery()
	{
		checkDataIsActual();
		
		return gallery;
	}
	
	public String getCity()
	{
		checkDataIsActual();
		
		return city;
	}
	
	public String getCountry()
	{
		checkDataIsActual();
		
		return country;
	}
	
	public String getId()
	{
		return id;
	}
	
	public boolean isIsBlacklisted()
	{
		return isBlacklisted;
	}
	
	public boolean isIsFriend()
	{
		return isFriend;
	}
	
	public boolean isIsOnline()
	{
		checkDataIsActual();
		
		return isOnline;
	}
	
	public String getMotto()
	{
		checkDataIsActual();
		
		return motto;
	}
	
	public String getNick()
	{
		checkDataIsActual();
		
		return nick;
	}
	
	public String getSex()
	{
		checkDataIsActual();
		
		return sex;
	}
	
	public String getUpic()
	{
		checkDataIsActual();
		
		return upic;
	}
	
	public void setAccType(String value)
	{
		accTypeString = value;
		
		if ( "default".equals(value) )
			accType = DEFAULT;
		else if ( "guest".equals(value ) )
			accType = GUEST;
		else if ( "system".equals(value) )
			accType = SYSTEM;
	}
	
	public void setAge(int value)
	{
		age = value;
	}
	
	public void setBirthday(Long value)
	{
		birthday = value;
	}
	
	public void setCity(String value)
	{
		city = value;
	}
	
	public void setCountry(String value)
	{
		country = value;
	}
	
	public void setId(String value)
	{
		id = value;
		// A gallery is created for the new id only if none exists yet, so an existing gallery
		// keeps its old id.
		if (gallery == null) gallery = new Gallery(id);
	}
	
	public void setIsBlacklisted(boolean value)
	{
		isBlacklisted = value;
	}
	
	public void setIsFriend(boolean value)
	{
		isFriend = value;
	}
	
	public void setIsOnline(boolean value)
	{
		isOnline = value;
	}
	
	public void setMotto(String value)
	{
		motto = value;
	}
	
	public void setNick(String value)
	{
		nick = value;
	}
	
	public void setSex(String value)
	{
		sex = value;
	}
	
	public void setRatingSum(double val)
	{
		ratingSum = val;
	}
	
	public double getRatingSum()
	{
		return ratingSum;
	}
	
	public double getRating()
	{
		// Averages the votes and rounds to one decimal half-up, e.g. sum 14 over 3 votes gives
		// 4.666… and returns 4.7; with no votes it returns 0.0 instead of dividing by zero.
		if (ratingCnt != 0) return BigDecimal.valueOf(ratingSum / ratingCnt).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		else return 0.0;
	}
	
	public void setRatingCnt(int val)
	{
		ratingCnt = val;
	}
	
	public int getRatingCnt()
	{
		return ratingCnt;
	}
	
	public void setUpic(String value)
	{
		upic = value;
	}
	
	public boolean isBlacklistedBy()
	{
		return this.isBlacklistedBy;
	}
	
	public void setIsBlacklistedBy(boolean value)
	{
		isBlacklistedBy = value;
	}
	
	public boolean isCanInbox()
	{
		return this.canInbox;
	}
	
	public void setCanInbox(boolean value)
	{
		canInbox = value;
	}
	
	public boolean isCanRequest1To1()
	{
		// A true flag is still overridden to false when ChatData records that this account
		// rejected the current user's request.
		return canRequest1To1 ? !ChatData.getInstance().isAccRejectedMyRequest(id) : canRequest1To1;
				
	}
	
	public void setCanRequest1To1(boolean value)
	{
		this.canRequest1To1 = value;
	}
	
	public void sendServerRequest()
	{
		// Marks the data empty before asking RequestMaker to reload it, so readers treat it as not
		// loaded until the answer is applied.
		pustoj = true;
		
		RequestMaker.getInstance().profile(id, true);
	}
	
	public String toString()
	{
		return this.nick == null ? "ID: "+id : this.nick;
	}
	
	public String getASL()
	{
		// Joins non-zero age, sex and city with " | ", skipping empty parts; for example age 25,
		// sex "male" and empty city give "25 | male".
		String res = "", val;
		
		val = this.getAge()+"";
		if (val != null && !"0".equals(val)) {
			res += val;
		}
		val =  this.getSex();
		if (val != null && !"".equals(val)) {
			if (!"".equals(res)) res += " | ";
			res += val;
		}
		val = this.getCity();
		if (val != null && !"".equals(val)) {
			if (!"".equals(res)) res += " | ";
			res += val;
		}
		
		return res;
	}
	
	public int getMyVote()
	{
		return myVote;
	}
	
	public void setMyVote(int value)
	{
		myVote = value;
	}
	
	/**
	 * Guards creation and use of friendList so concurrent calls build only one FriendList.
	 */
	private final Object syncFriendList = new Object();
	public String [] getFriendList ()
	{
		synchronized (syncFriendList)
		{
			
			// The first call only creates the list and asks it for data, discarding the result and
			// returning null; callers must expect null and read again later.
			if (friendList == null)
			{
				
				// A MyProfile instance gets its list built with true, any other profile with
				// false.
				if (this instanceof MyProfile)
					friendList = new FriendList(this.id, true);
				else friendList = new FriendList(this.id, false);
				
				friendList.getFriendlist();
				
				return null;
			}
			else
			{
				return friendList.getFriendlist();
			}
		}
	}
	
	public void setFriendList(String[] value)
	{
		synchronized (syncFriendList)
		{
			if (friendList == null)
			{
				if (this instanceof MyProfile)
					friendList = new FriendList(this.id, true);
				else friendList = new FriendList(this.id, false);
			}
			
			friendList.setFriendlist(value);
		}
	}
	
	public void ping() 
	{
		ApplicationFacade.getInst().sendNotification("pingProfile", id, null);
	}
	
	public void fillProfileFromExistingOne(Profile prof)
	{
		if (prof != null)
		{
			// Copies field by field, but about, gallery, bitmapFinal and the friend list are not
			// copied, and setId only creates a gallery when this profile has none.
			this.setId(prof.id);
			this.setNick(prof.nick);
			age = prof.age;
			this.setBirthday(prof.birthday);
			this.setSex(prof.sex);
			this.setCity(prof.city);
			this.setCountry(prof.country);
			this.setMotto(prof.motto);
			this.setUpic(prof.upic);
			this.setIsBlacklisted(prof.isBlacklisted);
			this.setIsFriend(prof.isFriend);
			this.setIsOnline(prof.isOnline);
			this.setIsBlacklistedBy(prof.isBlacklistedBy);
			this.setCanInbox(prof.canInbox);
			this.setCanRequest1To1(prof.canRequest1To1);
			this.accTypeString = prof.accTypeString;
			this.accType = prof.accType;
			this.setRatingCnt(prof.ratingCnt);
			this.setRatingSum(prof.ratingSum);
			this.setMyVote(prof.myVote);
			this.setCanBeFriended(prof.canBeFriended);
			this.setCanBeVoted(prof.canBeVoted);
			this.setRooms(prof.rooms);
			// Runs last so that copying a filled source also restarts this profile's validity
			// window.
			this.setEmpty(prof.pustoj);
		}
	}
	
	public long[] getRooms()
	{
		return rooms;
	}
	
	public void setRooms(long[] value)
	{
		rooms = value;
	}
	
	/**
	 * Returns the values of a that also occur in b, in a's order; a value repeated in a is added
	 * again each time it appears. For example {5, 7, 7} and {7, 9} give [7, 7].
	 */
	private List<Long> arrayIntersection(long [] a, long [] b)
	{
		List<Long> res = new ArrayList<Long>();
		
		if (a == null || b == null || a.length == 0 || b.length == 0) return res;
		
		for (int i = 0; i < a.length; i++)
		{
			for (int j = 0; j < b.length; j++)
			{
				if (a[i] == b[j])
				{
					res.add(new Long(a[i]));
					break;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the first listed room that ChatData knows and whose owner equals this profile's id,
	 * or null if none matches.
	 */
	private Long getUserRoomFromRoomList(List<Long> list)
	{
		if (list == null || list.size() == 0) return null;
		
		Iterator<Long> it = list.iterator();
		Long val = null;
		Room room;
		
		while (it.hasNext())
		{
			val = it.next();
			
			if (val != null)
			{
				room = ChatData.getInstance().getRoomById(val.longValue());
				
				if (room != null && room.getOwner() != null && room.getOwner().equals(id))
				{
					return new Long(room.getRoomId());
				}
			}
		}
		
		return null;
	}
	
	private Long getMaxUserCntRoom(List<Long> list)
	{
		if (list == null || list.size() == 0) return null;
		
		Iterator<Long> it = list.iterator();
		Long val = null;
		long maxUsersRoomId = 0;
		long maxUsers = 0;
		Room room;
		
		while (it.hasNext())
		{
			val = it.next();
			
			if (val != null)
			{
				room = ChatData.getInstance().getRoomById(val.longValue());
				// Only a strictly larger count replaces the best, so ties keep the earlier room
				// and rooms with zero users are never chosen.
				if (room != null && maxUsers < room.getUserCnt())
				{
					maxUsers = room.getUserCnt();
					maxUsersRoomId = room.getRoomId();
				}
			}
		}
		
		// a room id of 0 means no room was found
		return maxUsersRoomId != 0 ? new Long(maxUsersRoomId) : null;
	}
	
	/**
	 * Prefers a room owned by this profile, otherwise the busiest known room, otherwise null.
	 */
	private Long getAppropriateRoom(List<Long> list)
	{
		Long res = getUserRoomFromRoomList(list);
		
		if (res == null)
		{
			res = getMaxUserCntRoom(list);
			
			if (res != null)
			{
				return res;
			}
			
			return null;
		}
		
		return res;
	}
	
	/**
	 * Looks first among rooms shared with the current user and falls back to all of this profile's
	 * rooms. For example rooms {5, 7} against the user's {7, 9} check [7] first and fall back to
	 * [5, 7] only if room 7 yields nothing.
	 */
	public Long getFollowRoom()
	{
		if (rooms == null || rooms.length == 0) return null;
		
		long[] myRoomsArr = ChatData.getInstance().getMyProfile().getRooms();
		List<Long> intersection = arrayIntersection(rooms, myRoomsArr);
		Long res;
		
		if (intersection != null && intersection.size() > 0)
		{
			res =  getAppropriateRoom(intersection);
			
			if (res != null)
			{
				return res;
			}
		}
		
		List<Long> valsList = new ArrayList<Long>();
		for (int i = 0; i < rooms.length; i++) valsList.add(new Long(rooms[i]));
		
		return getAppropriateRoom(valsList);
	}
	
	
	public boolean isSystem()
	{
		// Decided by the nick alone, compared case-insensitively, not by accType.
		return "CHAT-TEAM".equalsIgnoreCase(getNick());
	}
}
