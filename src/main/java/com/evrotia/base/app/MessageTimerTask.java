/*
 * Batches queued chat requests and sends them as one long-polling request when the timer fires.
 * addMessage queues requests only while no request is pending. run merges the queue into one
 * request, stores it in permessage, clears the queue and starts a LongPollingTask. The task's
 * callbacks clear permessage and update the stored status of the sent chats. After a success or a
 * retryable failure they post messageRunnable, which queues an empty request so the next run polls
 * again. run, addMessage and cancelTask synchronize on this object.
 */
package com.evrotia.base.app;

import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.MessageRequest;
import com.evrotia.base.entity.MessageResponse;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.LongPollingTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.net.HttpURLConnection;
import java.util.TimerTask;

// 聊天计时器
public class MessageTimerTask extends TimerTask {
	private static final String TAG = MessageTimerTask.class.getSimpleName();
	/**
	 * messageList is the same Group as ChatRoomService.messageList, so items added there are
	 * merged here. permessage is copied once and is afterwards changed only through this object.
	 */
	private Group<MessageRequest> messageList = ChatRoomService.messageList;
	private MessageRequest permessage = ChatRoomService.permessage;
	/**
	 * Bound to the Looper of the constructing thread, so delayed retries run there rather than on
	 * the Timer thread.
	 */
	private Handler handler = new Handler();
	private LongPollingTask task;

	/**
	 * An empty request makes the queue non-empty, so the next run sends params holding only l and
	 * p.
	 */
	private Runnable messageRunnable = new Runnable() {
		@Override
		public void run() {
			addMessage(new MessageRequest());
		}
	};

	/**
	 * While a request is pending, data is dropped rather than queued; null data is also ignored.
	 */
	public synchronized void addMessage(final MessageRequest data) {
		if (permessage == null && messageList != null && data != null) {
			messageList.add(data);
			YTLog.error(TAG, "添加addMessage后" + messageList.toJson());
		}
	}

