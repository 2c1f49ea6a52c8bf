/*
 * A two-option switch built from an inflated layout with a left and a right label, where tapping a
 * label selects that side. Setup happens in two phases: init reads the label texts from XML
 * attributes and sets default colors and backgrounds, then onFinishInflate inflates the layout,
 * adds it and wires the labels. Selecting a side swaps the inflated view's background and the two
 * label colors and records the side in leftOptionSelected. Subclasses override init, initView and
 * initTextViews to change the layout and add options.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.R;

public class Toggle extends RelativeLayout {
	
	protected View view;
	protected TextView leftTextView, rightTextView;
	
	protected String leftText, rightText;
	protected int activeColor, nonActiveColor;
	protected int leftDrawable, rightDrawable;
	
	/**
	 * Starts true, but no selection styling is applied until selectLeft or selectRight runs.
	 */
	protected boolean leftOptionSelected = true;

	/**
	 * This constructor skips init, so texts, colors and drawables keep their defaults (null or 0)
	 * until the setters are used.
	 */
	public Toggle(Context context) {
		super(context);
	}
	
	public Toggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public Toggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Updates the label at once if it exists; otherwise the text is kept for initTextViews.
	 */
	public void setLeftText(String leftText) {
		this.leftText = leftText;
		
		if(leftTextView != null)
			this.leftTextView.setText(this.leftText);
	}
	
	public void setRightText(String rightText) {
		this.rightText = rightText;
		
		if(rightTextView != null)
			rightTextView.setText(this.rightText);
	}
		
	/**
	 * Only stores the color, which takes effect at the next selection.
	 */
	public void setActiveColor(int color) {
		activeColor = color;
	}
	
	public void setNonActiveColor(int color) {
		nonActiveColor = color;		
	}
	
	public void setLeftDrawable(int drawable) {
		leftDrawable = drawable;
	}
	
	public void setRightDrawable(int drawable) {
		rightDrawable = drawable;
	}
	
	protected void init(AttributeSet attrs) {
		// Attributes are read by index: 0 is the left text and 1 the right, and ToggleThree reads
		// 2 for the center. A missing attribute leaves the label null.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Toggle);		
		leftText = a.getString(0);
		rightText = a.getString(1);
		a.recycle();
		
		activeColor = getContext().getResources().getColor(R.color.sf_pulluptitle);
		nonActiveColor = getContext().getResources().getColor(R.color.sf_motto);
		
		setLeftDrawable(R.drawable.option_blue_left);
		setRightDrawable(R.drawable.option_blue_right);		
	}
	
	protected void initView() {
		view = View.inflate(getContext(), R.layout.toggle, null);
	}
	
	/**
	 * If either label is missing from the layout, the NullPointerException is swallowed and the
	 * labels after it stay unwired.
	 */
	protected void initTextViews() {
		try {
			leftTextView = (TextView)view.findViewById(R.id.left_label);
			leftTextView.setText(leftText);
			leftTextView.setOnClickListener(leftTextOnClickListener);					
			
			rightTextView = (TextView)view.findViewById(R.id.right_label);
			rightTextView.setText(rightText);
			rightTextView.setOnClickListener(rightTextOnClickListener);
		} catch (NullPointerException e) { }
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initView();
		
		// The inflated view fills the width and wraps its height. initTextViews must come after
		// addView because it searches that view.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);						
		view.setLayoutParams(p);
		this.addView(view);	
		
		initTextViews();
	}		
	
	/**
	 * Requires initTextViews to have found both labels.
	 */
	protected void selectLeft() {
		view.setBackgroundResource(leftDrawable);
		leftTextView.setTextColor(activeColor);
		rightTextView.setTextColor(nonActiveColor);
		
		leftOptionSelected = true;
	}
	
	protected void selectRight() {
		view.setBackgroundResource(rightDrawable);
		leftTextView.setTextColor(nonActiveColor);
		rightTextView.setTextColor(activeColor);
		
		leftOptionSelected = false;
	}
	
	private OnClickListener leftTextOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectLeft();
		}
	};
	
	private OnClickListener rightTextOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectRight();			
		}
	};
	
	/**
	 * Passing false selects the right side.
	 */
	public void setLeftOptionSelected(boolean val) {
		if(val)
			selectLeft();
		else
			selectRight();
	}	
	
	public boolean isLeftOptionSelected() {
		return leftOptionSelected;
	}
}
