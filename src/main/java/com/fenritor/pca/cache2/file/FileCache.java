/*
 * Keeps cached image bytes as private files in the app's internal files directory, one file per
 * flattened name, reads them back as streams or byte arrays, and deletes files older than a week.
 * Failures are swallowed and show up as a null result or a skipped write.
 */
package com.fenritor.pca.cache2.file;

import android.content.Context;

import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.utils.PCAUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCache {
	
	public static final String TAG = "FileCache";
	
	/**
	 * 604,800,000 ms, which fits in an int, so the int product does not overflow before it is
	 * widened to long.
	 */
	private static final long FILE_LIFETIME = 1000 * 60 * 60 * 24 * 7;
	
	public static void clearOldData(){
		try{
			File dir = ActivityUtils.getActivity().getFilesDir();
			String dirPath = dir.getAbsolutePath();
			String[] files = dir.list();
			// A failure on one file is ignored and the loop moves on; a null directory listing
			// ends the whole pass in the outer catch.
			for (String fileName : files){
				try{
					String absFileName = dirPath + File.separator + fileName;
					File file = new File(absFileName);
					if (file.lastModified() + FILE_LIFETIME < System.currentTimeMillis()){
						file.delete();
					}
				} catch (Throwable e){}
			}
		}catch(Throwable e){}
	}
	
	/**
	 * Извлекаем поток по переданному имени из кэша
	 * 
	 * @param fileName
	 * @return
	 */
	public static InputStream getInputStream(String fileName){
		FileInputStream fis = null;
		try{
			// Returns null when the file is missing or cannot be opened; the caller owns the
			// stream and must close it.
			fis = ActivityUtils.getActivity().openFileInput(fileName);
		}catch(Exception ex){
		}
		return fis;
	}
	
	/**
	 * Извлекаем массив байт по переданному имени из кэша
	 * 
	 * @param fileName
	 * @return
	 */
	private static byte[] get(String fileName) {
		InputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte[] result = null;
		byte[] temp = new byte[4096];
		int bytesRead = -1;
		
		try{
			fis = getInputStream(fileName);
			if (fis != null){
				baos = new ByteArrayOutputStream();
				// Copies in 4096-byte chunks until the end of the stream.
				while((bytesRead = fis.read(temp)) != -1){
					baos.write(temp, 0, bytesRead);
				}
				result = baos.toByteArray();
			}
		}catch(Exception ex){
		} finally{
			if (fis != null){
				try{
					fis.close();
				}catch (Exception e){}
			}
		}
		return result;
	}
	
	/**
	 * Сохраняем данные в кэш
	 * @param fileName
	 * @param data
	 */
	public static void put(String fileName, byte[] data) {
		// Проверка целостности данных перед сохранением
		if (data == null || data.length < 16) {
			return;
		}
		
		FileOutputStream fos = null;
		try{
			// MODE_PRIVATE truncates any existing file of this name, so a new put replaces the
			// older bytes.
			fos = ActivityUtils.getActivity().openFileOutput(fileName,
				Context.MODE_PRIVATE);
			fos.write(data);
		}catch(Exception ex){
			PCAUtils.log(TAG, ex);
		} finally{
			if (fos != null){
				try{
					fos.close();
				}catch (Exception ex){}
			}
		}
	}
	
}
