package com.evrotia.base.widget.internal;

import android.view.View;

/**
 * Two entry points for attaching the view a list shows when empty.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * args is View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * args is View
	 */
	public void setEmptyViewInternal(View emptyView);
}
