/*
 * Downloads one image on its own thread and stores the bytes in Cache2. run gets the sizes and
 * relative path from ImageDownloader.getImageParams, fetches the bytes over HTTP and hands them to
 * Cache2 under a filename from ImageUrlHelper. discardLastPicture marks the thread so that its
 * result is kept only in some cases. When the thread is done, it reports to the image downloader
 * so that the next queued request can start.
 */
package com.fenritor.pca.http;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.cache2.ImageUrlHelper;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;

public class ImageDownloaderThread extends Thread {
   /**
    * These values select the case in ImageDownloader.getImageParams and getNearestImageType; 3 is
    * also compared as a literal in ImageDownloader.writeImageToMemory.
    */
   public static final int IMAGE_UPIC_SMALL = 0;
   public static final int IMAGE_UPIC_BIG = 1;
   public static final int IMAGE_MMS_SMALL = 2;
   public static final int IMAGE_MMS_BIG = 3;
   public static final int IMAGE_FULL_URL = 4;
   private static final String prefix = "/i-kBo6mT/i/";
   private static byte[] imageBytes = null;
   private String imageId;
   private int imageType;
   private int width;
   private int height;
   /**
    * Written by discardLastPicture from another thread and read in run, hence volatile.
    */
   private volatile boolean diskardKartinka;
   /**
    * Relative image path; it stays empty until run computes it.
    */
   private String localUrl;

   public ImageDownloaderThread(String imageId, int imageType) {
      this.imageId = "";
      this.imageType = 2;
      this.width = 0;
      this.height = 0;
      diskardKartinka = false;
      localUrl = "";
      this.imageId = imageId;
      this.imageType = imageType;
      width = 0;
      height = 0;
   }

   public ImageDownloaderThread(String imageId, int imageType, int width, int height) {
      this.imageId = "";
      this.imageType = 2;
      this.width = 0;
      this.height = 0;
      diskardKartinka = false;
      localUrl = "";
      this.imageId = imageId;
      this.imageType = imageType;
      this.width = width;
      this.height = height;
   }

   public void discardLastPicture() {
      diskardKartinka = true;
   }

   public static void clearImageBytes() {
      imageBytes = null;
   }

   public static byte[] getImageBytes() {
      return imageBytes;
   }

   public static void setFileName(String path) {
   }

   public static void sendFile() {
   }

   public String getImageId() {
      return imageId;
   }

   public int getImageType() {
      return imageType;
   }

   /**
    * Returns "" when called before run has set localUrl.
    */
   public String getUrl() {
      return localUrl;
   }

   @Override
   public void run() {
      // Получаем путь до изображения
      try {
         Object obj[] = new Object[3];
         obj[0] = imageId;
         obj[1] = new Integer(imageType);
         obj[2] = null;
         // An id beginning with "http:" is fetched as given, with '!' replaced by '/'; any other
         // id becomes a path on the connection host.
         boolean fullUrl = obj[0].toString().startsWith("http:");
         Object temp[] = ImageDownloader.getImageParams(imageId, imageType, width, height);
         // These shadow the fields and hold the sizes from getImageParams, which can differ from
         // the requested ones: small avatar types ignore the request, and an 800 x 480 big MMS
         // becomes 640 x 480.
         int width = ((Integer) temp[0]).intValue();
         int height = ((Integer) temp[1]).intValue(); 
         localUrl = (String) temp[2];
         String url;
         if (fullUrl)
            url = imageId.replace('!', '/');
         else
            url = (new StringBuilder()).append("/i-kBo6mT/i/").append(localUrl).toString();
         PCAUtils.log((new StringBuilder("IMAGE REQUEST: ")).append(url).toString());
         String host = ConnectionClass.host("pc.chatservice.example");
         obj[2] = ResourceManager.getByteArrayFromUrl(
                 fullUrl ? 
                         imageId.replace('!', '/') 
                         :
                         "http://"+host+url);
         
         
         // On the normal path the bytes go to Cache2, and the call at the end of run frees the
         // slot.
         if (!diskardKartinka) {
            try {
               imageLoaded(imageId, imageType, width, height, (byte[]) obj[2]);
            } catch (Exception e) {
            	PCAUtils.log(e);
            }
         } else {
            try {
               // The discard path reports the finish itself and then returns, so it skips the call
               // at the end of run.
               ConnectionClass.getInstance().getImageDownloader().pictureThreadFinished(getUrl());
            } catch (Exception e) {
               PCAUtils.log(e);
            }
            diskardKartinka = false;
            // Ids containing "android/rooms" are cached even when discarded.
            if (imageId.contains("android/rooms")) {
               imageLoaded(imageId, imageType, width, height, (byte[]) obj[2]);
               return;
            }
            try {
               // Recomputes the sizes with the 150 x 150 defaults and keeps the bytes only if they
               // match; a 640 x 480 big MMS is dropped, while avatars, whose sizes ignore the
               // request, are kept.
               Object temp1[] = ImageDownloader.getImageParams(imageId, imageType);
               int twidth = ((Integer) temp1[0]).intValue();
               int theight = ((Integer) temp1[1]).intValue();
               if (width == twidth && height == theight) {
                  try {
                     imageLoaded(imageId, imageType, width, height, (byte[]) obj[2]);
                  } catch (Exception e) {
                     PCAUtils.log(e);
                  }
               }
            } catch (Exception e) {
               PCAUtils.log(e);
            }
            return;
         }
      } catch (Exception e) {
    	  PCAUtils.log(e);
      }
      // Reached after a normal store or after any exception caught above, which frees the slot so
      // the next queued request can start.
      ApplicationFacade.getInst().getConnectionThread().getImageDownloader().pictureThreadFinished(getUrl());
   }

   /**
    * The Cache2 entry is named by ImageUrlHelper from the id, the type and the computed sizes.
    */
   private void imageLoaded(String imageId, int imageType, int width, int height, byte[] data) {
      Cache2.imageLoaded(ImageUrlHelper.getFileName(imageId, imageType, width, height), data);
   }
}
