package com.fenritor.pca.billing.inapp.util;

/**
 * Base64 decoding for the store's key and signatures, on top of android.util.Base64.
 */
public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("bad Base64 input", e);
		}
	}
}
