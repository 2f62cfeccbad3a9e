/*
 * Android service that runs two java.util.Timer threads around one shared MessageTimerTask: one
 * timer runs the task every 5 seconds, and the other hands it a new MessageRequest every 10
 * seconds. onCreate builds the task and both timers, the first onStart schedules them, and
 * onDestroy cancels both timers and then the task. Binding returns a LocalBinder whose getService
 * gives in-process clients this same service instance.
 */
package com.evrotia.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evrotia.base.app.MessageTimerTask;
import com.evrotia.base.entity.MessageRequest;
import com.evrotia.base.logging.YTLog;

import java.util.Timer;
import java.util.TimerTask;

public class ChattingService extends Service {

	private static final String TAG = ChattingService.class.getSimpleName();

	private IBinder mBinder = new LocalBinder();

	private Timer mTimerMessage;

	private Timer mTimerChatting;

	/**
	 * Shared by both timers: mTimerChatting runs it, and mTimerMessage's anonymous task calls
	 * addMessage on it, so it is used from two timer threads.
	 */
	private MessageTimerTask mMessageTimerTask;

	/** Set by the first onStart; a repeated start leaves the running timers as they are. */
	private boolean mStarted;

	public class LocalBinder extends Binder {
		public ChattingService getService() {
			return ChattingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		YTLog.error(TAG, "服务ChattingService onBind()~~~");
		return mBinder;
	}

	@Override
	public void onCreate() {
		YTLog.error(TAG, "服务ChattingService onCreate()~~~");
		mMessageTimerTask = new MessageTimerTask();
		mTimerChatting = new Timer();
		mTimerMessage = new Timer();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		YTLog.error(TAG, "服务ChattingService onStart()~~~");
		// Timer throws IllegalStateException if the same TimerTask is scheduled twice, so mStarted
		// keeps a repeated onStart from rescheduling. A delay of 0 makes the first run happen at
		// once.
		if (!mStarted && mTimerChatting != null && mMessageTimerTask != null) {
			mTimerChatting.schedule(mMessageTimerTask, 0, 5000);
			YTLog.log(TAG, "mTimerChatting启动");
		}
		if (!mStarted && mTimerMessage != null) {
			mTimerMessage.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on mTimerMessage's thread, so one request is added for roughly every
					// two runs of the task.
					mMessageTimerTask.addMessage(new MessageRequest());
				}
			}, 0, 10000);
			YTLog.log(TAG, "mTimerMessage启动");
		}
		mStarted = true;
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		YTLog.error(TAG, "服务ChattingService onDestroy()~~~");
		// Both timers are cancelled before cancelTask, so no later run reaches the stopped task. A
		// run already in progress is not interrupted by Timer.cancel.
		if (mTimerMessage != null) {
			mTimerMessage.cancel();
			YTLog.log(TAG, "mTimerMessage停止");
		}
		if (mTimerChatting != null) {
			mTimerChatting.cancel();
			YTLog.log(TAG, "mTimerChatting停止");
		}
		if (mMessageTimerTask != null) {
			mMessageTimerTask.cancelTask();
			YTLog.log(TAG, "mMessageTimerTask停止");
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		YTLog.error(TAG, "服务ChattingService onUnbind()~~~");
		return super.onUnbind(intent);
	}
}
