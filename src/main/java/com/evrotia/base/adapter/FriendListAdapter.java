/*
 * Fills friend list rows from FriendsPage.Friends items, reusing recycled rows through a holder
 * stored in the row's tag. Each row shows the nickname, an age derived from the birthday, a
 * distance and last-login line, a shortened signature, a sex badge, icons for linked accounts and
 * for photo count, and a thumbnail loaded through SimpleImageLoader.
 */
package com.evrotia.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.evrotia.base.util.StringUtils;
import com.weibo.android.R;

import java.util.List;

public class FriendListAdapter extends BaseArrayAdapter<FriendsPage.Friends>  {

	private static final String TAG = FriendListAdapter.class.getSimpleName();
	
	public FriendListAdapter(BaseActivity context, List<FriendsPage.Friends> infos) {
		super(context, infos);
	}
	
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			FriendsPage.Friends info = getItem(position);
			ViewHolder holder;
			// A holder is built only when a new row is inflated; a recycled row returns the holder
			// from its tag. Every field below must therefore be set on each call, or it keeps the
			// previous friend's value.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_list_item, parent, false);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
				holder.txtSign = (TextView) convertView.findViewById(R.id.txtSign);
				holder.layoutAgeSex = (LinearLayout) convertView.findViewById(R.id.layoutAgeSex);
				holder.imgIconQq = (ImageView) convertView.findViewById(R.id.imgIconQq);
				holder.imgIconSina = (ImageView) convertView.findViewById(R.id.imgIconSina);
				holder.imgIconPhotoCount = (ImageView) convertView.findViewById(R.id.imgIconPhotoCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txtName.setText(info.getnickName());
			holder.txtAge.setText(Commond.getAges(info.getBirthday()));
			// Distance line: the RuntimeService distance to the friend's coordinates, then "|",
			// then Commond.getTimeSpan of the last login.
			holder.txtDistance.setText(new StringBuilder(RuntimeService.getInstance().getDistance(info.getLat(), info.getLng()))
				.append("|").append(Commond.getTimeSpan(info.getLastLogin())).toString());
			holder.txtSign.setText(StringUtils.cutLongString(info.getSign()));
			// Sex "1" selects the woman background and icon, and any other value, null included,
			// selects the man ones.
			holder.layoutAgeSex.setBackgroundResource("1".equals(info.getSex()) ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
			holder.imgSex.setImageResource("1".equals(info.getSex()) ? R.drawable.sex_woman_white : R.drawable.sex_man_white);
			// Each icon is set to VISIBLE or GONE in both cases, so a recycled row drops the
			// previous friend's icons. The photo count icon appears only for two or more photos; a
			// count of 0 or 1 hides it.
			holder.imgIconQq.setVisibility(!TextUtils.isEmpty(info.getQq()) ? View.VISIBLE : View.GONE);
			holder.imgIconSina.setVisibility(!TextUtils.isEmpty(info.getSina()) ? View.VISIBLE : View.GONE);
			holder.imgIconPhotoCount.setVisibility(info.getPhotoCount() > 1 ? View.VISIBLE : View.GONE);
			
			// An empty image URL shows the shared default bitmap, so the recycled row does not
			// keep its old photo.
			if (!TextUtils.isEmpty(info.getImage())) {
				SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(info.getImage()));
			} else {
				holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
			}
			
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		// After an exception the row is returned as far as it was filled, or null if inflation
		// itself failed.
		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView imgPhoto;
		public ImageView imgSex;
		public ImageView imgIconQq;
		public ImageView imgIconSina;
		public ImageView imgIconPhotoCount;
		public TextView txtDistance;
		public TextView txtName;
		public TextView txtAge;
		public TextView txtSign;
		public LinearLayout layoutAgeSex;
	}
}
