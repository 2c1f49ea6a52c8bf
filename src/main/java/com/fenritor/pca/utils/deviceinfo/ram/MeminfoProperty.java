package com.fenritor.pca.utils.deviceinfo.ram;

/**
 * One line of /proc/meminfo: the amount and its unit (e.g. 12345 and "kB"; the unit is empty for
 * plain counts).
 */
public class MeminfoProperty {
	private long amountCount;
	private String amountMeasure;

	public MeminfoProperty(long amountCount, String amountMeasure) {
		this.amountCount = amountCount;
		this.amountMeasure = amountMeasure;
	}

	public long getAmountCount() {
		return amountCount;
	}

	public String getAmountMeasure() {
		return amountMeasure;
	}
}
