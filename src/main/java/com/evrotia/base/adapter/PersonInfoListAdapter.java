/*
 * Shows one picture cell per string entry, where an entry is either the literal "addpic" marker,
 * an image URL, or empty. getView reuses cells through a ViewHolder kept in the view tag, and
 * refresh calls notifyDataSetChanged to rebind them.
 */
package com.evrotia.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

public class PersonInfoListAdapter extends BaseArrayAdapter<String> {
    private static final String TAG = PersonInfoListAdapter.class.getSimpleName();

    public PersonInfoListAdapter(BaseActivity context, List<String> infos) {
        super(context, infos);
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            String info = this.getItem(position);
            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.personinfo_list_item, parent, false);
                holder = new ViewHolder();
                holder.imgPerson = (ImageView)convertView.findViewById(R.id.imgPerson);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The marker is checked first, so "addpic" shows the add-picture drawable and is never
            // sent to the image loader. Calling equals on the literal also tolerates a null entry.
            if ("addpic".equals(info)) {
                holder.imgPerson.setImageResource(R.drawable.pic_add);
            } else if (!TextUtils.isEmpty(info)) {
                SimpleImageLoader.display(mContext, holder.imgPerson, Commond.imageSmaller(info));
            } else {
                // Null and empty entries both reach this branch and get the shared default bitmap.
                holder.imgPerson.setImageBitmap(IImageCache.mDefaultBitmap);
            }
            return convertView;
        } catch (Exception ex) {
            // Failures are logged and null is returned for the cell.
            YTLog.error(TAG, "getView", ex);
            return null;
        }
    }

    private static class ViewHolder {
        public ImageView imgPerson;
    }
}
