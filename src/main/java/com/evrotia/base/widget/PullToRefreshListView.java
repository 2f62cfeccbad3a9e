/*
 * Turns a vertical drag into top padding on the header view, so the header slides in from above.
 * The drag must start at the list's first row or reach it. A small state machine decides what the
 * header shows and what lifting the finger does. resetHeader is the one way back to DONE and the
 * hidden position. While REFRESHING, moves are ignored until the owner calls onRefreshComplete.
 */
package com.evrotia.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.app.Commond;
import com.evrotia.xiehou.R;

/**
 * A ListView with a pull_to_refresh_header above its first row. The header is hidden above the
 * top until the list, scrolled to its top, is pulled down. Pulled far enough and released, the
 * header stays shown as "refreshing" and the OnRefreshListener is called; onRefreshComplete hides
 * it again.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Header states. onTouchEvent moves between the first three, only prepareForRefresh enters
	 * REFRESHING, and only resetHeader returns to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * Finger travel per pixel the header moves.
	 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;

	private View mRefreshView;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	private TextView mRefreshViewLastUpdated;

	/**
	 * Measured once in the constructor. A top padding of minus this value hides the header
	 * completely, and every pull distance is compared with it.
	 */
	private int mRefreshViewHeight;
	private int mRefreshState = DONE;

	/**
	 * Where the pull started, or -1 while the list is not pulled from its top.
	 */
	private float mStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with a parent for its layout params but not attached, because addHeaderView
		// adds it to the list.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);

		Commond.measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		// The false makes the header row not selectable.
		addHeaderView(mRefreshView, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the header as refreshing, as while a refresh runs.
	 */
	public void prepareForRefresh() {
		// Does not call the listener itself; the release path in onTouchEvent calls onRefresh
		// right after this.
		mRefreshState = REFRESHING;
		setHeaderTopPadding(0);
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing);
	}

	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * A null lastUpdated hides the time line rather than leaving an old time shown.
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setText(lastUpdated);
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// A press below the first row is not a pull start; -1 marks that.
				mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE :
				// No pulling while a refresh runs; the header stays at padding 0.
				if (mRefreshState == REFRESHING) {
					break;
				}
				// A pull may also begin once a scroll up has reached the top.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = event.getY();
				}
				if (mStartY >= 0) {
					// The cast happens before the division. Example with header height 60 and
					// mStartY 100: a finger at 180 gives pull 40, padding -20 and PULL_TO_REFRESH.
					// A finger at 230 gives pull 65, padding 5 and RELEASE_TO_REFRESH.
					int pull = (int) (event.getY() - mStartY) / RATIO;
					if (pull > 0) {
						setHeaderTopPadding(pull - mRefreshViewHeight);
						setPullState(pull >= mRefreshViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (mRefreshState != DONE) {
						resetHeader();
					}
				}
				break;
			case MotionEvent.ACTION_UP :
				mStartY = -1;
				if (mRefreshState == RELEASE_TO_REFRESH) {
					prepareForRefresh();
					onRefresh();
				} else if (mRefreshState == PULL_TO_REFRESH) {
					resetHeader();
				}
				break;
			case MotionEvent.ACTION_CANCEL :
				mStartY = -1;
				// A cancelled gesture never starts a refresh, but a refresh already running stays
				// shown.
				if (mRefreshState != REFRESHING) {
					resetHeader();
				}
				break;
		}
		// Always passed on, so the list keeps scrolling during a pull; the return value is
		// ListView's.
		return super.onTouchEvent(event);
	}

	private void setPullState(int state) {
		// Text and arrow change only on a real state change, not on every move.
		if (mRefreshState != state) {
			mRefreshState = state;
			mRefreshViewText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
			// The arrow points up once a release would refresh.
			mRefreshViewImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		}
	}

	private void resetHeader() {
		mRefreshState = DONE;
		setHeaderTopPadding(-mRefreshViewHeight);
		mRefreshViewImage.setRotation(0);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewText.setText(R.string.pull_to_refresh_pull);
	}

	private void setHeaderTopPadding(int top) {
		// Only the top padding changes; the other three keep what the layout set.
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), top, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}
}
