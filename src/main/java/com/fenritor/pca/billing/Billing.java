package com.fenritor.pca.billing;

/**
 * Common entry point for a payment flow, which starts when execute is called.
 */
public interface Billing {
	/**
	 * Executes the billing procedure
	 */
	public void execute();
}
