/*
 * Keeps decoded bitmaps in memory by URL, split by width into a pool of up to 100 narrow bitmaps
 * and a pool of up to 3 wide ones. Each pool pairs a map with a usage list ordered from least to
 * most recently touched. Both put and get move the URL to the end of that list and drop the oldest
 * entry once the limit is passed. All map and list changes share one lock object. After storing,
 * put announces the image to observers through the application facade, and getNearestImage can
 * return a resized copy of a stored image of the counterpart type.
 */
package com.fenritor.pca.cache2.memory;

import android.graphics.Bitmap;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.cache2.ImageUrlHelper;
import com.fenritor.pca.datamodel.chat.ImageInfo;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;
import com.fenritor.pca.utils.SafeBitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.puremvc.java.patterns.observer.Notification;

public class MemoryCache {
	
	/**
	 * Limit on entries in the narrow pool; touching a 101st distinct URL evicts the oldest one.
	 */
	private static final int MAX_BITMAP_COUNT = 100;
	/**
	 * Limit on entries in the wide pool; a fourth distinct URL evicts the oldest.
	 */
	private static final int MAX_LARGE_BITMAP_COUNT = 3;
	
	/**
	 * Usage order for each pool: index 0 is the least recently touched URL and the end is the
	 * latest. These lists are static while the maps live on the singleton, so each list must
	 * change together with its map under synchronizeObject.
	 */
	private static List<String> largeBitmapUrls = new ArrayList<String>();
	private static List<String> smallBitmapUrls = new ArrayList<String>();
	
	/**
	 * Single lock guarding both maps and both usage lists.
	 */
	private static final Object synchronizeObject = new Object();
	
	private static MemoryCache instance = null;

	private MemoryCache() {
	}
	
	
	private static MemoryCache getInstance(){
		if(instance == null) {
			instance = new MemoryCache();
		}
		
		return instance;
	}
	
	/**
	 * Bitmaps wider than 150 px by URL; the map below holds all others.
	 */
	private HashMap<String,Bitmap> largeBitmaps=new HashMap<String,Bitmap>();
	private HashMap<String,Bitmap> bitmaps=new HashMap<String,Bitmap>();
	
	
	/**
	 * Empties the wide-bitmap map and its usage list under the lock, then requests a garbage
	 * collection once the lock is released.
	 */
	public static void clear() {
		synchronized (synchronizeObject) {
			final HashMap<String, Bitmap> bitmaps = getInstance().bitmaps;
			

			if(getInstance().largeBitmaps != null) {
				getInstance().largeBitmaps.clear();
			}
			
			
			if(largeBitmapUrls != null)
				largeBitmapUrls.clear();
			
		} 
       System.gc();
	}
	
	// Bitmaps wider than 150 px are kept in the small large-bitmap pool
	private static boolean isLargeBitmap(Bitmap bitmap) {
		return (bitmap != null && bitmap.getWidth() > 150);
	}
	
	public static Bitmap get(String url) {
			Bitmap bitmap = null;
			// A null or empty URL returns null without taking the lock. The narrow map is checked
			// first, and the wide map only on a miss.
			if(url != null && !"".equals(url)) {
				synchronized (synchronizeObject) {
				bitmap = getInstance().bitmaps.get(url);
				
				if(bitmap == null) {
					bitmap = getInstance().largeBitmaps.get(url);
				}
				}
				
				// A hit refreshes the URL's place in its pool's usage list, which may evict
				// another entry; this runs after the lock above is released and takes it again.
				if(bitmap != null) {
					bitmapUrlUsed(url, bitmap);
				}
				
			}
			
			return bitmap;
	}
	
	private static void smallBitmapUrlUsed(String url, Bitmap bitmap) {		
			// Removes every earlier copy of the URL so it appears once, then appends it as the
			// newest.
			while(smallBitmapUrls.remove(url)) {}
			smallBitmapUrls.add(url);
			
			removeLastSmallBitmapIfNeeded();
	}

	// Evicts the least recently used small bitmap
	private static void removeLastSmallBitmapIfNeeded() {
		// Evicts one entry, the head of the list, from both the map and the list. Each touch adds
		// at most one URL, so this brings the size back to the limit; for example, 101 entries
		// drop to 100.
		if(smallBitmapUrls.size() > MAX_BITMAP_COUNT) {
			for(Iterator<String> iterator = smallBitmapUrls.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				getInstance().bitmaps.remove(key);
				
				smallBitmapUrls.remove(key);
				break;
			}
		}
	}
	
