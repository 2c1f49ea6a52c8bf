/*
 * Stand-in for HorizontalListView of the DevsmartLib Android UI library, written for this project
 * from the app's calls and AdapterView's contract: it lays out its adapter's items in one
 * horizontal row at the view's height, scrolls by drag and fling, reports item taps to the
 * OnItemClickListener and follows adapter data changes.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** adapter position of the first child, and its left edge (0 or less) */
	private int mFirstPosition = 0;
	private int mFirstOffset = 0;
	/** scroll distance not yet applied to the layout; positive moves the items left */
	private int mPendingDx = 0;
	private int mLastFlingX = 0;
	private int mSelectedPosition = INVALID_POSITION;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final LinkedList<View> mRecycled = new LinkedList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	private final Runnable mRequestLayout = new Runnable() {
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mPendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, mFirstPosition + i, mAdapter.getItemId(mFirstPosition + i));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void reset() {
		mFirstPosition = 0;
		mFirstOffset = 0;
		mPendingDx = 0;
		mScroller.forceFinished(true);
		mRecycled.clear();
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** Selects the item and scrolls it to the left edge (as far as the row allows). */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		mFirstPosition = Math.max(position, 0);
		mFirstOffset = 0;
		mPendingDx = 0;
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	/** Makes the item view and measures it at the given height (0: its own height). */
	private View obtainView(int position, int height) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
		return child;
	}

	private void recycle(View child) {
		if (mAdapter.getViewTypeCount() == 1) {
			mRecycled.add(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = obtainView(0, 0);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycle(child);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (count == 0 || width <= 0 || height <= 0) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mPendingDx += mScroller.getCurrX() - mLastFlingX;
			mLastFlingX = mScroller.getCurrX();
		}
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
			mFirstOffset = 0;
		}
		int offset = mFirstOffset - mPendingDx;
		mPendingDx = 0;
		LinkedList<View> views = new LinkedList<View>();
		// fill the row from the first item on
		int x = offset;
		for (int position = mFirstPosition; position < count && x < width; position++) {
			View child = obtainView(position, height);
			views.add(child);
			x += child.getMeasuredWidth();
		}
		// the last item ends inside the row: move right so that it ends at the right edge
		if (mFirstPosition + views.size() == count && x < width) {
			offset += width - x;
			mScroller.forceFinished(true);
		}
		// space on the left: bring in earlier items, and stop at the first one
		while (offset > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition, height);
			views.addFirst(child);
			offset -= child.getMeasuredWidth();
		}
		if (offset > 0) {
			offset = 0;
			mScroller.forceFinished(true);
		}
		// drop items scrolled out on the left
		while (views.size() > 1 && offset + views.getFirst().getMeasuredWidth() <= 0) {
			offset += views.getFirst().getMeasuredWidth();
			recycle(views.removeFirst());
			mFirstPosition++;
		}
		mFirstOffset = offset;
		x = getPaddingLeft() + offset;
		for (View child : views) {
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}
}
