/*
 * Holds shared helpers: public static counters with matching key strings, logging methods that
 * other classes call for caught errors, null-tolerant closing, random ids and minimal HTML
 * escaping.
 */
package com.fenritor.pca.utils;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class PCAUtils {
	

	public static long ishodyashijTrafik = 0;
	public static long vhodyaschijTrafik = 0;
	public static long kartinochnyjTrafik = 0;
	public static long tekstZaprosyKolichestvo = 0;
	public static long kartinkiZaprosyKolichestvo = 0;
	public static long rospakovanyjTekstovyjTrafik = 0;
	public static long uptime = 0;
	public static long startTime = 0;
	
	public static String ISHODYASHIJ_TRAFIK = "ishodyashijTrafik";
	public static String VHODYASCHIJ_TRAFIK = "vhodyaschijTrafik";
	public static String ROSPAKOVANNYJ_TEKSTOVYJ_TRAFIK = "rospakovanyjTrafik";
	public static String KARTINOCHNYJ_TRAFIK = "kartinochnyjTrafik";
	public static String TEKST_ZAPROSY_KOLICHESTVO = "tekstZaprosyKolichestvo";
	public static String KARTINKI_ZAPROSY_KOLICHESTVO = "kartinkiZaprosyKolichestvo";
	public static String UPTIME = "uptime";
	
	// Logging is disabled; nothing is written
	public static void log(String name, Object objectSelector) {
		if (objectSelector instanceof Throwable) {
			Throwable error = (Throwable)objectSelector;
		}
	}

	// Logging is disabled; nothing is written
	public static void logError(String name, Object objectSelector) {
		if (objectSelector instanceof Throwable) {
			Throwable error = (Throwable)objectSelector;
		}
	}

	/**
	 * Closes a stream that may be null; a failure to close is logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			log(e);
		}
	}

	public static void log(Object objectSelector) {
		PCAUtils.log("PCA", objectSelector);
	}
	
	private static SecureRandom random = new SecureRandom();

	/**
	 * Draws 130 random bits and writes them in base 32, giving at most 26 characters (130 / 5);
	 * leading zero digits are dropped, so an id can be shorter.
	 */
	public static String getRandomId() {
		return new BigInteger(130, random).toString(32);
	}
	
	/**
	 * Replaces & first so that the ampersands in the entities added afterwards are not escaped
	 * again; for example "<a&b>" becomes "&lt;a&amp;b&gt;". A null s throws NullPointerException.
	 */
	public static String escapeHtml(String s) {
	    String out = s;
	    out = out.replace("&", "&amp;");
	    out = out.replace("\"", "&quot;");
	    out = out.replace("<", "&lt;");
	    out = out.replace(">", "&gt;");
	    return out;
	}
	
}
