/*
 * Renders statuses from a user timeline into rows. Each row shows the HTML-decoded text, an
 * @name-prefixed copy of the text, how long ago the status was posted, its source name and an
 * optional thumbnail. getView caches row children in a ViewHolder tag so recycled rows skip
 * lookups, and every field is reassigned on each call. refresh calls notifyDataSetChanged so the
 * list rebinds the rows it shows.
 */
package com.evrotia.base.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.entity.WeiboUserTimeline;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class WeiboAdapter extends BaseArrayAdapter<WeiboUserTimeline.WeiboUserTimelineStatuses> {
    private static final String TAG = WeiboAdapter.class.getSimpleName();

    public WeiboAdapter(BaseActivity context, List<WeiboUserTimeline.WeiboUserTimelineStatuses> infos) {
        super(context, infos);
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            WeiboUserTimeline.WeiboUserTimelineStatuses info = this.getItem(position);
            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.sinaweibo_item, parent, false);
                holder = new ViewHolder();
                holder.imgWeiboThumbnailpic = (ImageView)convertView.findViewById(R.id.imgWeiboThumbnailpic);
                holder.imgWeiboRetweetThumbnailpic = (ImageView)convertView.findViewById(R.id.imgWeiboRetweetThumbnailpic);
                holder.txtWeiboText = (TextView)convertView.findViewById(R.id.txtWeiboText);
                holder.txtWeiboRetweetText = (TextView)convertView.findViewById(R.id.txtWeiboRetweetText);
                holder.txtWeiboTime = (TextView)convertView.findViewById(R.id.txtWeiboTime);
                holder.txtWeiboSource = (TextView)convertView.findViewById(R.id.txtWeiboSource);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Html.fromHtml turns markup and entities in the status text into styled text.
            holder.txtWeiboText.setText(Html.fromHtml(info.getText()));
            // When the status has no user, the name part is empty and the row shows "@：" followed
            // by the raw text. The full-width colon is part of the literal.
            holder.txtWeiboRetweetText.setText("@" + (null == info.getUser() ? "" : info.getUser().getScreenNamee()) + "：" + info.getText());

            holder.txtWeiboTime.setText(Commond.getTimeSpan(info.getCreatedAt()));
            // The regex swaps each anchor for its inner text, so a source of <a href="u">Web</a>
            // becomes Web and displays as 来自Web. A null source throws here and falls into the
            // catch.
            holder.txtWeiboSource.setText(Html.fromHtml("来自" + info.getSource().replaceAll("<a.*?>(.*?)</a>", "$1")));

            // The image loader is called only when a thumbnail URL is present. Otherwise the view
            // is hidden, so a recycled row does not keep the previous status's picture.
            if (!TextUtils.isEmpty(info.getThumbnailpic())) {
                holder.imgWeiboThumbnailpic.setVisibility(View.VISIBLE);
                SimpleImageLoader.display(mContext, holder.imgWeiboThumbnailpic, info.getThumbnailpic());
            } else {
                holder.imgWeiboThumbnailpic.setVisibility(View.GONE);
            }

            // A timeline status carries no retweet, so the retweet image view stays hidden rather
            // than repeating the status's own picture.
            holder.imgWeiboRetweetThumbnailpic.setVisibility(View.GONE);
            return convertView;
        } catch (Exception ex) {
            // Any binding failure is logged, and the row view is returned as bound so far.
            YTLog.error(TAG, "getView", ex);
            return convertView;
        }
    }

    /**
     * Holds the child views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {
        public ImageView imgWeiboThumbnailpic;
        public ImageView imgWeiboRetweetThumbnailpic;
        public TextView txtWeiboText;
        public TextView txtWeiboRetweetText;
        public TextView txtWeiboTime;
        public TextView txtWeiboSource;
    }
}
