/*
 * Shows emoticon images, one Face per cell, with each bitmap decoded from the app's assets under
 * face/ by the face's name and recycled cells reusing a holder stored in their tag.
 */
package com.evrotia.base.adapter;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.base.entity.Face;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.io.InputStream;
import java.util.List;

public class FaceAdapter extends BaseArrayAdapter<Face>  {
	
	private static final String TAG = FaceAdapter.class.getSimpleName();
	
	public FaceAdapter(BaseActivity context, List<Face> infos) {
		super(context, infos);
	}
	
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Face info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatting_item_face, parent, false);
				holder = new ViewHolder();
				holder.imgFace = (ImageView) convertView.findViewById(R.id.imgFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AssetManager asset = mContext.getAssets();
			// The asset is opened and decoded on every call, recycled view or not. A missing asset
			// makes open throw, and the catch below then returns null for this cell.
			InputStream is = asset.open("face/" + info.getName());
			holder.imgFace.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
			
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		return null;
	}

	private static class ViewHolder {
		public ImageView imgFace;
	}
}
