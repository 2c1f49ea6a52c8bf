/*
 * Does the same block arithmetic as for internal storage, but on the external storage directory
 * and only while it is mounted.
 */
package com.fenritor.pca.utils.deviceinfo.ram;

import android.os.Environment;
import android.os.StatFs;

import com.fenritor.pca.utils.deviceinfo.ram.exception.NoSdCardAvailableException;

/**
 * Size of the external storage (SD card) in bytes.
 */
public class SdCard {

	public static long getTotalSize() throws NoSdCardAvailableException {
		StatFs stat = getStatFs();
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableSize() throws NoSdCardAvailableException {
		StatFs stat = getStatFs();
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	private static StatFs getStatFs() throws NoSdCardAvailableException {
		// Any state other than mounted, including mounted read-only, throws
		// NoSdCardAvailableException before StatFs is built, so callers get that exception instead
		// of a size.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new NoSdCardAvailableException("No SD card is mounted");
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath());
	}
}
