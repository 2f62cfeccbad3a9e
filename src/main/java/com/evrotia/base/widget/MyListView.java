/*
 * Adds no behaviour. It only passes the inflating constructor through, so layouts can name this
 * class for PullToRefreshListView.
 */
package com.evrotia.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the nearby and friends lists (layout id pullListBase).
 */
public class MyListView extends PullToRefreshListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
