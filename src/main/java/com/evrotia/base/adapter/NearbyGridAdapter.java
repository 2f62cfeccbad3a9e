/*
 * Fills grid cells of nearby users from NearbyPage.Nearby items, each with a distance label, a sex
 * icon and a thumbnail, reusing recycled cells through a holder stored in their tag.
 */
package com.evrotia.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class NearbyGridAdapter extends BaseArrayAdapter<NearbyPage.Nearby>  {

	private static final String TAG = "NearbyGridAdapter";
	
	public NearbyGridAdapter(BaseActivity context, List<NearbyPage.Nearby> infos) {
		super(context, infos);
	}
	
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			NearbyPage.Nearby info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_grid_item, parent, false);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The distance is written in its String.valueOf form with "km" appended, so 3.5
			// becomes "3.5km"; no rounding is done here.
			holder.txtDistance.setText(new StringBuilder(String.valueOf(info.getDistance())).append("km").toString());
			// Gender is numeric here: 1 selects the woman icon, and every other value selects the
			// man icon.
			holder.imgSex.setImageResource(info.getGender() == 1 ? R.drawable.sex_woman : R.drawable.sex_man);
			// An empty photo URL sets the default bitmap, so a recycled cell does not keep the
			// previous user's picture.
			if (!TextUtils.isEmpty(info.getPhoto())) {
				SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(info.getPhoto()));
			} else {
				holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
			}
			
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		// Returned only after an exception, which is logged above.
		return null;
	}
	
	private static class ViewHolder {
		public ImageView imgPhoto;
		public ImageView imgSex;
		public TextView txtDistance;
	}
}
