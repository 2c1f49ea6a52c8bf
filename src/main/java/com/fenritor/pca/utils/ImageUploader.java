/*
 * Sends the given bytes as a multipart upload named test1.jpg on a new thread, so uploadImage
 * returns before the request finishes.
 */
package com.fenritor.pca.utils;

import com.fenritor.pca.http.HttpMultipartRequest;

public class ImageUploader {
	
	public static void uploadImage(byte[] data) {
		try {
			HttpMultipartRequest runnable = new HttpMultipartRequest("test1.jpg", data);
			Thread thread = new Thread(runnable);
			thread.start();
			
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		
	}
	
}
