/*
 * Checked exception type that only offers the four usual Exception constructors, each passing its
 * message, its cause or both straight to the superclass.
 */
package com.fenritor.pca.utils.deviceinfo.ram.exception;

public class NoSdCardAvailableException extends Exception {

	public NoSdCardAvailableException() {
		super();
	}

	public NoSdCardAvailableException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoSdCardAvailableException(String detailMessage) {
		super(detailMessage);
	}

	public NoSdCardAvailableException(Throwable throwable) {
		super(throwable);
	}

}
