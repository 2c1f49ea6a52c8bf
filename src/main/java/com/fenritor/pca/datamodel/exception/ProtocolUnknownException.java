/*
 * Checked exception whose four constructors pass the message and cause straight to Exception.
 */
package com.fenritor.pca.datamodel.exception;

public class ProtocolUnknownException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 2811048768519592356L;

	public ProtocolUnknownException() {
		super();
	}

	public ProtocolUnknownException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ProtocolUnknownException(String detailMessage) {
		super(detailMessage);
	}

	public ProtocolUnknownException(Throwable throwable) {
		super(throwable);
	}

}
