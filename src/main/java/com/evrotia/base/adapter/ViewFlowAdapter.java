/*
 * Shows one image per entry, where each Integer in the list is a drawable resource id placed on
 * the ImageView of the help layout. Rows reuse a ViewHolder cached in the view tag, and refresh
 * triggers a rebind.
 */
package com.evrotia.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class ViewFlowAdapter extends BaseArrayAdapter<Integer> {
    private static final String TAG = ViewFlowAdapter.class.getSimpleName();

    public ViewFlowAdapter(BaseActivity context, List<Integer> infos) {
        super(context, infos);
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Unboxing here makes a null entry throw before any inflation. The exception lands in
            // the catch, and null is returned.
            this.getItem(position).intValue();
            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.help, null);
                holder = new ViewHolder();
                holder.picview = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The entry itself is the resource id, so an entry holding a drawable id shows that
            // drawable directly.
            holder.picview.setImageResource(this.getItem(position));
            return convertView;
        } catch (Exception ex) {
            YTLog.error(TAG, "getView", ex);
            return null;
        }
    }

    private static class ViewHolder {
        public ImageView picview;
        public LinearLayout linearlayout;
    }
}
