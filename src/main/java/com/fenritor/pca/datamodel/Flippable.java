/*
 * Contract through which one flippable object decides whether a flip involving another is allowed.
 */
package com.fenritor.pca.datamodel;

public interface Flippable {
	public boolean allowFlip(Flippable view);
}
