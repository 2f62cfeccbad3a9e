/*
 * Binds each nearby-person entry into a reusable list row showing name, age, distance with update
 * time, a shortened signature, gender colours, icons for linked QQ and Sina accounts and extra
 * photos, and a thumbnail. getView inflates the row layout only when no row is offered for reuse,
 * and caches the child views in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. refresh calls notifyDataSetChanged, which makes the list call getView again for the
 * rows it shows.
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
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.evrotia.base.util.StringUtils;
import com.weibo.android.R;

import java.util.List;

public class NearbyListAdapter extends BaseArrayAdapter<NearbyPage.Nearby> {
    private static final String TAG = NearbyListAdapter.class.getSimpleName();

    /**
     * The activity and list go to BaseArrayAdapter, which supplies the getItem, mInflater and
     * mContext used below.
     */
    public NearbyListAdapter(BaseActivity context, List<NearbyPage.Nearby> infos) {
        super(context, infos);
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            NearbyPage.Nearby info = this.getItem(position);
            ViewHolder holder;
            // A null convertView means no row is free for reuse, so the layout is inflated against
            // parent without attaching it. Otherwise the holder from an earlier pass is read back
            // from the tag, which relies on every recycled row having come from this adapter.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.nearby_list_item, parent, false);
                holder = new ViewHolder();
                holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
                holder.imgSex = (ImageView)convertView.findViewById(R.id.imgSex);
                holder.txtDistance = (TextView)convertView.findViewById(R.id.txtDistance);
                holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
                holder.txtAge = (TextView)convertView.findViewById(R.id.txtAge);
                holder.txtSign = (TextView)convertView.findViewById(R.id.txtSign);
                holder.layoutAgeSex = (LinearLayout)convertView.findViewById(R.id.layoutAgeSex);
                holder.imgIconQq = (ImageView)convertView.findViewById(R.id.imgIconQq);
                holder.imgIconSina = (ImageView)convertView.findViewById(R.id.imgIconSina);
                holder.imgIconPhotoCount = (ImageView)convertView.findViewById(R.id.imgIconPhotoCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Every field is set on each call, because a recycled row still shows the previous
            // entry's values.
            holder.txtName.setText(info.getName());
            holder.txtAge.setText(Commond.getAges(info.getBirthday()));
            // Reads as distance|span, where the distance comes from RuntimeService for the entry's
            // coordinates and the span is measured from the update time.
            holder.txtDistance.setText((new StringBuilder()).append(RuntimeService.getInstance().getDistance(info.getLat(), info.getLng()))
                    .append("|").append(Commond.getTimeSpan(info.getUpdateTime())).toString());
            holder.txtSign.setText(StringUtils.cutLongString(info.getSign()));
            // Gender 1 picks the woman background and icon; any other value, including 0, gets the
            // man pair.
            holder.layoutAgeSex.setBackgroundResource(info.getGender() == 1 ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
            holder.imgSex.setImageResource(info.getGender() == 1 ? R.drawable.sex_woman_white : R.drawable.sex_man_white);
            // Missing accounts set the icons to GONE rather than leaving them untouched, so a
            // reused row cannot keep an old icon. The photo icon needs at least two photos, so a
            // count of 1 hides it.
            holder.imgIconQq.setVisibility(!TextUtils.isEmpty(info.getQq()) ? View.VISIBLE : View.GONE);
            holder.imgIconSina.setVisibility(!TextUtils.isEmpty(info.getSina()) ? View.VISIBLE : View.GONE);
            holder.imgIconPhotoCount.setVisibility(info.getPhotoCount() > 1 ? View.VISIBLE : View.GONE);
            // A non-empty photo URL goes through Commond.imageSmaller before loading; a null or
            // empty one shows the shared default bitmap, which also replaces a recycled row's old
            // picture.
            if (!TextUtils.isEmpty(info.getPhoto())) {
                SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(info.getPhoto()));
            } else {
                holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
            }
            return convertView;
        } catch (Exception ex) {
            YTLog.error(TAG, "getView", ex);
            return null;
        }
    }

    private static class ViewHolder {
        public ImageView imgPhoto;
        public ImageView imgSex;
        public TextView txtDistance;
        public TextView txtName;
        public TextView txtAge;
        public TextView txtSign;
        public LinearLayout layoutAgeSex;
        public ImageView imgIconQq;
        public ImageView imgIconSina;
        public ImageView imgIconPhotoCount;
    }
}
