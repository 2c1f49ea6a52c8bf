/*
 * Persists verified purchases across restarts in PersistantStorage, each stored as JSON under its
 * developerPayload as key. A separate entry under transactionItemIds holds a JSON array of those
 * keys, and every lookup walks this index in order. Public methods lock syncObject so the index
 * and the purchase entries change together, and the private helpers are called only from inside
 * those locked blocks. getVerifiedPurchaseForSubmit hands out one purchase at a time by setting
 * its inProcess flag, and initVerifiedPurchaseList clears those flags so interrupted purchases can
 * be handed out again.
 */
package com.fenritor.pca.billing.inapp.util;

import com.fenritor.pca.billing.inapp.Security;
import com.fenritor.pca.cache.dest.PersistantStorage;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedPurchaseStorage
{
	private static final String		TAG	= "VerifiedPurchaseStorage";
	private static final String		TRANSACTIONS_ITEM_IDS	= "transactionItemIds";
	/**
	 * Guards every read-modify-write of the index and purchase entries; the private helpers do not
	 * lock on their own.
	 */
	private static final Object		syncObject	= new Object();

	private static void addTransactionId( String transactionId )
	{
		// Null or empty ids are ignored, so no index entry is written for them.
		if ( transactionId != null && !"".equals( transactionId ) )
		{
			String transactionItemIdsStr = PersistantStorage
					.getString( TRANSACTIONS_ITEM_IDS );
			JSONArray transactionItemIds = null;
			if ( transactionItemIdsStr != null && !"".equals( transactionItemIdsStr ) )
			{
				try
				{
					transactionItemIds = new JSONArray( transactionItemIdsStr );
				}
				catch ( JSONException e )
				{
					PCAUtils.log( e );
					transactionItemIds = null;
				}
			}
			// A missing, empty or unparsable index is replaced by a new array, so the saved index
			// then holds only this id.
			if ( transactionItemIds == null )
			{
				transactionItemIds = new JSONArray();
			}
			// Appends without checking for duplicates: adding the same id twice gives two entries,
			// and removeTransactionId later drops both.
			transactionItemIds.put( transactionId );
			PersistantStorage.putString( TRANSACTIONS_ITEM_IDS,
					transactionItemIds.toString() );
		}
	}

	/**
	 * Linear scan of the stored index; a parse error is logged and reported as not stored.
	 */
	private static boolean isTransactionStored( String transactionId )
	{
		boolean rv = false;
		if ( transactionId != null && !"".equals( transactionId ) )
		{
			String transactionItemIdsStr = PersistantStorage
					.getString( TRANSACTIONS_ITEM_IDS );
			if ( transactionItemIdsStr != null && !"".equals( transactionItemIdsStr ) )
			{
				try
				{
					JSONArray transactionItemIds = new JSONArray( transactionItemIdsStr );
					for ( int i = 0; i < transactionItemIds.length(); i++ )
					{
						if ( transactionId.equals( transactionItemIds.getString( i ) ) )
						{
							rv = true;
							break;
						}
					}
				}
				catch ( JSONException e )
				{
					PCAUtils.log( e );
				}
			}
		}
		return rv;
	}

	/**
	 * Returns a new list built from the index, empty when nothing is stored or it cannot be
	 * parsed, so callers may delete entries while iterating it.
	 */
	private static List<String> getTransactionIdList()
	{
		String transactionItemIdsStr = PersistantStorage
				.getString( TRANSACTIONS_ITEM_IDS );
		List<String> rv = new ArrayList<String>();
		if ( transactionItemIdsStr != null && !"".equals( transactionItemIdsStr ) )
		{
			try
			{
				JSONArray transactionItemIds = new JSONArray( transactionItemIdsStr );
				for ( int i = 0; i < transactionItemIds.length(); i++ )
				{
					rv.add( transactionItemIds.getString( i ) );
				}
			}
			catch ( JSONException e )
			{
				PCAUtils.log( e );
			}
		}
		return rv;
	}

	private static void removeTransactionId( String transactionId )
	{
		if ( transactionId != null && !"".equals( transactionId ) )
		{
			String transactionItemIdsStr = PersistantStorage
					.getString( TRANSACTIONS_ITEM_IDS );
			String tmpstr;
			JSONArray transactionItemIds;
			JSONArray newTransactionItemIds = new JSONArray();
			// Rebuilds the array without any copy of the id and writes it back; when the index is
			// absent, empty or unparsable nothing is written.
			if ( transactionItemIdsStr != null && !"".equals( transactionItemIdsStr ) )
			{
				try
				{
					transactionItemIds = new JSONArray( transactionItemIdsStr );
					for ( int i = 0; i < transactionItemIds.length(); i++ )
					{
						tmpstr = transactionItemIds.getString( i );
						if ( !transactionId.equals( tmpstr ) )
						{
							newTransactionItemIds.put( tmpstr );
						}
					}
					PersistantStorage.putString( TRANSACTIONS_ITEM_IDS,
							newTransactionItemIds.toString() );
				}
				catch ( JSONException e )
				{
					PCAUtils.log( e );
				}
			}
		}
	}

	/**
	 * Overwrites a purchase only when its key already holds a non-empty value, so it never creates
	 * an entry; an empty or null payload is only logged.
	 */
	private static void saveExistingTransaction( Security.VerifiedPurchase verifiedPurchase )
	{
		if ( verifiedPurchase == null || verifiedPurchase.developerPayload == null
				|| "".equals( verifiedPurchase.developerPayload ) )
		{
			PCAUtils.log( TAG, "!!! PROBLEM: verifiedPurchase: " + verifiedPurchase
					+ " developerPayload: " + verifiedPurchase.developerPayload );
		}
		else
		{
			String existentTransaction = PersistantStorage
					.getString( verifiedPurchase.developerPayload );
			if ( existentTransaction != null && !"".equals( existentTransaction ) )
			{
				PersistantStorage.putString( verifiedPurchase.developerPayload,
						verifiedPurchase.toJSONObject().toString() );
			}
			else
			{
				PCAUtils.log( TAG, "!!! PROBLEM: verifiedPurchase is not saved in storage!" );
			}
		}
	}

	/**
	 * Returns null when the key is missing, empty, or holds text that is not a JSON object.
	 */
	private static Security.VerifiedPurchase getVerifiedPurchaseByTransactionId(
			String transactionId )
	{
		Security.VerifiedPurchase rv = null;
		String jsonStr = PersistantStorage.getString( transactionId );
		if ( jsonStr != null && !"".equals( jsonStr ) )
		{
			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject( jsonStr );
			}
			catch ( JSONException e )
			{
				PCAUtils.log( e );
				jsonObject = null;
			}
			if ( jsonObject != null )
			{
				rv = new Security.VerifiedPurchase( jsonObject );
			}
		}
		return rv;
	}

	/**
	 * Writes the index entry before the purchase entry; an existing purchase under the same
	 * payload is overwritten, but its id is appended to the index again.
	 */
	public static void addVerifiedPurchase( Security.VerifiedPurchase verifiedPurchase )
	{
		if ( verifiedPurchase != null )
		{
			synchronized ( syncObject )
			{
				addTransactionId( verifiedPurchase.developerPayload );
				PersistantStorage.putString( verifiedPurchase.developerPayload,
						verifiedPurchase.toJSONObject().toString() );
			}
		}
	}

	/**
	 * Updates only purchases already in the index, and saveExistingTransaction also requires their
	 * entry to exist; otherwise the call is logged and ignored.
	 */
	public static void updateVerifiedPurchase( Security.VerifiedPurchase verifiedPurchase )
	{
		if ( verifiedPurchase != null )
		{
			synchronized ( syncObject )
			{
				if ( isTransactionStored( verifiedPurchase.developerPayload ) )
				{
					saveExistingTransaction( verifiedPurchase );
				}
				else
				{
					PCAUtils.log( TAG, "There is no following transaction: "
							+ verifiedPurchase.developerPayload );
				}
			}
		}
	}

	/**
	 * Removes both the index entry and the stored JSON; a null purchase or an empty payload is
	 * ignored.
	 */
	public static void removeVerifiedPurchase( Security.VerifiedPurchase verifiedPurchase )
	{
		if ( verifiedPurchase != null && verifiedPurchase.developerPayload != null
				&& !"".equals( verifiedPurchase.developerPayload ) )
		{
			synchronized ( syncObject )
			{
				removeTransactionId( verifiedPurchase.developerPayload );

				PersistantStorage.removeProperty( verifiedPurchase.developerPayload );
			}
		}
	}

	public static void initVerifiedPurchaseList()
	{
		synchronized ( syncObject )
		{
			List<String> transactionIdList = getTransactionIdList();
			for ( Iterator iterator = transactionIdList.iterator(); iterator.hasNext(); )
			{
				String transactionId = (String)iterator.next();
				try
				{
					Security.VerifiedPurchase verifiedPurchase = getVerifiedPurchaseByTransactionId( transactionId );
					// Resets purchases left marked in process so getVerifiedPurchaseForSubmit can
					// return them again; a failure on one id is logged and the loop moves on to
					// the next.
					if ( verifiedPurchase != null && verifiedPurchase.inProcess )
					{
						verifiedPurchase.inProcess = false;
						saveExistingTransaction( verifiedPurchase );
					}
				}
				catch ( Exception e )
				{
					PCAUtils.log( e );
				}
			}
		}
	}

	/**
	 * Returns every readable purchase in index order without touching the in-process flags.
	 */
	public static List<Security.VerifiedPurchase> getVerifiedPurchaseList()
	{
		List<Security.VerifiedPurchase> rv = new ArrayList<Security.VerifiedPurchase>();
		synchronized ( syncObject )
		{
			List<String> transactionIdList = getTransactionIdList();
			for ( Iterator iterator = transactionIdList.iterator(); iterator.hasNext(); )
			{
				String transactionId = (String)iterator.next();
				Security.VerifiedPurchase verifiedPurchase = getVerifiedPurchaseByTransactionId( transactionId );
				if ( verifiedPurchase != null )
				{
					rv.add( verifiedPurchase );
				}
			}
		}
		return rv;
	}

	/**
	 * Returns the first non-expired purchase in index order that is not in process, or null when
	 * none remain.
	 */
	public static Security.VerifiedPurchase getVerifiedPurchaseForSubmit()
	{
		Security.VerifiedPurchase rv = null;
		synchronized ( syncObject )
		{
			List<String> transactionIdList = getTransactionIdList();
			for ( Iterator iterator = transactionIdList.iterator(); iterator.hasNext(); )
			{
				String transactionId = (String)iterator.next();
				try
				{
					Security.VerifiedPurchase verifiedPurchase = getVerifiedPurchaseByTransactionId( transactionId );
					if ( verifiedPurchase != null )
					{
						// purchases older than one day are dropped
						if ( verifiedPurchase.createdAt + 24 * 60 * 60 * 1000 < System
								.currentTimeMillis() )
						{
							// The limit is 24*60*60*1000 = 86,400,000 ms; removeVerifiedPurchase
							// locks syncObject again, which Java allows for the thread already
							// holding it, and the list being iterated is a separate copy, so
							// removal does not disturb the loop.
							removeVerifiedPurchase( verifiedPurchase );
							continue;
						}
						if ( !verifiedPurchase.inProcess )
						{
							// Marking and saving before returning is what ends run's loop: the
							// next call skips this purchase, so each one is handed out once until
							// initVerifiedPurchaseList clears the flag.
							verifiedPurchase.inProcess = true;
							saveExistingTransaction( verifiedPurchase );
							rv = verifiedPurchase;
							break;
						}
					}
				}
				catch ( Exception e )
				{
					PCAUtils.log( e );
				}
			}
		}
		return rv;
	}

}
