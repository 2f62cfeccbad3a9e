/*
 * Keeps chat state in static fields and carries it between the screens, the background tasks and
 * the message timer. BLL holds what screens call, such as login init, sending messages and
 * statuses, and blacklist and report requests, plus the single listeners it notifies. DAL owns the
 * data: one ChatUserInfo per uid in mUsers, the order of cacheData, and the merging of history and
 * poll replies into them, after which it notifies BLL's listeners. Outgoing requests go into
 * messageList for MessageTimerTask, whose replies come back through the two analyse methods.
 */
package com.evrotia.base.bll;

import android.graphics.drawable.Drawable;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ChatUserInfo.ChatInfo;
import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.MessageRequest;
import com.evrotia.base.entity.MessageResponse;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.BlackListAddTask;
import com.evrotia.base.task.ChatUserHistoryTask;
import com.evrotia.base.task.InfoTask;
import com.evrotia.base.task.SuspectTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.xiehou.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat state shared by the screens and the long poll: the conversations (newest first), one
 * ChatUserInfo per uid, the unread counts and the queue MessageTimerTask sends from. Everything
 * here runs on the main thread (screens and task callbacks).
 */
public class ChatRoomService {

	private static final String TAG = ChatRoomService.class.getSimpleName();

	/** Conversations shown by ChatAdapter, newest first; changed in place only. */
	public static final List<ChatUserInfo> cacheData = new Group<ChatUserInfo>();

	/** Requests waiting for the next MessageTimerTask run, which takes the reference once. */
	public static final Group<MessageRequest> messageList = new Group<MessageRequest>();

	public static MessageRequest permessage = null;

	/** Highest incoming message id seen, sent as l so the server returns only newer ones. */
	public static int _maxId = 0;

	/** Uid of the chat on screen, 0 when none. */
	public static int mCurrentChatUser = 0;

	/**
	 * Uid whose chats are loaded; init compares against it to decide whether to drop everything.
	 */
	private static int mUid = 0;

	/** The one ChatUserInfo per uid, also for conversations not (yet) in cacheData. */
	private static final Map<Integer, ChatUserInfo> mUsers = new HashMap<Integer, ChatUserInfo>();

	/** Uids the last poll reported as typing to me. */
	private static final Set<Integer> mTyping = new HashSet<Integer>();

	/**
	 * Each listener is a single static slot: a second registration replaces the first, and null
	 * silences that event.
	 */
	public static class BLL {

		public interface OnRefresh {
			void onRefreshCall();
		}

		/**
		 * Receives every message that is added or changed, plus typing markers with status 100 for
		 * typing and 101 for stopped.
		 */
		public interface OnLongPolling {
			void onLongPollingCall(ChatInfo chatInfo);
		}

		public interface OnUnreadChange {
			void onUnreadChangeCall(int count);
		}

		private static OnRefresh mOnRefresh;
		private static OnLongPolling mOnLongPolling;
		private static OnUnreadChange mOnUnreadChange;

		public static void setOnRefresh(OnRefresh onRefresh) {
			mOnRefresh = onRefresh;
		}

		public static void setOnLongPolling(OnLongPolling onLongPolling) {
			mOnLongPolling = onLongPolling;
		}

		/**
		 * Answers at once with the current total, since init's load may end before the main
		 * screen registers.
		 */
		public static void setOnUnreadChange(OnUnreadChange onUnreadChange) {
			mOnUnreadChange = onUnreadChange;
			unreadChanged();
		}

		private static void refresh() {
			if (mOnRefresh != null) {
				mOnRefresh.onRefreshCall();
			}
		}

		private static void longPolling(ChatInfo chatInfo) {
			if (mOnLongPolling != null) {
				mOnLongPolling.onLongPollingCall(chatInfo);
			}
		}

		/**
		 * Sums only over cacheData, so a ChatUserInfo held in mUsers but not listed adds nothing;
		 * e.g. counts 2, 0 and 5 report 7.
		 */
		public static void unreadChanged() {
			int count = 0;
			for (ChatUserInfo info : cacheData) {
				count += info.getUnreadCount();
			}
			if (mOnUnreadChange != null) {
				mOnUnreadChange.onUnreadChangeCall(count);
			}
		}

		/**
		 * After login: a new user drops the old user's chats, then the recent conversations are
		 * loaded (each with its last message) and merged in, newest first.
		 */
		public static void init(int uid) {
			// The same uid keeps the current chats and merges the history over them; a different
			// uid starts from empty.
			if (uid != mUid) {
				DAL.delData();
			}
			// Set after delData, which resets it to 0.
			mUid = uid;
			GenericTask task = new ChatUserHistoryTask();
			task.setListener(new TaskAdapter() {
				@Override
				public void loading(boolean isLoading) {
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					super.onPostExecute(task, result);
					// A failed or non-Group result leaves the cache as it was, and nothing is
					// retried.
					if (result == TaskResult.OK && task.getDataInfo() instanceof Group) {
						DAL.merge((Group<ChatUserInfo>) task.getDataInfo());
					}
				}
			});
			task.execute(new TaskParams());
		}

