package com.fenritor.pca.utils.deviceinfo.ram;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads /proc/meminfo into a map keyed by field name ("MemTotal", "MemFree", ...).
 */
public class MeminfoParser {

	/**
	 * Each line looks like "MemTotal:   3891012 kB"; a line without a unit gets an empty one.
	 */
	public static HashMap<String, MeminfoProperty> parseProcMeminfo() throws IOException {
		HashMap<String, MeminfoProperty> result = new HashMap<String, MeminfoProperty>();
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				String[] parts = line.substring(colon + 1).trim().split("\\s+");
				result.put(line.substring(0, colon).trim(),
						new MeminfoProperty(Long.parseLong(parts[0]), parts.length > 1 ? parts[1] : ""));
			}
		} finally {
			reader.close();
		}
		return result;
	}
}
