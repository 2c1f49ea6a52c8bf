/*
 * Supplies the app's images, dimensions and strings. It reads them from the application resources,
 * from an image pack unpacked under the app's files directory, and over HTTP as bitmaps or raw
 * bytes. Pack images are looked up by code under getPackPath(), and smiley lookups fall back to
 * bundled drawables. The smiley list is read once from the pack's config JSON into one shared
 * static list, with a built-in set when nothing loads. The pack's identity is written to info.json
 * by createPackInfo and checked by packExists.
 */
package com.fenritor.pca.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.util.ZipDecompressor;
import com.fenritor.pca.error.handler.OutOfMemoryErrorHandler;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.services.InitService;
import com.fenritor.pca.view.specialadapters.SmilesListAdapter.Smile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

    // =========================================================================
    // Constants
    // =========================================================================

    public static final String PACK_PATH = "/ipack";
    /**
     * Each path starts with a slash because it is appended directly to getPackPath(), so
     * getPackPath() + SMILEY_PATH gives <files dir>/ipack/smileys.
     */
    public static final String SMILEY_PATH = "/smileys";
    public static final String FLAG_PATH = "/flags";
    public static final String PACK_INFO = "/info.json";
    public static final String CONFIG_PATH = "/config/pack.json";

    // =========================================================================
    // Static properties
    // =========================================================================

    public static Bitmap FEMALE_LARGE = getBitmapFromRes(R.drawable.profile_female);
    /**
     * These avatar bitmaps are decoded during class initialization, so InitService must already
     * provide its resources before any member of this class is first touched.
     */
    public static Bitmap MALE_LARGE = getBitmapFromRes(R.drawable.profile_male);
    public static Bitmap UNKNOWN_LARGE = getBitmapFromRes(R.drawable.profile_nogender);

    public static Bitmap FEMALE_SMALL = getBitmapFromRes(R.drawable.chatmessage_female);
    public static Bitmap MALE_SMALL = getBitmapFromRes(R.drawable.chatmessage_male);
    public static Bitmap UNKNOWN_SMALL = getBitmapFromRes(R.drawable.chatmessage_nogender);

    /**
     * Filled lazily by getSmilesArray and handed out as this very list, so every caller shares the
     * same entries and any change one caller makes is seen by the others.
     */
    private static ArrayList<Smile> smiles = new ArrayList<Smile>();

    // =========================================================================
    // Public methods
    // =========================================================================

    public static String getPackPath()
    {
        // Pack root is the app's private files directory plus "/ipack"; every pack, flag, smiley
        // and config path below is built from this.
        return InitService.getInstance().getFilesDir().getAbsolutePath() + PACK_PATH;
    }

    /**
     * Looks for <pack>/smileys/<code>.png first; if that yields null, it uses the bundled drawable
     * named "s" plus the code with dashes turned into underscores, so "58-41" becomes
     * drawable/s58_41. Only a thrown error triggers the second round, which looks in
     * <pack>/<code>.png with the same fallback; null is returned if that round throws too.
     */
    public static Drawable getSmileDrawableFromPack(String code)
    {
        String path = getPackPath() + SMILEY_PATH + "/" + code + ".png";
        Drawable drawable = null;

        try
        {
            drawable = Drawable.createFromPath(path);

            if (drawable == null)
            {
                // getIdentifier returns 0 when no such drawable exists, and getDrawable(0) then
                // throws, which is what routes control into the catch block below.
                int resource = MainActivity.getInstance().getResources().getIdentifier("drawable/s" + code.replaceAll("-", "_"), null, MainActivity.getInstance().getPackageName());
                drawable = MainActivity.getInstance().getResources().getDrawable(resource);
            }
        }
        catch (Throwable e1)
        {
            PCAUtils.log("ImagePack", e1.getMessage());

            // The second attempt drops the smileys subfolder and looks for the image directly in
            // the pack root.
            path = getPackPath() + "/" + code + ".png";

            try
            {
                drawable = Drawable.createFromPath(path);

                if (drawable == null)
                {
                    int resource = MainActivity.getInstance().getResources().getIdentifier("drawable/s" + code.replaceAll("-", "_"), null, MainActivity.getInstance().getPackageName());
                    drawable = MainActivity.getInstance().getResources().getDrawable(resource);
                }
            }
            catch (Throwable e2)
            {
                PCAUtils.log("ImagePack", e2.getMessage());
            }
        }

        return drawable;
    }

    /**
     * Unlike smileys, flags have no bundled fallback, so a missing or unreadable file simply
     * yields null.
     */
    public static Drawable getFlagDrawableFromPack(String code)
    {
        String path = getPackPath() + FLAG_PATH + "/" + code + ".png";
        Drawable drawable = null;

        try
        {
            drawable = Drawable.createFromPath(path);
        }
        catch(Throwable e)
        {
            PCAUtils.log("ImagePack", e.getMessage());
        }

        return drawable;
    }

    // scale: 3 keeps the aspect ratio within the given size, 0 list image, 1 user picture, 2 thumbnail
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, int scale)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        
        // Fits the bitmap inside newWidth by newHeight while keeping its aspect ratio, shrinking
        // only one side. For a 400x200 bitmap and a 100x100 box, 400*100 > 200*100, so newHeight =
        // 200*100/400 = 50 and the result is 100x50; integer division truncates.
        if(scale == 3){
        	if (width*newHeight>height*newWidth){
        		newHeight=(height*newWidth)/width;
        	}
        	else{
        		newWidth=(width*newHeight)/height;        		
        	}
        }
        else{
	        // Scales 0, 1 and 2 ignore the passed size and use a square from dimension resources;
	        // any other value keeps newWidth and newHeight as given.
	        if(scale == 0)
	        {
	        	newWidth = newHeight = dimenListImage();
	        } else if(scale == 1) {
	        	newWidth = newHeight = dimenUpicInnerSize();
	        }else if(scale == 2) { 
	        	newWidth = newHeight = dimenThumbnailInnerSize();
	        }
        }         

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * The list image uses oldUpicCell, while user pictures and thumbnails below both use
     * oldGalleryCell, so those two sizes always match.
     */
    public static int dimenListImage()
	{
		return getDimensionPixelSize(R.dimen.oldUpicCell);
	}
	public static int dimenUpicInnerSize()
	{
		return getDimensionPixelSize(R.dimen.oldGalleryCell);
	}

	/**
	 * The outer size is the same as the inner size, so any padding around user pictures adds
	 * nothing to this value.
	 */
	public static int dimenUpicOuterSize()
	{
		return dimenUpicInnerSize();
	}

	public static int dimenThumbnailInnerSize()
	{
		return getDimensionPixelSize(R.dimen.oldGalleryCell);
	}
	/**
	 * Converts the dimension resource to whole pixels for the current display density.
	 */
	public static int getDimensionPixelSize(int resId)
	{
		return InitService.getInstance().getResources().getDimensionPixelSize(resId);
	}
    public static int getIntegerFromRes(int resId)
    {
        return InitService.getInstance().getResources().getInteger(resId);
    }

    /**
     * Goes through SafeBitmapFactory, so an OutOfMemoryError triggers the handler and one more
     * decode attempt.
     */
    public static Bitmap getBitmapFromRes(int resId)
    {
        Bitmap img = SafeBitmapFactory.decodeResource(InitService.getInstance().getResources(), resId);
        return img;
    }

    /**
     * A malformed URL is logged and leaves myImageURL null; openConnection then throws, the outer
     * catch logs it, and null is returned. Decode failures also give null.
     */
    public static Bitmap getBitmapFromUrl(String imageUrl)
    {
        URL myImageURL = null;
        Bitmap myBitmap = null;
        
        try {    
            myImageURL = new URL(imageUrl);
        } catch (MalformedURLException error) {
            PCAUtils.log(error);
        }
   
        try{
            HttpURLConnection connection = (HttpURLConnection)myImageURL.openConnection(); 
            connection.setDoInput(true); 

            // Copies the shared request headers onto this connection but skips Accept-Encoding,
            // leaving content encoding to the connection itself so the decoder receives plain
            // image bytes.
            Hashtable<String, String> headers =  ConnectionClass.getRequestHeaders();
    	    Enumeration<String> keys = headers.keys();

            while(keys.hasMoreElements()) {
    	        String headerName = keys.nextElement();
    	        if ("Accept-Encoding".equals(headerName)) continue;
    	        connection.addRequestProperty(headerName, headers.get(headerName));
            }

            InputStream input = null;
            try {
                connection.connect();
                input = connection.getInputStream();
                myBitmap = SafeBitmapFactory.decodeStream(input);
            } finally {
                PCAUtils.closeQuietly(input);
                connection.disconnect();
            }
        } catch(Exception e) {
        	PCAUtils.log(e);
        }
        
        return myBitmap;
    }
    
    /**
     * Follows the same connection steps as getBitmapFromUrl but returns the raw body; null comes
     * back on any exception, including a malformed URL, and also when inputStreamToByteArray
     * returns null.
     */
    public static byte[] getByteArrayFromUrl(String imageUrl)
    {
        URL myImageURL = null;
        
        try {    
            myImageURL = new URL(imageUrl);
        } catch (MalformedURLException error) {
            PCAUtils.log(error);
        }
   
        try{
            HttpURLConnection connection = (HttpURLConnection)myImageURL.openConnection(); 
            connection.setDoInput(true); 

            Hashtable<String, String> headers =  ConnectionClass.getRequestHeaders();
    	    Enumeration<String> keys = headers.keys();

            while(keys.hasMoreElements()) {
    	        String headerName = keys.nextElement();
    	        if ("Accept-Encoding".equals(headerName)) continue;
    	        connection.addRequestProperty(headerName, headers.get(headerName));
            }

            InputStream input = null;
            try {
                connection.connect();
                input = connection.getInputStream();
                // The return happens inside try, so the finally block closes the stream and
                // disconnects only after the whole body has been read.
                return inputStreamToByteArray(input);
            } finally {
                PCAUtils.closeQuietly(input);
                connection.disconnect();
            }
        } catch(Exception e) {
        	PCAUtils.log(e);
        	return null;
        }
    }
    
    /**
     * Copies the stream in 16 KB chunks until read returns -1. On an IOException or any other
     * Throwable it returns null rather than the bytes read so far; an OutOfMemoryError is first
     * passed to the handler.
     */
    private static byte[] inputStreamToByteArray(InputStream is) {
    	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    	int nRead;
    	byte[] data = new byte[16384];

    	try {
    		while ((nRead = is.read(data, 0, data.length)) != -1) {
    			buffer.write(data, 0, nRead);
    		}
    		buffer.flush();

    		return buffer.toByteArray();
    	}  catch (IOException e) {
    		PCAUtils.log(e);            
    	}
    	catch (OutOfMemoryError ome) {
        	OutOfMemoryErrorHandler.handle(ome);
        }
    	catch (Throwable th) {
    		PCAUtils.log(th);
    	}

    	return null;
    }
    
    /**
     * Decodes an app-private file named by key; a missing file gives null without logging.
     */
    public static Bitmap getBitmapFromInternalStorage(String key)
    {
        Bitmap myBitmap = null;
        InputStream in = null;
        try {
            in = InitService.getInstance().openFileInput(key);
            myBitmap = SafeBitmapFactory.decodeStream(in);
        }
        catch(FileNotFoundException e) {}
        finally {
            PCAUtils.closeQuietly(in);
        }
        return myBitmap;
    }

    /**
     * byteArray must not be null, since its length is read to decode the whole array.
     */
    public static Bitmap getBitmapFromByteArray(byte[] byteArray)
    {
        return SafeBitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        
    }

    /**
     * formatArgs are substituted into the resource string's format placeholders.
     */
    public static String getString(int resId, Object... formatArgs)
    {
        return InitService.getInstance().getResources().getString(resId, formatArgs);
    }

    /**
     * Downloads and unpacks an image pack in the background; params[0] is the pack name. It also
     * acts as the unzipper's progress listener, so each file and status change is forwarded to
     * MainActivity as one combined message.
     */
    @SuppressWarnings("unused")
	private static class PackDownloader extends AsyncTask<String, Integer, Boolean> implements ZipDecompressor.ProgressListener
    {
        private String status = "";
        private String file = "";

        @Override
        protected void onPreExecute()
        {
            PCAUtils.log("ImagePack", "PackDownloader PreExecute");

            super.onPreExecute();
            MainActivity.getInstance().startImagePackLoading();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            PCAUtils.log("ImagePack", "PackDownloader PostExecute");
            MainActivity.getInstance().finishImagePackLoading();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            PCAUtils.log("ImagePack", "PackDownloader Cancelled");
            MainActivity.getInstance().finishImagePackLoading();
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            String packUrl = params[0];
            // The pack name is appended to the images host and MULTICALL_URL to form the download
            // address, while the unmodified name is kept in params[0] for createPackInfo.
            packUrl = "http://" + ConnectionClass.host("images.service.example") + ConnectionClass.MULTICALL_URL + packUrl;
            String path = getPackPath();

            PCAUtils.log("ImagePack", "Unzipping " + packUrl + " to " + path);

            ZipDecompressor decompressor = new ZipDecompressor(packUrl, path);

            decompressor.setProgressListener(this);
            try
            {
                decompressor.unzip();
                // Runs only after unzip returns without throwing, so info.json names a pack only
                // once its files are extracted.
                createPackInfo(params[0]);
            }
            catch (IOException e)
            {
                PCAUtils.log("ImagePack", e);
            }
            catch (JSONException e)
            {
                PCAUtils.log("ImagePack", e);
            }
            // The result is null on every path; success shows only through info.json being
            // written.
            return null;
        }

        @Override
        public void currentFile(String file)
        {
            // Keeps the latest file name so that later status updates still show which file is in
            // progress.
            this.file = file;
            PCAUtils.log("ImagePack", "Unzipping " + file);
            notifyUser();
        }

        @Override
        public void currentStatus(String status)
        {
            this.status = status;
            notifyUser();
        }

        private void notifyUser()
        {
            MainActivity.getInstance().notifyImagePackLoadingProgress(this.status + " " + this.file);
        }
    }

    public static void loadImagePack(String packName)
    {
    }

    /**
     * Reads info.json in full, parses it and compares its "fileName" to packName. A missing file,
     * bad JSON, a missing key or a null packName all end in the catch block and return false.
     */
    public static boolean packExists(String packName)
    {
        String infoPath = getPackPath() + PACK_INFO;

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(infoPath);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[10240];

            while ((nRead = fis.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, nRead);
            }

            // The bytes are decoded with the platform default charset.
            JSONObject info = new JSONObject(new String(buffer.toByteArray()));
            return packName.equals(info.getString("fileName"));
        }
        catch (Throwable e)
        {
            PCAUtils.log("ImagePack", e);
            return false;
        }
        finally
        {
            PCAUtils.closeQuietly(fis);
        }
    }

    /**
     * Writes {"fileName": packName} to info.json, replacing any earlier content. The pack
     * directory must already exist, or the FileNotFoundException, an IOException, reaches the
     * caller.
     */
    public static void createPackInfo(String packName) throws JSONException, IOException
    {
        JSONObject info = new JSONObject();
        info.put("fileName", packName);

        String infoPath = getPackPath() + PACK_INFO;
        FileOutputStream fos = new FileOutputStream(infoPath);
        String data = info.toString();

        PCAUtils.log("ImagePack", "Saving " + infoPath);
        PCAUtils.log("ImagePack", data);
        
        fos.write(data.getBytes());
        fos.close();
    }

    /**
     * Loads the list only while it is empty. If the config yields nothing, the built-in defaults
     * are added, and later calls return the cached list without reading the file again. If parsing
     * fails after some entries were added, those entries stay and no defaults are added.
     */
    public static ArrayList<Smile> getSmilesArray()
    {
        if (smiles.size() == 0)
        {
            loadSmileArray();
        }

        if (smiles.size() == 0)
        {
            makeDefaultSmilesArray();
        }

        return smiles;
    }

    private static void loadSmileArray()
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getPackPath() + CONFIG_PATH);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[10240];
            String temp;
            String value;

            while ((nRead = fis.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, nRead);
            }

            JSONObject info = new JSONObject(new String(buffer.toByteArray()));
            PCAUtils.log("ImagePack", info);

            // Expects the config shape {"data":{"smileys":{code: text, ...}}}; a missing level
            // throws, is logged, and leaves the list as filled so far.
            JSONObject dataObj = info.getJSONObject("data").getJSONObject("smileys");

            @SuppressWarnings("rawtypes")
			Iterator iter = dataObj.keys();
            while (iter.hasNext())
            {
                temp = (String) iter.next();
                value = dataObj.getString(temp);
                PCAUtils.log("ImagePack", "Smile: " + temp + " => " + value);
                // Each key becomes the Smile's code and its value the text; the code is what
                // getSmileDrawableFromPack uses to find the image.
                smiles.add(new Smile(temp, value));
            }
        }
        catch (Throwable e)
        {
            PCAUtils.log("ImagePack", e);
        }
        finally
        {
            PCAUtils.closeQuietly(fis);
        }
    }

    /**
     * Built-in entries use the same dash-joined code form as pack entries, so "58-41" looks for
     * smileys/58-41.png in the pack and then the bundled drawable s58_41.
     */
    private static void makeDefaultSmilesArray()
    {
        smiles.add(new Smile("58-47", ":/"));
        smiles.add(new Smile("40-65-41", "(A)"));
        smiles.add(new Smile("40-66-41", "(B)"));
        smiles.add(new Smile("40-68-41", "(D)"));
        smiles.add(new Smile("40-70-41", "(F)"));
        smiles.add(new Smile("40-76-41", "(L)"));
        smiles.add(new Smile("40-78-41", "(N)"));
        smiles.add(new Smile("40-79-41", "(O)"));
        smiles.add(new Smile("40-81-41", "(Q)"));
        smiles.add(new Smile("40-83-41", "(S)"));
        smiles.add(new Smile("56-45-124", "8-|"));
        smiles.add(new Smile("56-124", "8|"));
        smiles.add(new Smile("58-40", ":("));
        smiles.add(new Smile("58-41", ":)"));
        smiles.add(new Smile("58-63", ":?"));
        smiles.add(new Smile("58-68", ":D"));
        smiles.add(new Smile("58-79", ":O"));
        smiles.add(new Smile("58-80", ":P"));
        smiles.add(new Smile("58-90", ":Z"));
        smiles.add(new Smile("58-124", ":|"));
        smiles.add(new Smile("61-68", "=D"));
    }
}
