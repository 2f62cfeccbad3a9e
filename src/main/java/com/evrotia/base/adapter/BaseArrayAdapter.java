/*
 * Base for the list adapters: stores the context and an inflater built from it for the subclasses'
 * getView, and makes each subclass say how it redraws.
 */
package com.evrotia.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.evrotia.base.ui.BaseActivity;

import java.util.List;

/**
 * Adapter over a list that the screen shares with it: the screen changes the list and then calls
 * refresh().
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

	protected Context mContext;

	protected LayoutInflater mInflater;

	public BaseArrayAdapter(BaseActivity context, List<T> infos) {
		// Resource id 0 is passed because the subclasses shown inflate their own rows in getView.
		super(context, 0, infos);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public abstract void refresh();
}
