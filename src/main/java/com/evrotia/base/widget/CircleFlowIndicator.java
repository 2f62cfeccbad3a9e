/*
 * setViewFlow takes the flow and its current position, onSwitched moves the highlight, and
 * onMeasure and onDraw size and place the dots from one radius and the adapter's count. With no
 * flow or adapter the count is 0: the width is padding only, the height still one circle, and
 * nothing is drawn.
 */
package com.evrotia.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.xiehou.R;

/**
 * One circle per page of a ViewFlow, the current page's filled in activeColor, the others drawn
 * as rings in inactiveColor.
 */
public class CircleFlowIndicator extends View implements ViewFlow.ViewSwitchListener {

	private ViewFlow mViewFlow;
	private int mCurrent;
	private float mRadius;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// Defaults: opaque white for the current page, translucent white rings for the rest, and a
		// radius of 4 dp.
		mPaintActive.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mCurrent = viewFlow.getSelectedItemPosition();
		// requestLayout because the count, and so the width, may have changed; invalidate redraws
		// the highlight.
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrent = position;
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each circle takes 4 radii: its diameter and a gap of the same size.
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getCount() * 4 * mRadius);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius) + 1;
		// E.g. 3 pages at radius 4 measure 48 by 9 pixels before padding; resolveSize then fits
		// these to the parent's limits.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getPaddingTop() + mRadius;
		for (int i = 0; i < getCount(); i++) {
			// Centres fall at 2, 6, 10 and so on radii from the left padding, the middle of each
			// 4-radius cell.
			float x = getPaddingLeft() + mRadius * (4 * i + 2);
			canvas.drawCircle(x, y, mRadius, i == mCurrent ? mPaintActive : mPaintInactive);
		}
	}
}
