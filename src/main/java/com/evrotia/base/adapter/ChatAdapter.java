/*
 * Binds conversations to rows from their ChatUserInfo objects: nickname, the time of the last
 * message, its text with faces drawn as images, and either the unread count or the last message's
 * status label. setIsShowDelete switches the delete icon on every row. A delete click edits the
 * conversation object in place and records its uid in the static removeIds.
 */
package com.evrotia.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.evrotia.base.util.StringUtils;
import com.weibo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list, one chat_item row per partner with the last message. In delete mode each row
 * shows imgDelete, which takes the conversation off the list with its messages and unread count,
 * and keeps the partner's uid in removeIds for the delete request.
 */
public class ChatAdapter extends BaseArrayAdapter<ChatUserInfo> {

	private static final String TAG = ChatAdapter.class.getSimpleName();

	/**
	 * Uids of the conversations removed in the current delete mode.
	 */
	public static List<Integer> removeIds = new ArrayList<Integer>();

	/**
	 * Whether rows show imgDelete; only setIsShowDelete changes it.
	 */
	private boolean isShowDelete = false;

	/**
	 * Face codes become img tags holding a drawable id; this resolves them.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try {
				// source is the resource id as decimal text; text that is not a number, or an id
				// with no resource, is logged and gives null.
				Drawable drawable = mContext.getResources().getDrawable(Integer.parseInt(source));
				// Without bounds the drawable has zero size and shows nothing inside the text.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			} catch (Exception ex) {
				YTLog.error(TAG, "ex:" + ex);
			}
			return null;
		}
	};

	public ChatAdapter(BaseActivity context, List<ChatUserInfo> infos) {
		super(context, infos);
	}

	/**
	 * Turning delete mode on starts a new removeIds list; the previous one may still be in a
	 * request.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		if (isShowDelete) {
			removeIds = new ArrayList<Integer>();
		}
		this.isShowDelete = isShowDelete;
		// Redraws every row so that each imgDelete follows the new mode.
		notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final ChatUserInfo info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_item, parent, false);
				holder = new ViewHolder();
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
				holder.txtNickName = (TextView) convertView.findViewById(R.id.txtNickName);
				holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtNickName.setText(info.getUser().getNickName());
			// Reset before binding, so a recycled row never keeps another conversation's text when
			// this one has no messages.
			holder.txtContent.setText("");
			holder.txtTime.setText("");
			holder.txtStatus.setText("");
			if (!info.getChatList().isEmpty()) {
				ChatUserInfo.ChatInfo last = info.getChatList().getLast();
				// Month, day and time, with no year.
				holder.txtTime.setText(new SimpleDateFormat("MM/dd HH:mm:ss").format(last.getTime()));
				// Only text (type 0) has words to show; faces are drawn as in the chat.
				if (last.getType() == 0) {
					holder.txtContent.setText(Html.fromHtml(StringUtils.formatFaceHtml(last.getContent()), imgGetter, null));
				}
				// The status label is shown only when nothing is unread; otherwise the count below
				// takes its place, e.g. unread 3 shows "3".
				if (info.getUnreadCount() <= 0) {
					holder.txtStatus.setText(ChatRoomService.BLL.getStatStr(last.getStatus()));
				}
			}
			// Checked outside the non-empty branch, so a conversation with an unread count but no
			// stored messages still shows the count.
			if (info.getUnreadCount() > 0) {
				holder.txtStatus.setText(String.valueOf(info.getUnreadCount()));
			}

			holder.imgDelete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The uid is recorded before the item leaves the list, and the count is zeroed
					// before unreadChanged recounts, so the total no longer includes this
					// conversation; the messages are cleared on the same object ChatRoomService
					// keeps for that uid.
					removeIds.add(info.getUser().getId());
					remove(info);
					info.getChatList().clear();
					info.setUnreadCount(0);
					ChatRoomService.BLL.unreadChanged();
				}
			});
			return convertView;
		} catch (Exception ex) {
			YTLog.error(TAG, "getView", ex);
		}
		return null;
	}

	/**
	 * Kept in the row's tag so that recycled rows skip the view lookups.
	 */
	private static class ViewHolder {
		public ImageView imgDelete;
		public TextView txtNickName;
		public TextView txtStatus;
		public TextView txtContent;
		public TextView txtTime;
	}
}