	/**
	 * A running task is interrupted through cancel(true). If the task is still not marked
	 * cancelled, for example because it already finished, the HTTP request for the longPolling
	 * action is cancelled on the shared client.
	 */
	public synchronized void cancelTask() {

		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				if (task.cancel(true)) {// 关闭长连接
					YTLog.error(TAG, "LongPollingTask cancel");
				}
			}
			if (!task.isCancelled()) {
				YTLog.error(TAG, "强制关闭长连接");
				XiehouApplication.mApi.getHttpClient().cancelRequest(
						UrlUtiles.getAction("longPolling"));
			}
		}
	}

	/**
	 * Stops only future timer runs; a long poll already in flight continues unless cancelTask is
	 * called.
	 */
	@Override
	public boolean cancel() {
		YTLog.error(TAG, "MessageTimerTask cancel");
		return super.cancel();
	}

	@Override
	public synchronized void run() {
		try {
			// Sending goes ahead when nothing is pending, or when the pending request carries no
			// chat messages; in that case the older task is cancelled below and replaced. A
			// pending request whose message list is null blocks sending.
			if ((permessage == null)
					|| (permessage != null && permessage.getMList() != null && permessage
							.getMList().size() <= 0)) {
				if (messageList != null && messageList.size() > 0) {// 处理任务
					YTLog.error(TAG, "messageList数据：" + messageList.toJson());
					MessageRequest data = new MessageRequest();
					// 合并聊天记录
					Group<MessageRequest.m> mList = new Group<MessageRequest.m>();
					// 合并阅读信息
					Group<MessageRequest.r> rList = new Group<MessageRequest.r>();
					// 保存当前聊天对象
					Group<ChatUserInfo.ChatInfo> chatInfoList = new Group<ChatUserInfo.ChatInfo>();
					Group<ChatUserInfo> chaUserInfoList = new Group<ChatUserInfo>();
					// 合并删除记录
					Group<Integer> tList = new Group<Integer>();
					// A chatInfo/chatUserInfo pair is kept only for items that have messages and
					// both values set, so index i in both lists refers to the same item.
					for (MessageRequest messageItem : messageList) {

						if (messageItem != null) {

							if (messageItem.getMList() != null
									&& messageItem.getMList().size() > 0) {// 合并聊天记录
								mList.addAll(messageItem.getMList());
								if (messageItem.chatInfo != null
										&& messageItem.chatUserInfo != null) {
									chatInfoList.add(messageItem.chatInfo);
									chaUserInfoList
											.add(messageItem.chatUserInfo);
								}
							}

							if (messageItem.getRList() != null
									&& messageItem.getRList().size() > 0) {// 合并阅读记录

								rList.addAll(messageItem.getRList());
							}

							if (messageItem.t != null && messageItem.t.size() > 0) {// 合并删除记录
								tList.addAll(messageItem.t);
							}
						}
					}

					data.setMList(mList);
					data.setRList(rList);
					data.t = tList;
					data.l = ChatRoomService._maxId;

					MessageRequest.p p = new MessageRequest.p();
					p.lat = RuntimeService.getInstance().getLat();
					p.lng = RuntimeService.getInstance().getLng();
					data.setP(p);
					YTLog.error(TAG, "发送前data" + data.toJson());
					cancelTask();
					YTLog.error(TAG, "开始新任务~~~~~~~~");
					permessage = data;
					messageList.clear();
					TaskParams params = new TaskParams();
					// m, r and t are sent only when non-empty, while l and p are always sent. For
					// example, merging three empty requests gives params holding just l and p.
					if (data.getMList().size() > 0) {
						params.put("m", data.getMList().toJson());
					}
					if (data.getRList().size() > 0) {
						params.put("r", data.getRList().toJson());
					}
					if (data.t.size() > 0) {
						params.put("t", data.t.toJson());
					}
					params.put("l", data.l);
					params.put("p", data.getP().toJson());

					YTLog.error(TAG, "发送前TaskParams" + params.toString());

					TaskParams replayParams = new TaskParams();
					replayParams.put("replay", true);
					task = new LongPollingTask();

					// The listener is set before execute: the result arrives on the main thread,
					// which may be before this timer thread gets past execute.
					task.setListener(new TaskAdapter() {
						@Override
						public void loading(boolean flag) {

						};

						@Override
						public void onPostExecute(GenericTask task,
								TaskResult result) {
							YTLog.error(TAG, "LongPollingTask onPostExecute");
							super.onPostExecute(task, result);
							try {
								if (result == TaskResult.OK) {
									permessage = null;
									if (task.getDataInfo() == null
											|| !(task.getDataInfo() instanceof MessageResponse)) {
										handler.postDelayed(messageRunnable,
												1000);
										return;
									}

									MessageResponse info = (MessageResponse) task
											.getDataInfo();
									YTLog.error(TAG, "发送后:" + info.toJson());

									// The i-th id in info.s belongs to the i-th recorded chat: a
									// positive id sets status 2, and zero or a negative id sets
									// status 4. If s is longer than chatInfoList, get throws and
									// the catch queues an empty request.
									if (info.s != null && info.s.size() > 0) {
										for (int i = 0; i < info.s.size(); i++) {
											chatInfoList.get(i)
													.setId(info.s.get(i));
											chatInfoList.get(i)
													.setStatus(
															info.s.get(i) > 0 ? 2
																	: 4);
											ChatRoomService.DAL
													.analyse(
															chaUserInfoList
																	.get(i),
															chatInfoList.get(i),
															null);
										}
									}

									// 处理消息
									Callbacker callback = new Callbacker();
									// Polling resumes one second later only if this callback runs
									// and Commond.isHasParams accepts its values for
									// MessageRequest.
									callback.setOnCallback(new ICallback() {
										@Override
										public void call(Object... values) {
											if (Commond.isHasParams(
													MessageRequest.class, values)) {
												MessageRequest data = (MessageRequest) values[0];
												YTLog.error(TAG, "接受消息的信息:"
														+ data.toJson());
												handler.postDelayed(
														messageRunnable, 1000);
											}
										}
									});
									ChatRoomService.DAL.analyse(null, info,
											callback);
								}
							} catch (Exception e) {
								YTLog.error(TAG,
										"LongPollingTask onPostExecute ex:", e);
								addMessage(new MessageRequest());
							}
						}

						@Override
						public void onFailed(GenericTask task) {
							super.onFailed(task);
							YTLog.error(TAG, "LongPollingTask onFailed");
							permessage = null;
							try {
								// A Boolean result alone decides whether to retry after one
								// second. Any other failure marks every recorded chat as failed
								// (status 4, id -1), and it retries after seven seconds only for
								// HTTP 500, 502 or 503.
								if (task.getDataInfo() instanceof Boolean) {
									YTLog.error(TAG,
											"LongPollingTask 重新起一个");
									boolean isReplay = (Boolean) task
											.getDataInfo();
									if (isReplay) {
										handler.postDelayed(messageRunnable,
												1000);
									}
								} else {
									if (chatInfoList.size() > 0
											&& chaUserInfoList.size() > 0) {
										for (int i = 0; i < chatInfoList.size(); i++) {
											ChatUserInfo.ChatInfo item = chatInfoList.get(i);
											item.setStatus(4);
											item.setId(-1);
											ChatRoomService.DAL.analyse(
													chaUserInfoList.get(i),
													chatInfoList.get(i), null);
										}

									}

									if (task.getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY
											|| task.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR
											|| task.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
										handler.postDelayed(messageRunnable,
												7000);
									}
								}
							} catch (Exception e) {
								YTLog.error(TAG,
										"LongPollingTask onFailed ex:", e);
							}

						}
					});
					task.execute(params, replayParams);

				}
			}
		} catch (Exception e) {
			// Clearing permessage lets addMessage accept the empty request posted one second
			// later.
			permessage = null;
			YTLog.error(TAG, "聊天线程出错:", e);
			handler.postDelayed(messageRunnable, 1000);
		}
	}
}
