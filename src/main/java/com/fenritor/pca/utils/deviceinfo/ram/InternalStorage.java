/*
 * Multiplies the data partition's block count by its block size, e.g. 1000 blocks of 4096 bytes
 * give 4096000; available counts only the blocks free to apps.
 */
package com.fenritor.pca.utils.deviceinfo.ram;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the internal data partition in bytes.
 */
public class InternalStorage {

	public static long getTotalSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