		/**
		 * Clears every unread count without telling the senders their messages were read.
		 */
		public static void ignoreUnread() {
			for (ChatUserInfo info : cacheData) {
				info.setUnreadCount(0);
				for (ChatInfo item : info.getChatList()) {
					// Only status 0 changes, so my own messages (1 to 4) keep their status.
					if (item.getStatus() == 0) {
						item.setStatus(-1);
					}
				}
			}
			Commond.notificationStop();
			unreadChanged();
			refresh();
		}

		/**
		 * The listener gets the task's result; no chat state changes here.
		 */
		public static void toBlack(int uid, TaskListener listener) {
			TaskParams params = new TaskParams();
			params.put("uid", uid);
			GenericTask task = new BlackListAddTask();
			task.setListener(listener);
			task.execute(params);
		}

		public static void inform(int uid, String note, TaskListener listener) {
			TaskParams params = new TaskParams();
			params.put("uid", uid);
			params.put("note", note);
			GenericTask task = new SuspectTask();
			task.setListener(listener);
			task.execute(params);
		}

		/**
		 * 0: the chat is read; the peer's unread messages become -1 and receipts are queued. 1: I
		 * am typing to the peer (t=[peer uid]). -1: the chat was left; nothing is sent.
		 */
		public static void sendStatus(ChatUserInfo info, int status) {
			if (info == null) {
				return;
			}
			int peer = info.getUser().getId();
			MessageRequest request = new MessageRequest();
			// Example: peer messages 10 and 11 at status 0 and my message 12 give one request with
			// receipts for 10 and 11; both become -1 and the unread count drops to 0.
			if (status == 0) {
				for (ChatInfo item : info.getChatList()) {
					// Comparing with peer leaves out my own messages.
					if (item.getUserId() == peer && item.getStatus() == 0) {
						MessageRequest.r r = new MessageRequest.r();
						r.mid = item.getId();
						r.uid = peer;
						request.getRList().add(r);
						item.setStatus(-1);
					}
				}
				info.setUnreadCount(0);
				unreadChanged();
				refresh();
			} else if (status == 1) {
				request.t.add(peer);
			}
			// An empty request, from status -1 or from status 0 with nothing unread, is not
			// queued.
			if (request.getRList().size() > 0 || request.t.size() > 0) {
				messageList.add(request);
			}
		}

		/**
		 * Shows the message at once as sending (status 1) and queues it; MessageTimerTask pairs it
		 * with the server's id and calls DAL.analyse(info, chatInfo, null).
		 * 
		 * @param type 0 text, 1 image URL, 2 voice URL, 3 location
		 */
		public static void sendMessage(ChatUserInfo info, int type, String content, Callbacker callback)
				throws Exception {
			// No id is set here; MessageTimerTask sets it from the server's reply.
			ChatInfo chatInfo = new ChatInfo();
			chatInfo.setUserId(XiehouApplication.mApi.getCurrentUser().getId());
			chatInfo.setType(type);
			chatInfo.setContent(content);
			chatInfo.setStatus(1);
			info.getChatList().add(chatInfo);
			// Moves the conversation to the top, which also lists one that was only in mUsers
			// until now.
			DAL.toTop(info);
			longPolling(chatInfo);
			refresh();

			MessageRequest.m m = new MessageRequest.m();
			m.tid = info.getUser().getId();
			m.k = type;
			m.c = content;
			MessageRequest request = new MessageRequest();
			request.getMList().add(m);
			// The request keeps the listed objects themselves, so the timer's updates change what
			// is shown, not a copy.
			request.chatInfo = chatInfo;
			request.chatUserInfo = info;
			messageList.add(request);
			YTLog.log(TAG, "sendMessage:" + m.toJson());
			if (callback != null) {
				callback.doCallback(chatInfo);
			}
		}

		/**
		 * s is the server's read flag, 0 meaning unread: mine become 3 (read) or 2 (sent), the
		 * peer's 0 (unread) or -1.
		 */
		public static int formatStatus(boolean isMine, int s) {
			// E.g. my message with s 1 gives 3 and with s 0 gives 2; a peer's with s 0 gives 0 and
			// with s 5 gives -1.
			if (isMine) {
				return s != 0 ? 3 : 2;
			}
			return s == 0 ? 0 : -1;
		}

		/**
		 * Labels statuses 0 to 4; -1 and the typing markers get an empty string.
		 */
		public static String getStatStr(int status) {
			switch (status) {
			case 0:
				return "未读";
			case 1:
				return "发送中";
			case 2:
				return XiehouApplication.mContext.getString(R.string.send_sucess);
			case 3:
				return "已读";
			case 4:
				return XiehouApplication.mContext.getString(R.string.send_failed);
			default:
				return "";
			}
		}

