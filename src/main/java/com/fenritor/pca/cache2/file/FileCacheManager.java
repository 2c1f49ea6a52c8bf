/*
 * Runs one background loop over three queues: files to write, get requests wrapped as Runnables,
 * and files to read keyed by name. Each cycle drains pending writes, starts a thread per queued
 * request that registers it in the read map, serves reads by opening the file and calling the
 * listener on the worker thread, then sleeps 100 ms. start launches an old-file cleanup thread and
 * the worker; stop clears the flag so the loop exits at its next check.
 */
package com.fenritor.pca.cache2.file;

import com.fenritor.pca.cache2.memory.MemoryCache;
import com.fenritor.pca.utils.PCAUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileCacheManager implements Runnable {

	private static final Object getSynchronizeObject = new Object();
	private static final Object putSynchronizeObject = new Object();
	
	private static FileCacheManager instance = null;
	
	/**
	 * Volatile so that stop, called from another thread, is seen by the running loop.
	 */
	private volatile boolean active = true;
	
	private List<Runnable> runnableQueue = new ArrayList<Runnable>();
	/**
	 * Keyed by name, so repeated requests for one name before it is served collapse into one item
	 * that keeps the first listener.
	 */
	private HashMap<String, FileQueueItem> getFileQueueList = new HashMap<String, FileQueueItem>();
	private List<FileQueueItem> putFileQueueList = new ArrayList<FileQueueItem>();
	
	private FileCacheManager(){};
	
	private static FileCacheManager getInstance(){
		if (instance == null){
			instance = new FileCacheManager();
		}
		return instance;
	}
	
	public static void put(String fileName, byte[] data){
		if (fileName != null && !"".equals(fileName) && data != null && data.length != 0){
			synchronized (putSynchronizeObject) {
				getInstance().putFileQueueList.add(new FileQueueItem(fileName, data));
			}
		}
	}
	
	public static void get(final String url, final FileIsReadyListener listener){
		
		if (listener == null || url == null || "".equals(url)){
			return;
		}
		
		// The request is not added to the map here; a Runnable that adds it is queued and later
		// run on its own thread by the worker.
		synchronized (getInstance().runnableQueue) {
		getInstance().runnableQueue.add(new Runnable(){

			@Override
			public void run() {
				synchronized (getSynchronizeObject) {
					if (!getInstance().getFileQueueList.containsKey(url)){
						getInstance().getFileQueueList.put(url, new FileQueueItem(url, listener));
					}
				}
			}
			
		});
		}
	}
	
	public static void start(){
		// Запускаем очистку старых данных в отдельном потоке
		new Thread(){
			public void run(){
				FileCache.clearOldData();
			}
		}.start();
		
		getInstance().active = true;
		new Thread(getInstance()){
		}.start();
	}
	
	public static void stop(){
		getInstance().active = false;
	}
	
	private FileQueueItem getFileGetQueueItem(){
		FileQueueItem item = null;
		try{
			if (getFileQueueList.size() > 0){
				synchronized (getSynchronizeObject) {
					// HashMap order is unspecified, so reads are not served in request order.
					Iterator<String> keyed = getFileQueueList.keySet().iterator();
					if (keyed.hasNext()){
						String key = keyed.next();
						item = getFileQueueList.get(key);
						getFileQueueList.remove(key);
					}
				}
			}
		} catch(Exception ex){
			synchronized (getSynchronizeObject) {
				if (getFileQueueList == null){
					getFileQueueList = new HashMap<String,FileQueueItem>();
				} else {
					PCAUtils.log(ex);
				}
			}
		}
		
		return item;
	}
	
	private FileQueueItem getFilePutQueueItem(){
		FileQueueItem item = null;
		try{
			if (putFileQueueList.size() > 0){
				synchronized (putSynchronizeObject) {
					item = putFileQueueList.get(0);
					putFileQueueList.remove(0);
				}
			}
		} catch(Exception ex){
			synchronized (putSynchronizeObject) {
				if (putFileQueueList == null){
					putFileQueueList = new ArrayList<FileQueueItem>();
				} else {
					PCAUtils.log(ex);
				}
			}
		}
		
		return item;
	}
	
	@Override
	public void run() {
		while(active){
			
			FileQueueItem item = null;
			
			// Writes go first, so bytes queued before a cycle are on disk before that cycle's
			// reads.
			while(active == true && (item = getFilePutQueueItem()) != null){
				FileCache.put(item.getUrl(), item.getData());
			}
			
			while(runnableQueue.size() > 0 && active){
				Runnable runnable;
				synchronized (runnableQueue) {
					runnable = runnableQueue.remove(0);
				}
				new Thread(runnable).start();
			}
			
			while (active && (item = getFileGetQueueItem()) != null){
				// Проверка, может, уже получили эту картинку раньше)
				if (MemoryCache.get(item.getUrl()) != null){
					continue;
				}
				
				FileIsReadyListener listener = item.getListener();
				if (listener != null){
					InputStream is = FileCache.getInputStream(item.getUrl());
					try{
						// A missing file goes to onInputStreamError, which in Cache2 starts a
						// download.
						if (is == null){
							listener.onInputStreamError(item.getUrl());
							continue;
						}
						listener.onInputStreamGot(item.getUrl(), is);
					}catch(Throwable thr){
						PCAUtils.log(thr);
					}finally{
						// The stream is closed as soon as the listener returns, so the listener
						// must read it before returning.
						PCAUtils.closeQuietly(is);
					}
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
