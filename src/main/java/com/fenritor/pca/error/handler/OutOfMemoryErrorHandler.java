package com.fenritor.pca.error.handler;

import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.utils.PCAUtils;

/**
 * All OutOfMemoryError caught by calling application layers
 * should be passed to function handle() of this class.
 */
public class OutOfMemoryErrorHandler {
	/**
	 * Handles occurrence of OutOfMemoryException
	 *
	 * @param error the error or null
	 */
	public static void handle(OutOfMemoryError error) {
		PCAUtils.log(error);
		Cache2.clear(); // free cached data
	}
}
