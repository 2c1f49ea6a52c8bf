package com.fenritor.pca;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in that lets android.widget.ViewAnimator's own code run. Robolectric's shadow of it
 * keeps a displayed index of its own that removeView never lowers, so the stack's next showNext
 * would wrap to its first child. Registered in robolectric.properties.
 */
@Implements(android.widget.ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
