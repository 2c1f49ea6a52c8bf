package com.fenritor.pca.cache2.file;

/**
 * A file cache queue entry: a pending write (name and data) or a pending read (url and the
 * listener to call back). The file name of a write is kept as its url.
 */
class FileQueueItem {
	private String url;
	private byte[] data;
	private FileIsReadyListener listener;

	FileQueueItem(String fileName, byte[] data) {
		this.url = fileName;
		this.data = data;
	}

	FileQueueItem(String url, FileIsReadyListener listener) {
		this.url = url;
		this.listener = listener;
	}

	String getUrl() {
		return url;
	}

	byte[] getData() {
		return data;
	}

	FileIsReadyListener getListener() {
		return listener;
	}
}
