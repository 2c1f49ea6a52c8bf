/*
 * Builds four shared horizontal slide animations at class load, each moving a view by the full
 * width of its parent over 250 ms with accelerating speed. The NEXT pair moves content leftward
 * (old view out to the left, new view in from the right) and the PREVIOUS pair mirrors it, so a
 * forward and a backward page change look opposite.
 */
package com.fenritor.pca.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animator {

	/**
	 * Each field holds one Animation object created once, so every caller that starts it shares
	 * that same instance.
	 */
	public static Animation SLIDE_OUT_NEXT = outToLeftAnimation();
	public static Animation SLIDE_OUT_PREVIOUS = outToRightAnimation();
	
	public static Animation SLIDE_IN_NEXT = inFromRightAnimation();
	public static Animation SLIDE_IN_PREVIOUS = inFromLeftAnimation();
	
	private static Animation inFromRightAnimation() {

        // X runs from +1.0 to 0.0 parent widths, so the view starts one full width to the right
        // and ends in place; Y stays at 0.
        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  +1.0f,Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
	}

	private static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,  -1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
	}
	
	private static Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  -1.0f,Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
	}

	private static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,  +1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
	}
	
}
