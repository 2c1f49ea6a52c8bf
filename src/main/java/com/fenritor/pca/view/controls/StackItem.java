/*
 * Items expose a title, an int visibility value, and hide and restore callbacks.
 */
package com.fenritor.pca.view.controls;

public interface StackItem {
    String getTitle();
    int getTopRipVisibility();
    void notifyHide();
    void notifyRestored();
}
