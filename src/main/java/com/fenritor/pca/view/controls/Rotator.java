/*
 * RelativeLayout that draws each child rotated by a styled angle around a pivot. The pivot comes
 * from the layout size, the offsets x and y, and the anchors cx and cy. The canvas is rotated back
 * after each child so the next one starts unrotated.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenritor.pca.R;

public class Rotator extends RelativeLayout{

	private float angle=0;
	float x = 0f;
	float y = 0f;
	int cx = 0;// 1-left, 0-center, otherwise right
	int cy = 0;// 1-top, 0-center, otherwise bottom
	
	public Rotator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index 0–4, so the styleable's order must stay angle, x, y, cx,
		// cy.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Rotator);
		angle = a.getFloat(0, 0);
		x = a.getDimension(1, 0);
		y = a.getDimension(2, 0);
		cx = a.getInt(3, 0);
		cy = a.getInt(4, 0);
		a.recycle();
	}	
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// For width 200 and x 10, the pivot is 10 when cx is 1, 110 when cx is 0, and 190
		// otherwise. The vertical pivot uses height, y and cy the same way.
		float cX;
		if (cx == 1) {
			cX = x;
		} else if (cx == 0){
			cX = getWidth()/2+x;
		} else {
			cX = getWidth()-x;
		}
		
		float cY;
		if (cy == 1) {
			cY = y;
		} else if (cy == 0){
			cY = getHeight()/2+y;
		} else {
			cY = getHeight()-y;
		}		
		
		canvas.rotate(angle, cX, cY);
		boolean res = super.drawChild(canvas, child, drawingTime);
		canvas.rotate(-angle, cX, cY);
		return res;
	}
}
