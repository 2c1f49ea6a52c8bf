/*
 * Two-level image cache front end: imageLoaded stores downloaded bytes in memory and queues them
 * for disk, while get derives a cache file name, checks the memory cache and on a miss asks
 * FileCacheManager to load the file in the background. The shared listener fills the memory cache
 * from the file, or requests a network download when no file can be opened. init must run first to
 * start the worker, and stopThreads ends it.
 */
package com.fenritor.pca.cache2;

import android.graphics.Bitmap;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.cache2.file.FileCacheManager;
import com.fenritor.pca.cache2.file.FileIsReadyListener;
import com.fenritor.pca.cache2.memory.MemoryCache;
import com.fenritor.pca.datamodel.chat.ImageInfo;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.utils.PCAUtils;

import java.io.InputStream;

public class Cache2 {

	
	/**
	 * The url these callbacks receive is the derived file name passed to FileCacheManager.get, so
	 * download parses the request parameters back out of it.
	 */
	private static FileIsReadyListener listener = new FileIsReadyListener() {
		
		@Override
		public void onInputStreamGot(String url, InputStream inputStream) {
			MemoryCache.put(url, inputStream);
		}

		@Override
		public void onInputStreamError(String url) {
			download(url);
		}
	};
	
	public static void init(){
		FileCacheManager.start();
		ApplicationFacade.getInst().sendNotification("cacheInited", null, null);
	}
	
	public static void imageLoaded(final String url, final byte[] data){
		MemoryCache.put(url, data);
		FileCacheManager.put(url, data);
	}
	
	public static Bitmap get(String url, int size){
		return get(url, size, 150, 150);
	}
	
	public static Bitmap get(String url, int size, int width, int height){
		Bitmap bitmap = null;
		
		if (width == 0){
			return bitmap;
		}
		
		// Вычисляем имя файла для текущего запроса
		String fileName = ImageUrlHelper.getFileName(url, size, width, height);
		
		if (fileName == null){
			return bitmap;
		}
		
		bitmap = MemoryCache.get(fileName);
		
		// A miss returns null at once because the file load is asynchronous; a later call finds
		// the bitmap once the listener has filled the memory cache.
		if (bitmap == null){
			FileCacheManager.get(fileName, listener);
		}else {
			return bitmap;
		}
		
		return bitmap;
	}

	public static boolean hasImage(String url, int size, int width, int height){
		boolean hasImage = false;
		
		if (width == 0){
			return hasImage;
		}
		
		String fileName = ImageUrlHelper.getFileName(url, size, width, height);
		if (fileName != null){
			hasImage = MemoryCache.get(fileName) != null;
		}
		return hasImage;
	}
	
	public static void clear(){
		MemoryCache.clear();
	}
	
	private static void download(String url){
		try{
		ImageInfo image = ImageUrlHelper.getParamsByPath(url);
		ConnectionClass.getInstance().getImageDownloader().getPicture(image.getMediaUrl(), image.getType(),image.getWidth(), image.getHeight());
		}
		catch(Exception e){
			PCAUtils.log("URL: " + url);
			PCAUtils.log(e);
		} 
	}
	
	public static void stopThreads(){
		FileCacheManager.stop();
	}
}
