/*
 * Binds each blacklisted user to a recycled row: name, age, distance and time since blacklisting,
 * signature, sex styling and photo. The delete button starts a cancel task for that row's user.
 * Only a true reply removes the item from the adapter's list, which also redraws the view; any
 * other result shows a failure message instead.
 */
package com.evrotia.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.BlackListPage;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.BlackListCancelTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.BaseActivity;
import com.weibo.android.R;

import java.util.List;

/**
 * Blacklisted users, shown with the black_list_item layout. The row's delete button takes the user
 * off the blacklist and, once the server agrees, off the list.
 */
public class BlackListAdapter extends BaseArrayAdapter<BlackListPage.BlackList> {

	private static final String TAG = BlackListAdapter.class.getSimpleName();

	public BlackListAdapter(BaseActivity context, List<BlackListPage.BlackList> infos) {
		super(context, infos);
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Reuses the row's ViewHolder when convertView is recycled, so the findViewById lookups run
	 * only when a row is first inflated; any exception while binding is logged and null is
	 * returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final BlackListPage.BlackList info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.black_list_item, parent, false);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
				holder.txtSign = (TextView) convertView.findViewById(R.id.txtSign);
				holder.layoutAgeSex = (LinearLayout) convertView.findViewById(R.id.layoutAgeSex);
				holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtName.setText(info.getNickName());
			holder.txtAge.setText(Commond.getAges(info.getBirthday()));
			// "<distance>|<time since the user was blacklisted>"
			holder.txtDistance.setText(new StringBuilder(RuntimeService.getInstance().getDistance(info.getLat(), info.getLng()))
					.append("|").append(Commond.getTimeSpan(info.getIgnoreTime())).toString());
			holder.txtSign.setText(info.getSign());
			// Sex 1 gets the woman background and icon; every other value, unknown ones included,
			// gets the man's.
			holder.layoutAgeSex.setBackgroundResource(info.getSex() == 1 ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
			holder.imgSex.setImageResource(info.getSex() == 1 ? R.drawable.sex_woman_white : R.drawable.sex_man_white);
			// An empty or null image shows the shared default bitmap, so a recycled row never
			// keeps the previous user's photo.
			if (!TextUtils.isEmpty(info.getImage())) {
				SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(info.getImage()));
			} else {
				holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
			}
			// Set on every call, so a recycled row removes its current user.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doTaskBlackListCancel(info);
				}
			});
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		return null;
	}

	/**
	 * DELETE i/blacklist/&lt;uid&gt;. The row goes only when the server replies true.
	 */
	private void doTaskBlackListCancel(final BlackListPage.BlackList info) {
		// The uid sent is the blacklisted user's id, not the logged-in user's.
		TaskParams params = new TaskParams();
		params.put("uid", info.getId());
		GenericTask task = new BlackListCancelTask();
		task.setListener(new TaskAdapter() {
			// Left empty, so no progress indicator is shown for this request.
			@Override
			public void loading(boolean isLoading) {
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				super.onPostExecute(task, result);
				// Both checks are needed: an OK result whose data is null, false or anything else
				// but Boolean.TRUE still counts as a failure.
				if (result == TaskResult.OK && Boolean.TRUE.equals(task.getDataInfo())) {
					// ArrayAdapter.remove drops the item from the backing list and notifies the
					// view, so no separate refresh call is needed here.
					remove(info);
				} else {
					Commond.showInfo(mContext, "操作失败");
				}
			}
		});
		// Returns at once; the row stays on screen until the reply reaches onPostExecute.
		task.execute(params);
	}

	/**
	 * Kept in the row's tag so that recycled rows skip the view lookups.
	 */
	private static class ViewHolder {
		public ImageView imgPhoto;
		public ImageView imgSex;
		public TextView txtDistance;
		public TextView txtName;
		public TextView txtAge;
		public TextView txtSign;
		public LinearLayout layoutAgeSex;
		public Button btnDelete;
	}
}
