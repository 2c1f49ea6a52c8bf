/*
 * A three-option version of Toggle that adds a center label between left and right. It reuses the
 * parent's two-phase setup, swapping in the three-part layout and backgrounds and reading a third
 * text attribute. Each selection method is extended so that all three label colors and all three
 * flags stay consistent: after any select call exactly one flag is true.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;

public class ToggleThree extends Toggle {
	protected String centerText;
	protected int centerDrawable;
	protected TextView centerTextView;
	protected boolean centerOptionSelected = false;
	protected boolean rightOptionSelected = false;

	/**
	 * Like the parent's, this constructor skips init.
	 */
	public ToggleThree(Context context) {
		super(context);
	}
	
	public ToggleThree(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ToggleThree(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	public void setCenterDrawable(int drawable) {
		centerDrawable = drawable;
	}
	
	@Override
	protected void init(AttributeSet attrs) {
		// The parent's defaults are set first and the drawables are then replaced with the
		// three-part ones.
		super.init(attrs);
		
		// Index 2 of the same styleable holds the center text.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Toggle);		
		centerText = a.getString(2);
		a.recycle();
		
		setLeftDrawable(R.drawable.toggle_three_left);
		setRightDrawable(R.drawable.toggle_three_right);
		setCenterDrawable(R.drawable.toggle_three_center);
	}
	
	@Override
	protected void initView() {
		view = View.inflate(getContext(), R.layout.toggle_three, null);
	}
	
	@Override
	protected void initTextViews() {
		try {
			// Any failure while finding or wiring the labels is swallowed, which leaves the
			// remaining labels unwired.
			super.initTextViews();
			
			centerTextView = (TextView)view.findViewById(R.id.cenger_label);
			centerTextView.setText(centerText);
			centerTextView.setOnClickListener(centerTextOnClickListener);		
		} catch (Exception e) { }
	}
	
	private OnClickListener centerTextOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectCenter();
		}
	};
	
	protected void selectCenter() {
		view.setBackgroundResource(centerDrawable);
		leftTextView.setTextColor(nonActiveColor);
		centerTextView.setTextColor(activeColor);
		rightTextView.setTextColor(nonActiveColor);
		
		leftOptionSelected = false;
		centerOptionSelected = true;
		rightOptionSelected = false;
	}
	
	@Override
	protected void selectLeft() {		
		super.selectLeft();
		
		centerTextView.setTextColor(nonActiveColor);
		
		centerOptionSelected = false;
		rightOptionSelected = false;
	}
	
	@Override
	protected void selectRight() {
		super.selectRight();
		
		centerTextView.setTextColor(nonActiveColor);
		
		centerOptionSelected = false;
		rightOptionSelected = true;
	}
	
	public void setLeftOptionSelected() {
		selectLeft();
	}
	
	public void setRightOptionSelected(boolean val) {
		selectRight();
	}
	
	public boolean isRightOptionSelected() {
		return rightOptionSelected;
	}
	
	public void setCenterOptionSelected(boolean val) {
		selectCenter();
	}
	
	public boolean isCenterOptionSelected() {
		return centerOptionSelected;
	}
}
