/*
 * Holds a single compile-time flag, DEMO, fixed to true.
 */
package com.fenritor.pca;

public class DebugConfigs
{
	public final static boolean DEMO = true;
}