	private static void largeBitmapUrlUsed(String url, Bitmap bitmap) {
		
		while(largeBitmapUrls.remove(url)) {}
		largeBitmapUrls.add(url);
		
		removeLastLargeBitmapIfNeeded();
	}

	// Evicts the least recently used large bitmap
	private static void removeLastLargeBitmapIfNeeded() {
		// Same one-entry eviction as the narrow pool: a fourth URL removes the head, leaving 3.
		if(largeBitmapUrls.size() > MAX_LARGE_BITMAP_COUNT) {
			for(Iterator<String> iterator = largeBitmapUrls.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				
				getInstance().largeBitmaps.remove(key);
				
				largeBitmapUrls.remove(key);
				break;
			}
		}
	}
	
	
	
	private static void bitmapUrlUsed(String url, Bitmap bitmap) {
		if(url != null && !"".equals(url)) {
			synchronized (synchronizeObject) {
				
				// The pool is chosen again from the bitmap's width, which matches where putBitmap
				// stored it.
				if(isLargeBitmap(bitmap)) {
					largeBitmapUrlUsed(url, bitmap);
				} else {
					smallBitmapUrlUsed(url, bitmap);
				}				
				
			}
		}
	}

	private static void putBitmap(String url, Bitmap bitmap) {
		
		// A width above 150 goes to the wide map; a width of 150 or less goes to the narrow one.
		if(isLargeBitmap(bitmap)) {
			getInstance().largeBitmaps.put(url, bitmap);			
		} else {
			getInstance().bitmaps.put(url, bitmap);
		}		
		
	}
	
	public static void put(String url, Bitmap bitmap) {
		// A null bitmap, such as a failed decode from the overloads below, stores nothing and
		// sends no notification.
		if(bitmap != null) {
			synchronized (synchronizeObject) {
				
				putBitmap(url, bitmap);
                bitmapUrlUsed(url, bitmap);
				
			}			
			
			// Observers are notified after the lock is released, when the bitmap can already be
			// read through get.
			sendNotification(url);
		}
	}
	
	public static void put(String url, InputStream inputStream) {
			Bitmap bitmap = SafeBitmapFactory.decodeStream(inputStream);	
			put(url, bitmap);
	}

    public static void put(String url, byte [] byteArray) {       
        put(url, ResourceManager.getBitmapFromByteArray(byteArray));            

    }
	
        /**
         * Scans only the narrow map and parses each key back into image parameters. The first key
         * with the same media URL and the counterpart type from getNearestType is resized and
         * returned; otherwise the result is null. For example, a request for type 0 matches a
         * stored type 1. The resize call takes height before width and receives the requested
         * type.
         */
        public static Bitmap getNearestImage(String mediaUrl,int type,int widthInPx,int heightInPx) {
            if (mediaUrl == null || "".equals(mediaUrl)) {
                return null;
            }
            int nearestType = getNearestType(type);
            Bitmap result = null;
            synchronized (synchronizeObject) {
                for(Iterator<String> it=getInstance().bitmaps.keySet().iterator();it.hasNext();){
                    String nextPath=it.next();    	
                    ImageInfo nextInfo=ImageUrlHelper.getParamsByPath(nextPath);
                    if(nextInfo != null && mediaUrl.equals(nextInfo.getMediaUrl()) && nearestType==nextInfo.getType()){
                       result=ResourceManager.getResizedBitmap(getInstance().bitmaps.get(nextPath),heightInPx,widthInPx,type);
                       break;                                         
                    } 
                }
            }
            return result;
        }

	

	// Maps a small image type to its big counterpart and vice versa
	public static int getNearestType (int type) {
		// Types 0 and 1 swap, as do 2 and 3, and any other value yields 0; for example, 2 gives 3
		// and 7 gives 0.
		int nearestType=0;
        switch (type) {
		case 0:
			nearestType = 1;
			break;
		case 1:			
			nearestType = 0;	
			break;
		case 2:
			nearestType = 3;
			break;
		case 3:			
			nearestType = 2;
			break;
		}
		return nearestType;		
	}
		
	/**
	 * Parses the cache key into image parameters and broadcasts them as a "pictureLoaded"
	 * notification. Keys that do not parse are logged, and any exception is logged and swallowed,
	 * so put never fails here.
	 */
	private static void sendNotification(String path) {
        try {
            ImageInfo params = ImageUrlHelper.getParamsByPath(path);
            if (params != null) {
                ApplicationFacade.getInst().notifyObservers(new Notification("pictureLoaded", params, null));
            } else {
                PCAUtils.log("PCA", "PROBLEM!!!!!!!! URL: " + path);
            }
        } catch (Exception e) {
            PCAUtils.log("PCA", e);
        }
	}

	

	
}
