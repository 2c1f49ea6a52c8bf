/*
 * Maps image requests to flat cache file names by replacing '/' with '!', and parses such names
 * back into ImageInfo so that a missing file can be downloaded again.
 */
package com.fenritor.pca.cache2;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.chat.ImageInfo;
import com.fenritor.pca.http.ImageDownloader;
import com.fenritor.pca.utils.ResourceManager;

public class ImageUrlHelper {
	
	/**
	 * Генерирует имя для кэша
	 */
	public static String getFileName(String url, int size, int width, int height){
		String fileName = null;
		
		if (url == null || url.length() == 0){
			return fileName;
		}
		
		// External links are flattened as they are; internal ones first go through
		// ImageDownloader.getImageParams, whose third element is the path to flatten.
		if (url.startsWith("http://")){
			// Работаем с внешней ссылкой
			fileName = url.replace('/', '!');
		}else {
			// Работаем с внутренней ссылкой
			String path = (String)ImageDownloader.getImageParams(url, size, width, height)[2];
			fileName = path.replace('/', '!');
		}
		
		return fileName;
	}
	
	/**
	 * Генерируем экземпляр объекта на основе переданного пути
	 */
	public static ImageInfo getParamsByPath(String url){
		ImageInfo image = null;
		
		if (url == null || "".equals(url)){
			return image;
		}
		
		// External links get fixed defaults: type 4, 150 by 150, size 0.
		if (url.startsWith("http:")){
			image = new ImageInfo(	url, 
									4, 
									150, 
									150,
									0);
		} else {
			String mediaUrl;
			int type;
			int width;
			int height;
			int sizeFromName;
			// параметры из имени файла
			String params;
			
			// Вырезаем из имени файла путь к картинке
			mediaUrl = url.substring(0, url.lastIndexOf('!')).replace('!', '/');
			
			// Параметры были упакованы с помощью '!'
			params = url.substring(url.lastIndexOf('!') + 1, url.lastIndexOf('.'));
			
			// Получаем тип
			type = Integer.parseInt(params.substring(0, params.indexOf('_')));
			params = params.substring(params.indexOf('_') + 1);

			// Получаем ширину
			width = Integer.parseInt(params.substring(0, params.indexOf('_')));
			params = params.substring(params.indexOf('_') + 1);
					
			// Получаем высоту
			if (params.indexOf('_') != -1){
				height = Integer.parseInt(params.substring(0, params.indexOf('_')));
				params = params.substring(params.indexOf('_') + 1);
				sizeFromName = Integer.parseInt(params);
			} else {
				height = -1;
				sizeFromName = Integer.parseInt(params);
			}
			// A size equal to one of the four resource sizes overrides the parsed type with 0 to
			// 3; any other size keeps the type read from the name.
			if (sizeFromName == ResourceManager.getIntegerFromRes(R.integer.sizeUpicCell)){
				type = 0;
			}
			else if (sizeFromName == ResourceManager.getIntegerFromRes(R.integer.sizeUpicProf)){
				type = 1;
			}
			else if (sizeFromName == ResourceManager.getIntegerFromRes(R.integer.sizeMmsSmall)){
				type = 2;
			}
			else if (sizeFromName == ResourceManager.getIntegerFromRes(R.integer.sizeMmsScreen)){
				type = 3;
			}
			
			image = new ImageInfo(mediaUrl, type, width, height, sizeFromName);
		}								
		
		return image;
	}
}
