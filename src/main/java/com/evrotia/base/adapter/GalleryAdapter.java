/*
 * Shows gallery images, one URL per cell, loading each through the shared LazyImageLoader and
 * showing a progress bar until the bitmap arrives. With the three-argument constructor and isLarge
 * true, every URL is first mapped through Commond.imageBigger before loading.
 */
package com.evrotia.base.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.LazyImageLoader;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class GalleryAdapter extends BaseArrayAdapter<String>  {
	
	private static final String TAG = NearbyListAdapter.class.getSimpleName();
	/**
	 * Set only by the three-argument constructor; false for the two-argument one.
	 */
	private boolean mIsLarge = false;
	
	public GalleryAdapter(BaseActivity context, List<String> infos) {
		super(context, infos);
	}
	
	public GalleryAdapter(BaseActivity context, List<String> infos, boolean isLarge) {
		this(context, infos);
		mIsLarge = isLarge;
	}
	
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			String info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gallery_item, parent, false);
				holder = new ViewHolder();
				holder.imgGallery = (ImageView) convertView.findViewById(R.id.imgGallery);
				holder.proLoading = (ProgressBar) convertView.findViewById(R.id.proLoading);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (!TextUtils.isEmpty(info)) {
				holder.proLoading.setVisibility(View.VISIBLE);
				final ViewHolder itemHolder = holder;
				if (mIsLarge) {
					info = Commond.imageBigger(info);
				}
				// The URL becomes the image view's tag before the load starts. The callback
				// compares against this tag, so a late result for a recycled view that now shows
				// another URL is dropped.
				holder.imgGallery.setTag(info);
				Bitmap bitmap = XiehouApplication.mImageLoader.get(info, new LazyImageLoader.ImageLoaderCallback() {
					@Override
					public void refresh(String url, Bitmap bitmap) {
						if (url.equals(itemHolder.imgGallery.getTag())) {
							itemHolder.proLoading.setVisibility(View.GONE);
							if (bitmap != null) {
								itemHolder.imgGallery.setImageBitmap(bitmap);
							} else {
								itemHolder.imgGallery.setImageBitmap(IImageCache.mDefaultBitmap);
							}
						}
					}
				}, null);
				// Cache hit: hide the spinner and show the image without waiting for the callback.
				// Otherwise the default bitmap replaces a recycled view's previous image until then.
				if (bitmap != null) {
					holder.proLoading.setVisibility(View.GONE);
					holder.imgGallery.setImageBitmap(bitmap);
				} else {
					holder.imgGallery.setImageBitmap(IImageCache.mDefaultBitmap);
				}
			} else {
				// An empty URL starts no load and shows the default bitmap.
				holder.imgGallery.setImageBitmap(IImageCache.mDefaultBitmap);
			}
			
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		// Reached only after getView threw; the error is logged and the cell is null.
		return null;
	}

	private static class ViewHolder {
		public ImageView imgGallery;
		public ProgressBar proLoading;
		public String dataInfo;
	}
}
