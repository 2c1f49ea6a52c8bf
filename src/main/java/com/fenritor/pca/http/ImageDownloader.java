/*
 * Queues image download requests and keeps at most five download threads running at once.
 * getPicture puts a request at the front of pictureQueue, so the newest request is served first,
 * and calls loadImageIfNeed, which takes the head and starts an ImageDownloaderThread unless
 * Cache2 already holds the image. A finishing thread reports back through pictureThreadFinished,
 * which frees a slot and tries the next queued request. objPictureQueue guards the queue, the
 * active thread count, the in-flight URL list and the in-memory bitmap table. getImageParams turns
 * an id, an image type and a requested size into the sizes and the relative path used for the
 * download.
 */
package com.fenritor.pca.http;

import android.graphics.Bitmap;

import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.utils.ResourceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ImageDownloader {
   /**
    * Once the bitmap table holds more than this many entries, the next write empties it before
    * adding.
    */
   private static final int MAX_IMAGES_STORAGE = 20;
   /**
    * Upper bound on threads started and not yet reported finished, as counted in activeThreads.
    */
   private static final int MAX_THREAD = 5;
   /**
    * Lock shared by the queue, the bitmap table, the thread count and the in-flight URL list.
    */
   private final Object objPictureQueue;
   /**
    * Each element is {id, Integer type, Integer width, Integer height}; index 0 is taken next, and
    * new requests are inserted at index 0.
    */
   private Vector<Object[]> pictureQueue;
   /**
    * Keys are {id, Integer type} arrays built in writeImageToMemory.
    */
   public Hashtable<Object[], Bitmap> pictures;
   private Integer activeThreads;
   private List<String> picturesLoadingNow;

   public ImageDownloader() {
      objPictureQueue = new Object();
      // Очередь загрузки изображений
      pictureQueue = new Vector<Object[]>();
      // Хранилище полученных изображений
      pictures = new Hashtable<Object[], Bitmap>();
      activeThreads = 0;
      picturesLoadingNow = new ArrayList<String>();
   }

   public void clearPictureCache() {
      // Only the in-memory table is emptied; images already stored in Cache2 stay there.
      synchronized (objPictureQueue) {
         pictures.clear();
      }
   }

//### РАБОТА С ИЗОБРАЖЕНИЯМИ

   /**
    * @param idPicture
    * @param type
    * @return width, height, imageUrl
    */
   public static Object[] getImageParams(String idPicture, int type) {
      // The 150 x 150 default only matters for IMAGE_MMS_BIG, the one type that uses the caller's
      // size.
      return getImageParams(idPicture, type, 150, 150);
   }
   /**
    * @param idPicture
    * @param type
    * @return width, height, imageUrl
    */
   public static Object[] getImageParams(String idPicture, int type, int wwidth, int wheight) {
      // Each side is clamped on its own, so a request of 800 x 480 becomes 640 x 480.
      if (wwidth > 640) {
         wwidth = 640;
      }
      if (wheight > 640) {
         wheight = 640;
      }
      int width = 0;
      int height = 0;
      String imageUrl = "";
      int quality = 0;
      // A type outside the five constants matches no case and yields 0, 0 and an empty path.
      switch (type) {
         case ImageDownloaderThread.IMAGE_UPIC_SMALL:
            // одно число размера
            width = height = ResourceManager.dimenListImage();
            quality = ResourceManager.getIntegerFromRes(R.integer.sizeUpicCell);
            imageUrl = idPicture + "/" + "1" + "_" + width + "_" + quality + ".jpg";
            break;
         case ImageDownloaderThread.IMAGE_UPIC_BIG:
            // одно число размера
            width = height = ResourceManager.dimenUpicInnerSize();
            quality = ResourceManager.getIntegerFromRes(R.integer.sizeUpicProf);
            imageUrl = idPicture + "/" + "1" + "_" + width + "_" + quality + ".jpg";
            break;
         case ImageDownloaderThread.IMAGE_MMS_SMALL:
            // две цифры размера
            width = height = ResourceManager.dimenThumbnailInnerSize();
            quality = ResourceManager.getIntegerFromRes(R.integer.sizeMmsSmall);
            imageUrl = idPicture + "/" + "1" + "_" + width + "_" + height + "_" + quality + ".jpg";
            break;
         case ImageDownloaderThread.IMAGE_MMS_BIG:
            // две цифры размера
            width = wwidth;
            height = wheight;
            quality = ResourceManager.getIntegerFromRes(R.integer.sizeMmsScreen);
            imageUrl = idPicture + "/" + "1" + "_" + width + "_" + height + "_" + quality + ".jpg";
            break;
         case ImageDownloaderThread.IMAGE_FULL_URL:
            // формат нерелевантен
            imageUrl = idPicture;// == url
            break;
      }
      Object[] temp = {new Integer(width), new Integer(height), imageUrl};
      return temp;
   }

   /**
    * @param imageUrl
    * @return width, height, imageUrl
    */
   public static Object[] getImageParams(String imageUrl) {
      // Same shape as the other overloads, but with no size information.
      Object[] temp = {new Integer(0), new Integer(0), imageUrl};
      return temp;
   }


   public void pictureThreadFinished(String url) {
      synchronized (objPictureQueue) {
         // Called by a finishing thread with its own URL; removing a URL that isn't in the list
         // leaves the list unchanged.
         picturesLoadingNow.remove(url);
         activeThreads--;
      }
      // Runs outside the lock because loadImageIfNeed takes the lock itself; each finished
      // download starts at most one queued request.
      loadImageIfNeed();
   }

   public void writeImageToMemory(String imageId, int type, Bitmap photo) {
      if (photo != null) {
         Object[] obj = {imageId, new Integer(type)};
         synchronized (objPictureQueue) {
            // Хранится не больше одной большой MMS-картинки: убираем прежнюю
            if (type == 3) {
               for (Enumeration<Object[]> e = pictures.keys(); e.hasMoreElements();) {
                  Object[] key = e.nextElement();
                  int ttype = (Integer) key[1];
                  if (ttype == 3) {
                     pictures.remove(key);
                     break;
                  }
               }
            }
            // With 21 entries the table is emptied, so after the put it holds one.
            if (pictures.size() > MAX_IMAGES_STORAGE) {
               pictures.clear();
            }
            pictures.put(obj, photo);
         }
      }
   }

   public static void writeImageToFilesystem(String imageId, int type, Bitmap photo, String url) {
   }

   public static int getNearestImageType(int type) {
      switch (type) {
         // Each sized type maps to the other size of the same kind; IMAGE_FULL_URL and unknown
         // types fall through to 0, which is the value of IMAGE_UPIC_SMALL.
         case ImageDownloaderThread.IMAGE_MMS_SMALL:
            return ImageDownloaderThread.IMAGE_MMS_BIG;
         case ImageDownloaderThread.IMAGE_MMS_BIG:
            return ImageDownloaderThread.IMAGE_MMS_SMALL;
         case ImageDownloaderThread.IMAGE_UPIC_SMALL:
            return ImageDownloaderThread.IMAGE_UPIC_BIG;
         case ImageDownloaderThread.IMAGE_UPIC_BIG:
            return ImageDownloaderThread.IMAGE_UPIC_SMALL;
      }
      return 0;
   }

   public Bitmap getPicture(String idPicture, int type) {
      return getPicture(idPicture, type, 150, 150);
   }

   public Bitmap getPicture(String idPicture, int type, int wwidth, int wheight) {
      // The bitmap is not returned here: a started thread writes it to Cache2, and this call
      // always gives null.
      addToPictureQueue(idPicture, type, wwidth, wheight);
      loadImageIfNeed();
      return null;
   }

   public void addToPictureQueue(String idPicture, int type, int wwidth, int wheight) {
      // Empty ids, images already in Cache2 and URLs already being downloaded are ignored.
      if (idPicture == null || idPicture.equals("")) {
         return;
      }
      boolean bimg = Cache2.hasImage(idPicture, type, wwidth, wheight);
      if (bimg) {
         return;
      }
      String imageUrl = (String) getImageParams(idPicture, type, wwidth, wheight)[2];
      if (picturesLoadingNow.contains(imageUrl)) {
         return;
      }
      Object[] request = {idPicture, new Integer(type), new Integer(wwidth), new Integer(wheight)};
      for (Object[] obj : pictureQueue.toArray(new Object[0][])) {
         if (obj[0] != null && obj[0].equals(request[0])) {
            if (obj[1] != null && obj[1].equals(request[1])) {
               if (obj[2] != null && obj[1].equals(request[2])) {
                  if (obj[3] != null && obj[1].equals(request[3])) {
                     // Если такой запрос уже в очереди, ничего не делаем
                     return;
                  }
               }
            }
         }
      }
      // An identical queued request is removed before the new one goes to the front, so asking
      // again moves a request ahead instead of adding a duplicate.
      synchronized (objPictureQueue) {
         int length = pictureQueue.size();
         for (int ix = 0; ix < length; ix++) {
            Object[] temp = pictureQueue.elementAt(ix);
            if (idPicture.equals((String) temp[0])
                    && type == ((Integer) temp[1]).intValue()
                    && wwidth == ((Integer) temp[2]).intValue()
                    && wheight == ((Integer) temp[3]).intValue()) {
               pictureQueue.removeElementAt(ix);
               break;
            }
         }
         pictureQueue.insertElementAt(request, 0);
      }
   }

   /**
    * Removes and returns the head under the lock, or returns null when the queue is empty.
    */
   private Object[] getFirstPictureQueueElement() {
      synchronized (objPictureQueue) {
         Object[] element;
         if (pictureQueue.size() > 0) {
            element = pictureQueue.elementAt(0);
            pictureQueue.removeElementAt(0);
         } else {
            element = null;
         }
         return element;
      }
   }

   /**
    * Starts at most one download per call. The element is already out of the queue, so it is
    * dropped when it is cached, and put back at the front when all five slots are busy.
    */
   public void loadImageIfNeed() {
      Object[] elem = getFirstPictureQueueElement();
      if (elem != null) {
         String id = null;
         int type = 0;
         int wwidth = 0;
         int wheight = 0;
         // A malformed element leaves id null and is dropped by the check below.
         try {
            id = (String) elem[0];
            type = (Integer) elem[1];
            wwidth = (Integer) elem[2];
            wheight = (Integer) elem[3];
         } catch (Exception e) {

         }
         if (id != null && !"".equals(id)) {
            if (!Cache2.hasImage(id, type, wwidth, wheight)) {
               synchronized (objPictureQueue) {
                  // The check and the increment happen in one lock hold, so concurrent callers
                  // can't push the count past MAX_THREAD.
                  if (activeThreads < MAX_THREAD) {
                     ImageDownloaderThread pictureThread = new ImageDownloaderThread(id, type, wwidth, wheight);
                     picturesLoadingNow.add(pictureThread.getUrl());
                     activeThreads++;
                     pictureThread.start();
                  } else {
                     pictureQueue.insertElementAt(elem, 0);
                  }
               }
            }
         }
      }
   }
}
