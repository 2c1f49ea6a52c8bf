package com.fenritor.pca.cache2.file;

import java.io.InputStream;

public interface FileIsReadyListener {
	/**
	 * Called in separated thread but not in UI thread
	 * @param url - file name
	 * @param inputStream - data stream
	 */
	void onInputStreamGot(String url, InputStream inputStream);
	/**
	 * Called on the file-cache thread when the file cannot be opened.
	 */
	void onInputStreamError(String url);
}
