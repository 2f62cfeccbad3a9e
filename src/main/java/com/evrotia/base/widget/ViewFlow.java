/*
 * Keeps a window of child views, one page wide each and side by side, for adapter positions
 * mFirstIndex through current plus the side buffer. It shows a page by scrolling this view
 * horizontally. setSelection jumps and snapToPage animates with the Scroller; both rebuild the
 * window through fillPages, so child i is always adapter position mFirstIndex + i. Touch
 * intercepts horizontal drags and scrolls by hand within the window. On lift it picks a page by
 * fling speed or by position. The listener and the indicator hear of every change of current page.
 */
package com.evrotia.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.evrotia.xiehou.R;

/**
 * Shows an adapter's views one page at a time, side by side; a horizontal swipe moves to the next
 * or previous page. Only the pages within sidebuffer (attribute, default 2) of the current one are
 * built.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pixels per second, since velocity is computed over 1000 ms. A faster lift turns exactly one
	 * page.
	 */
	private static final int SNAP_VELOCITY = 1000;

	public interface ViewSwitchListener {
		/**
		 * Called when the page at position becomes the current one.
		 */
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	/**
	 * How many pages on each side of the current one get a child view.
	 */
	private int mSideBuffer;
	private int mCurrentAdapterIndex;
	/**
	 * Adapter position of the first child.
	 */
	private int mFirstIndex;

	private ViewSwitchListener mViewSwitchListener;
	private CircleFlowIndicator mIndicator;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds the window at the same position, clamped to the new count, and jumps there
			// without animation.
			setSelection(mCurrentAdapterIndex);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator is also told of every switch through notifySwitched.
		mIndicator.setViewFlow(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		// The old adapter's observer is removed first, so the old adapter no longer rebuilds this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		// The child index is the adapter position minus mFirstIndex; if that is out of range,
		// getChildAt gives null.
		return getChildAt(mCurrentAdapterIndex - mFirstIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * Makes position the current page at once, with no scrolling.
	 */
	@Override
	public void setSelection(int position) {
		// Stops any animation so it cannot move the scroll after the jump.
		mScroller.forceFinished(true);
		// With no data, no children stay, the current index is 0, and the listeners are not told.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			removeAllViewsInLayout();
			requestLayout();
			return;
		}
		// Clamps into the adapter's range; for example, 12 with 10 items becomes 9.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		fillPages();
		// Scrolls to the current child's left edge. Before the first layout getWidth is 0, and
		// onLayout scrolls again.
		scrollTo((mCurrentAdapterIndex - mFirstIndex) * getWidth(), 0);
		notifySwitched();
	}

	/**
	 * Builds the children for the pages within mSideBuffer of the current page.
	 */
	private void fillPages() {
		removeAllViewsInLayout();
		// Example: with 10 items, current 1 and buffer 2, first is 0 and last is 3, giving four
		// children. Current 8 gives 6 to 9.
		mFirstIndex = Math.max(0, mCurrentAdapterIndex - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentAdapterIndex + mSideBuffer);
		for (int i = mFirstIndex; i <= last; i++) {
			// No view is offered for reuse, so every rebuild asks the adapter for new views.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// With true, each child is added without its own layout request; one requestLayout
			// follows the loop.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentAdapterIndex);
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentAdapterIndex);
		}
	}

	/**
	 * Makes the page at position current, keeping what is on screen, and scrolls it into view.
	 */
	private void snapToPage(int position) {
		// A fling can aim one page past either end; it is clamped here.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		int oldFirst = mFirstIndex;
		if (position != mCurrentAdapterIndex) {
			mCurrentAdapterIndex = position;
			fillPages();
			// The children moved by the change of the first page; the picture must not jump.
			scrollTo(getScrollX() - (mFirstIndex - oldFirst) * getWidth(), 0);
			notifySwitched();
		}
		// Even with no page change this animates back to the current page's edge. The duration is
		// 2 ms per pixel.
		int dx = (mCurrentAdapterIndex - mFirstIndex) * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position and asks for another frame until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly this view's size, one page each.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// A size change moves the page edges, so the scroll is realigned unless an animation is
		// running.
		if (changed && mScroller.isFinished()) {
			scrollTo((mCurrentAdapterIndex - mFirstIndex) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				mLastMotionX = ev.getX();
				// A press during an animation catches the moving pages at once.
				mDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE :
				// Only horizontal distance counts, so vertical moves stay with the children.
				if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
					mDragging = true;
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				mDragging = false;
				break;
		}
		// Once dragging, the rest of the gesture comes to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With nothing to drag, false lets the event go elsewhere.
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				mScroller.forceFinished(true);
				mLastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE :
				// A finger moving left gives a positive dx and scrolls toward later pages.
				int dx = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				// Not past the first or the last page.
				int max = (getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				// A positive X velocity means the finger moved right, toward the previous page.
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int target;
				if (velocityX > SNAP_VELOCITY) {
					target = mCurrentAdapterIndex - 1;
				} else if (velocityX < -SNAP_VELOCITY) {
					target = mCurrentAdapterIndex + 1;
				} else {
					// The page that covers most of the screen.
					target = mFirstIndex + (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				}
				snapToPage(target);
				// The tracker goes back to the pool, and a new one is obtained on the next
				// gesture.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mDragging = false;
				break;
		}
		return true;
	}
}