		@SuppressWarnings("deprecation")
		public static Drawable getStatStyle(int status) {
			int id;
			switch (status) {
			case 0:
				id = R.drawable.unread;
				break;
			case 1:
				id = R.drawable.sending;
				break;
			case 2:
				id = R.drawable.receive;
				break;
			case 3:
				id = R.drawable.read;
				break;
			case 4:
				id = R.drawable.fail;
				break;
			default:
				return null;
			}
			return XiehouApplication.mContext.getResources().getDrawable(id);
		}
	}

	/**
	 * The only code that writes mUsers, _maxId and mTyping, or changes the order of cacheData.
	 */
	public static class DAL {

		/**
		 * Never null: an unknown uid gets a new instance holding just the id, kept as that uid's
		 * only instance but not listed until it has a message.
		 */
		public static ChatUserInfo getChatUserInfo(int uid) {
			ChatUserInfo info = mUsers.get(uid);
			if (info == null) {
				ChatUserInfo.UserInfo user = new ChatUserInfo.UserInfo();
				user.setId(uid);
				info = new ChatUserInfo(user);
				mUsers.put(uid, info);
			}
			return info;
		}

		/**
		 * Calls back with the uid's ChatUserInfo once its profile is known (loading it with
		 * InfoTask if needed), or with null when the load fails.
		 */
		public static void getChatUserInfo(int uid, final Callbacker callback) {
			// Uses the uid's single instance, so the profile filled in below shows wherever that
			// ChatUserInfo is held.
			final ChatUserInfo info = getChatUserInfo(uid);
			// An empty nickname means no profile is known yet; a poll reply's uname also fills it,
			// which then skips the load.
			if (info.getUser().getNickName().length() > 0) {
				callback.doCallback(info);
				return;
			}
			TaskParams params = new TaskParams();
			// The uid is sent as account.
			params.put("account", uid);
			GenericTask task = new InfoTask();
			task.setListener(new TaskAdapter() {
				@Override
				public void loading(boolean isLoading) {
				}

				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					super.onPostExecute(task, result);
					if (result == TaskResult.OK && task.getDataInfo() instanceof User) {
						User user = (User) task.getDataInfo();
						// Only these four fields are copied onto the existing user object; its id
						// stays as it was.
						info.getUser().setNickName(user.getNickName());
						info.getUser().setPhoto(user.getImage());
						info.getUser().setLat(user.getLat());
						info.getUser().setLng(user.getLng());
						callback.doCallback(info);
					} else {
						// The cast makes null a single vararg element rather than a null array, so
						// the callback gets params[0] == null.
						callback.doCallback((Object) null);
					}
				}
			});
			task.execute(params);
		}

		/**
		 * After a send: MessageTimerTask has set the message's id and status (2 sent, 4 failed) on
		 * the very object sendMessage listed, so only the screens are told.
		 */
		public static void analyse(ChatUserInfo info, ChatInfo chatInfo, Callbacker callback) {
			// Listeners redraw the single message, then the list reads its new status.
			BLL.longPolling(chatInfo);
			BLL.refresh();
			if (callback != null) {
				callback.doCallback(chatInfo);
			}
		}

