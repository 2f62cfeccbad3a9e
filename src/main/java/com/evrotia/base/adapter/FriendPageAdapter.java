/*
 * Adapts a list of ready-made views to a ViewPager; each page's key object is the view itself,
 * which is added on instantiateItem and removed on destroyItem.
 */
package com.evrotia.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one view each.
 */
public class FriendPageAdapter extends PagerAdapter {

	private List<View> mListViews;

	public FriendPageAdapter(List<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager adds it
		// again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
