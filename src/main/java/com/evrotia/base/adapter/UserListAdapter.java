/*
 * Binds any User subtype into a list row with nickname, age, distance plus time since last login,
 * signature, gender colours and a thumbnail. The type parameter lets one adapter serve lists of
 * User subclasses without casts. Child views are looked up once per inflated row and cached in a
 * ViewHolder tag, and refresh rebinds visible rows through notifyDataSetChanged.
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
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class UserListAdapter<T extends User> extends BaseArrayAdapter<T> {
    private static final String TAG = UserListAdapter.class.getSimpleName();

    public UserListAdapter(BaseActivity context, List<T> infos) {
        super(context, infos);
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            T info = this.getItem(position);
            ViewHolder holder;
            // With no row to reuse, the layout is inflated and its views are cached. A recycled
            // row's tag is cast back, so rows must come from this adapter.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.user_list_item, parent, false);
                holder = new ViewHolder();
                holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
                holder.imgSex = (ImageView)convertView.findViewById(R.id.imgSex);
                holder.txtDistance = (TextView)convertView.findViewById(R.id.txtDistance);
                holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
                holder.txtAge = (TextView)convertView.findViewById(R.id.txtAge);
                holder.txtSign = (TextView)convertView.findViewById(R.id.txtSign);
                holder.layoutAgeSex = (LinearLayout)convertView.findViewById(R.id.layoutAgeSex);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.txtName.setText(info.getNickName());
            holder.txtAge.setText(Commond.getAges(info.getBirthday()));
            // Shown as distance|span, with the span measured from the last login time.
            holder.txtDistance.setText((new StringBuilder()).append(RuntimeService.getInstance().getDistance(info.getLat(), info.getLng()))
                    .append("|").append(Commond.getTimeSpan(info.getLastLogin())).toString());
            // The signature is shown in full; the nearby list shortens its signature instead.
            holder.txtSign.setText(info.getSign());
            // Sex 1 selects the woman drawables, and every other value gets the man drawables.
            holder.layoutAgeSex.setBackgroundResource(info.getSex() == 1 ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
            holder.imgSex.setImageResource(info.getSex() == 1 ? R.drawable.sex_woman_white : R.drawable.sex_man_white);

            // A null or empty image falls back to the shared default bitmap, which also clears a
            // recycled row's old photo.
            if (!TextUtils.isEmpty(info.getImage())) {
                SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(info.getImage()));
            } else {
                holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
            }
            return convertView;
        } catch (Exception ex) {
            // The error is logged and convertView is returned. That view is null if inflation
            // itself failed, or only partly bound if a later setter threw.
            YTLog.error(TAG, "getView", ex);
            return convertView;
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
    }
}