		/**
		 * One poll reply: new messages (unread unless their chat is open), read receipts for my
		 * messages and who is typing to me. Last, the callback gets a MessageRequest, which makes
		 * MessageTimerTask poll again.
		 */
		public static void analyse(ChatUserInfo info, MessageResponse response, Callbacker callback)
				throws ParseException {
			// Messages are handled in reply order, each moving its conversation to the top, so the
			// conversation of the last message ends up first.
			for (MessageResponse.m item : response.getMList()) {
				ChatInfo chatInfo = new ChatInfo();
				chatInfo.setId(item.id);
				chatInfo.setUserId(item.uid);
				chatInfo.setType(item.k);
				chatInfo.setContent(item.c);
				chatInfo.setTime(item.t);
				chatInfo.setStatus(0);
				// Kinds 7 and 8 get fixed text and become type 0, so they display like text
				// messages.
				if (item.k == 7) {
					chatInfo.setContent("我关注了你");
					chatInfo.setType(0);
				} else if (item.k == 8) {
					chatInfo.setContent("我取消关注了你");
					chatInfo.setType(0);
				}
				ChatUserInfo user = getChatUserInfo(item.uid);
				// The reply's uname fills only a missing nickname; a loaded profile name is kept.
				if (user.getUser().getNickName().length() == 0) {
					user.getUser().setNickName(item.uname);
				}
				// contains uses ChatInfo's equals; a message already listed, e.g. from merge's
				// history, is neither added nor counted again.
				if (!user.getChatList().contains(chatInfo)) {
					user.getChatList().add(chatInfo);
					// A message from the open chat's uid is added without raising the count or a
					// notification.
					if (item.uid != mCurrentChatUser) {
						user.setUnreadCount(user.getUnreadCount() + 1);
						Commond.notificationPush(XiehouApplication.mContext, item.uname + ":"
								+ chatInfo.getContent(), item.uname, chatInfo.getContent());
					}
				}
				// Runs for a duplicate too, which still moves that conversation to the top.
				toTop(user);
				_maxId = Math.max(_maxId, item.id);
				BLL.longPolling(chatInfo);
			}
			for (MessageResponse.r item : response.getRList()) {
				// Receipts for a uid with no ChatUserInfo are ignored.
				ChatUserInfo user = mUsers.get(item.uid);
				if (user != null) {
					for (ChatInfo chatInfo : user.getChatList()) {
						// item.uid is the reader; the getUserId check limits the change to my
						// messages in that chat.
						if (chatInfo.getId() == item.mid && chatInfo.getUserId() != item.uid) {
							chatInfo.setStatus(3);
							BLL.longPolling(chatInfo);
						}
					}
				}
			}
			// Anyone typing in the previous reply but missing from this one gets a stop marker
			// (101) before the set is rebuilt.
			for (Integer uid : mTyping) {
				if (!response.t.contains(uid)) {
					typing(uid, 101);
				}
			}
			mTyping.clear();
			// Every uid in this reply gets a typing marker (100), even if it was already typing.
			for (Integer uid : response.t) {
				mTyping.add(uid);
				typing(uid, 100);
			}
			// Refresh and unread total run once per reply, after all changes.
			BLL.refresh();
			BLL.unreadChanged();
			if (callback != null) {
				callback.doCallback(new MessageRequest());
			}
		}

		/**
		 * Markers are throwaway ChatInfo objects that are never added to any list; only the uid
		 * and status are set.
		 */
		private static void typing(int uid, int status) {
			ChatInfo chatInfo = new ChatInfo();
			chatInfo.setUserId(uid);
			chatInfo.setStatus(status);
			BLL.longPolling(chatInfo);
		}

		/** On logout: empties the chat state in place; the listeners stay. */
		public static void delData() {
			// Cleared in place because these lists are final and held by other code.
			cacheData.clear();
			messageList.clear();
			permessage = null;
			_maxId = 0;
			mCurrentChatUser = 0;
			mUid = 0;
			mUsers.clear();
			mTyping.clear();
			Commond.notificationStop();
			// Listeners are told so that the screens and the unread total show the empty state at
			// once.
			BLL.refresh();
			BLL.unreadChanged();
		}

		private static void toTop(ChatUserInfo info) {
			// Removing first keeps each conversation listed once; remove does nothing if it was
			// not listed.
			cacheData.remove(info);
			cacheData.add(0, info);
		}

		/**
		 * Merges the recent list (newest first, one last message each) into the cache, keeping
		 * one instance per uid; a last message from the peer still unread counts 1.
		 */
		private static void merge(Group<ChatUserInfo> group) {
			// The new order is built apart: first the history's conversations in its order, then
			// cached ones it did not name, in their old order; e.g. cache [A, B] and history [C,
			// A] give [C, A, B].
			List<ChatUserInfo> list = new ArrayList<ChatUserInfo>();
			for (ChatUserInfo item : group) {
				ChatUserInfo info = mUsers.get(item.getUser().getId());
				if (info == null) {
					info = item;
					mUsers.put(item.getUser().getId(), item);
				} else {
					// Known uid: the fresh profile replaces the old one, and history messages not
					// yet present are appended.
					info.setUser(item.getUser());
					for (ChatInfo chatInfo : item.getChatList()) {
						if (!info.getChatList().contains(chatInfo)) {
							info.getChatList().add(chatInfo);
						}
					}
				}
				for (ChatInfo chatInfo : item.getChatList()) {
					// Counts only a peer's message at status 0, and only while the count is 0, so
					// a higher count from polls is kept; e.g. 0 becomes 1, 3 stays 3.
					if (chatInfo.getUserId() == info.getUser().getId() && chatInfo.getStatus() == 0
							&& info.getUnreadCount() == 0) {
						info.setUnreadCount(1);
					}
					// My own messages count here too, so the next poll starts after the newest id
					// in the history.
					_maxId = Math.max(_maxId, chatInfo.getId());
				}
				list.add(info);
			}
			for (ChatUserInfo info : cacheData) {
				if (!list.contains(info)) {
					list.add(info);
				}
			}
			// Refilled in place, keeping the list object that adapters and other code hold.
			cacheData.clear();
			cacheData.addAll(list);
			BLL.refresh();
			BLL.unreadChanged();
		}
	}
}
