/*
 * A one-to-one chat screen with the user whose id arrives in the "uid" intent extra. initData
 * loads that conversation through ChatRoomService.DAL.getChatUserInfo into currentChatUserInfo and
 * shows its messages in listBase through a ChattingAdapter, paging back with the header button.
 * Text, face codes, gallery or camera pictures, voice recordings and a location marker all go out
 * through ChatRoomService.BLL.sendMessage, with type 0, 1, 2 or 3 as set on each path, and files
 * are uploaded first with Commond.fileUpload. Long-polling events from ChatRoomService reach
 * onLongPollingCall, are posted to mHandler and handled by analyse, which either toggles the
 * typing indicator or refreshes the list. Voice recording runs a 100 ms Timer whose ticks drive
 * the volume image and seconds counter in handleMessage.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.adapter.ChattingAdapter;
import com.evrotia.base.adapter.FaceAdapter;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ChatUserInfo.ChatInfo;
import com.evrotia.base.entity.Face;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.FaceUtils;
import com.evrotia.base.util.FileUtils;
import com.evrotia.base.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself in setListen as the long-polling listener, so chat events for the open
 * conversation arrive through onLongPollingCall.
 */
public class ChattingActivity extends XiehouBaseActivity implements ChatRoomService.BLL.OnLongPolling {
    private static final String TAG = ChattingActivity.class.getSimpleName();
    private FrameLayout layoutContent;
    private LinearLayout layoutTips;// 无聊天信息提示
    private View buttonView;// 查看历史数据按钮
    // 消息相关
    private LinearLayout layoutSendMessage;// 发送消息
    private LinearLayout layoutSendRecord;// 录音按钮
    private ListView listBase;
    private ChattingAdapter adapter;
    // chat select
    private LinearLayout layoutChatPop;
    private LinearLayout layoutPushBlack;// 推到黑名单
    private LinearLayout layoutComplaint;// 举报
    private ImageView imgMessage;// 发消息图标
    private ImageView imgCamera;// 照相
    private ImageView imgPicture;// 相册
    private ImageView imgSpeak;// 说话
    private ImageView imgLocation;
    private ImageView imgAdd;// 弹窗图标
    private ImageView imgSmile;// 表情
    private Button btnSubmit;// 提交
    private EditText etMessage;// 聊天输入编辑框
    private GridView grdFace;// 表情栏
    private TextView txtInputStatus;// 输入状态
    private Button btnMore;
    // 录音相关
    private LinearLayout layoutPromRecord;
    private ImageView imgRecordClose;
    private TextView txtRecordSecond;
    private ImageView imgRecordLoading;
    private Button btnRecordStop;
    private LinearLayout layoutStartRecord;// 开始录音
    private LinearLayout layoutEndRecord;// 结束录音
    private TextView txtStartRecord;// 开始录音
    private TextView txtEndRecord;// 结束录音
    /**
     * The what value the recording Timer sends every tick; handleMessage matches on it to redraw
     * the volume level and elapsed seconds.
     */
    private final int MESSAGE_RECORD = 200;
    private Timer mTimer;// 定时计时器
    private TimerTask mTimerTask;// 定时任务
    /**
     * Stays 0 when the intent carries no "uid" extra; initData also copies it into
     * ChatRoomService.mCurrentChatUser.
     */
    private int uid = 0;// 对方UID
    private ArrayList<BasicNameValuePair> historyParams = new ArrayList<BasicNameValuePair>();
    private User mYourSelf = null;
    /**
     * strNote keeps the chosen complaint reason so mSuspectTaskListener can quote it; PhotoPath is
     * set just before the camera starts and read back in onActivityResult.
     */
    private String strNote = "", PhotoPath = "";
    /**
     * Null until the getChatUserInfo callback in initData fills it, and set back to null in
     * onDestroy; the send paths and analyse read it without a null check.
     */
    private ChatUserInfo currentChatUserInfo = null;
    /**
     * Time in milliseconds when the current take started; handleMessage subtracts it from the
     * clock to get the seconds shown.
     */
    private long beginTime = 0;
    /**
     * Turned true by handleMessage once a take passes one whole second, read by the end-record
     * button to decide whether to upload, and cleared by every stop path.
     */
    private boolean isRecordSucess = false;
    /**
     * The same File is passed to every recording start and to the voice upload.
     */
    private File mRecorderFile = new File(FileUtils.TEMP_FILE + File.separator
            + "tempFileAmr.amr");
    private Timer mGetMessageTimer;// 定时计时器
    private TimerTask mGetMessageTimerTask;// 定时任务
    /**
     * Shared by listBase and layoutContent: a touch on either closes the add panel and the face
     * grid.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideAddMore();
                hideSmileMore();
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and the
            // content keeps its own handling.
            return false;
        }
    };

    /**
     * Both task listeners at the end call this, so their loading callbacks change nothing on
     * screen.
     */
    @Override
    protected void showLoading(final boolean isShow) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatting;
    }

    @Override
    protected void initWindow() {
        layoutContent = (FrameLayout) findViewById(R.id.layoutContent);
        layoutSendMessage = (LinearLayout) findViewById(R.id.layoutSendMessage);
        layoutSendRecord = (LinearLayout) findViewById(R.id.layoutSendRecord);
        listBase = (ListView) findViewById(R.id.listBase);
        layoutChatPop = (LinearLayout) findViewById(R.id.layoutChatPop);
        layoutTips = (LinearLayout) findViewById(R.id.layoutTips);
        layoutFilter = findViewById(R.id.in_filter_chatting);
        layoutPushBlack = (LinearLayout) findViewById(R.id.layoutPushBlack);
        layoutComplaint = (LinearLayout) findViewById(R.id.layoutComplaint);
        imgMessage = (ImageView) findViewById(R.id.imgMessage);
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        imgPicture = (ImageView) findViewById(R.id.imgPicture);
        imgSpeak = (ImageView) findViewById(R.id.imgSpeak);
        imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgSmile = (ImageView) findViewById(R.id.imgSmile);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etMessage = (EditText) findViewById(R.id.etMessage);
        etMessage.clearFocus();
        grdFace = (GridView) findViewById(R.id.grdFace);
        txtInputStatus = (TextView) findViewById(R.id.txtInputStatus);
        // Inflated with no parent and added in initData as the list's header; its btnMore loads
        // older messages.
        buttonView = getLayoutInflater().inflate(R.layout.button, null);
        btnMore = (Button) buttonView.findViewById(R.id.btnMore);
        btnMore.setText("查看以往数据");

        // 录音界面
        layoutPromRecord = (LinearLayout) findViewById(R.id.in_record);
        txtRecordSecond = (TextView) layoutPromRecord.findViewById(R.id.txtRecordSecond);
        imgRecordLoading = (ImageView) layoutPromRecord.findViewById(R.id.imgRecordLoading);
        btnRecordStop = (Button) layoutPromRecord.findViewById(R.id.btnRecordStop);
        layoutStartRecord = (LinearLayout) findViewById(R.id.layoutStartRecord);
        layoutEndRecord = (LinearLayout) findViewById(R.id.layoutEndRecord);
        txtStartRecord = (TextView) findViewById(R.id.txtStartRecord);
        txtEndRecord = (TextView) findViewById(R.id.txtStartRecord);
    }

    /**
     * Builds a fresh adapter over info's list each call instead of refreshing the old one.
     * isForward true scrolls to position adapter.getCount(): with the header at row 0 and five
     * messages in rows 1 to 5, that is row 5, the newest message; false scrolls to the header.
     */
    private void viewHistory(ChatUserInfo info, boolean hasNext, boolean isForward) {
        adapter = new ChattingAdapter(this, info.getChatList());
        listBase.setAdapter(adapter);
        listBase.smoothScrollToPosition(isForward ? adapter.getCount() : 0);
    }

    /**
     * Used by analyse for new events: it builds an adapter from currentChatUserInfo only if none
     * exists yet, else refreshes the current one, and then scrolls the same way as viewHistory.
     */
    private void refreshListView(boolean isForward) {
        YTLog.error(TAG, "listview刷新界面");
        if (null == adapter) {
            adapter = new ChattingAdapter(this, currentChatUserInfo.getChatList());
            listBase.setAdapter(adapter);
        } else {
            adapter.refresh();
        }
        listBase.smoothScrollToPosition(isForward ? adapter.getCount() : 0);
    }

    @Override
    protected void setListen() {
        // After this, every long-polling event calls onLongPollingCall on this activity.
        ChatRoomService.BLL.setOnLongPolling(this);
        btnTopRightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The profile screen gets the same uid this chat was opened with.
                intent.putExtra("uid", uid);
                intent.setClass(ChattingActivity.getInstance(), PersonInfoActivity.class);
                startActivity(intent);
            }
        });
        btnTopRightImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callbacker callback = new Callbacker();
                callback.setOnCallback(new ICallback() {
                    @Override
                    public void call(Object... params) {
                        // A result that is not a ChatUserInfo removes the header, so the button
                        // disappears; a page redraws the list and scrolls to the top, where the
                        // older messages are.
                        if (!(params[0] instanceof ChatUserInfo)) {
                            listBase.removeHeaderView(buttonView);
                        } else {
                            viewHistory((ChatUserInfo) params[0], true, false);
                        }
                    }
                });
                // This needs currentChatUserInfo. The button is the list's header, shown only once
                // the list has an adapter, which is set only after currentChatUserInfo is.
                currentChatUserInfo.getPrevPage().next(callback);
            }
        });
        imgAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face grid closes first so the two panels never stay open together; imgSmile
                // does the reverse.
                hideSmileMore();
                showAddMore();
            }
        });
        imgSmile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddMore();
                showSmileMore();
            }
        });
        etMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus sends status 1 for the conversation, if one is loaded, and jumps
                // straight to the last row so the newest messages stay above the keyboard.
                if (hasFocus) {
                    if (null != currentChatUserInfo) {
                        ChatRoomService.BLL.sendStatus(currentChatUserInfo, 1);
                    }
                    if (null != adapter && adapter.getCount() > 0) {
                        listBase.setSelection(adapter.getCount());// 设置选中最后一项
                    }
                }
            }
        });
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddMore();
                hideSmileMore();
                // An empty field shows a prompt and sends nothing; other text goes out as type 0
                // after StringUtils.formatFace.
                final String content = etMessage.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Commond.showInfo(ChattingActivity.this, "请输入内容");
                } else {
                    try {
                        ChatRoomService.BLL.sendMessage(currentChatUserInfo, 0,
                                StringUtils.formatFace(content), null);
                        // The input is emptied only once the message is taken; a failed send keeps it.
                        etMessage.setText("");
                    } catch (Exception e) {
                        YTLog.error(TAG, "ex:", e);
                        Commond.showInfo(ChattingActivity.this, "发送失败");
                    } finally {
                        etMessage.clearFocus();
                        Commond.hideSoftInput(ChattingActivity.this);
                        // Runs after both success and failure, so the keyboard closes and the
                        // no-messages tip hides even when the send threw.
                        layoutTips.setVisibility(View.GONE);
                    }
                }
            }
        });
        imgCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showAddMore toggles the add panel, so with it open this closes it before the
                // camera opens.
                showAddMore();
                // A fresh path per shot; onActivityResult checks that a file exists there before
                // uploading it.
                PhotoPath = FileUtils.buildFileName();
                Commond.takeCamera(ChattingActivity.this, PhotoPath);
            }
        });
        imgPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMore();
                Commond.takePhoto(ChattingActivity.this);
            }
        });
        imgSpeak.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the input bar to the voice controls; imgMessage switches back.
                showAddMore();
                showMessageOrRecord(false);
            }
        });
        imgMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMore();
                showMessageOrRecord(true);
                // Switching back to text also stops any take, through showMessageOrRecord, and
                // shows the start button again so the next take starts from it.
                showRecordStart(true);
            }
        });
        btnRecordStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping here hides the prompt and stops the recorder but never uploads, and the
                // dropped take no longer counts as recorded. Only layoutEndRecord sends a recording.
                isRecordSucess = false;
                try {
                    showRecordStart(true);
                    layoutPromRecord.setVisibility(View.GONE);
                    if (mTimer != null) {// 取消定时任务
                        mTimer.cancel();
                    }
                    Commond.takeRecordStop();
                } catch (Exception e) {
                    YTLog.error(TAG, "ex:", e);
                }

            }
        });
        layoutStartRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Swaps the start button for the end button and shows the recording prompt
                    // before the recorder starts.
                    showRecordStart(false);
                    layoutPromRecord.setVisibility(View.VISIBLE);
                    // Taken before the recorder starts, so the seconds counter includes the
                    // recorder's startup time.
                    beginTime = System.currentTimeMillis();
                    Commond.takeRecordStart(mRecorderFile);
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = MESSAGE_RECORD;
                            mHandler.sendMessage(msg);// 发送消息
                        }
                    };
                    mTimer = new Timer();
                    // No initial delay and a 100 ms period; the Timer thread touches no views and
                    // only sends MESSAGE_RECORD to mHandler.
                    mTimer.schedule(mTimerTask, 0, 100);
                } catch (Exception e) {
                    YTLog.error(TAG, "ex:", e);
                }
            }
        });
        layoutEndRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showRecordStart(true);
                    // stopRecord leaves isRecordSucess as it is, so the check below still sees
                    // whether this take ran past one second.
                    stopRecord();
                    if (isRecordSucess) {// 已录制
                        // The start button is disabled and relabelled while the upload runs; the
                        // upload callback enables it and restores its label whether or not a path
                        // came back.
                        layoutStartRecord.setEnabled(false);
                        txtStartRecord.setText(R.string.record_stop);
                        Callbacker callRecord = new Callbacker();
                        callRecord.setOnCallback(new ICallback() {
                            @Override
                            public void call(Object... params) {
                                layoutStartRecord.setEnabled(true);
                                txtStartRecord.setText(R.string.record_start);
                                if (Commond.isHasParams(String.class, params)) {
                                    try {
                                        ChatRoomService.BLL.sendMessage(currentChatUserInfo,
                                                2, (String) params[0], null);
                                    } catch (Exception e) {
                                        YTLog.error(TAG, "ex:", e);
                                    }
                                }
                            }
                        });
                        // When the upload returns a String, it is sent as a type 2 message; any
                        // other result sends nothing.
                        Commond.fileUpload(mRecorderFile, "", -1, false, callRecord);
                        // Cleared right after the upload starts, so a second tap on the end button
                        // cannot upload the same take again.
                        isRecordSucess = false;
                    }
                } catch (Exception e) {
                    YTLog.error(TAG, "ex:", e);
                }
            }
        });
        imgLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideAddMore();
                    // A location message is type 3 with the fixed text "positioning"; like the
                    // other sends, it needs currentChatUserInfo to be loaded.
                    ChatRoomService.BLL.sendMessage(currentChatUserInfo, 3,
                            "positioning", null);
                } catch (Exception e) {
                    YTLog.error(TAG, "ex:", e);
                }
            }
        });
        layoutPushBlack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
                // The filter menu is toggled away first, the same call btnTopRightImage2 makes;
                // the result is shown by mBlackListAddTaskListener.
                ChatRoomService.BLL.toBlack(uid, mBlackListAddTaskListener);
            }
        });
        layoutComplaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
                AlertDialog.Builder builder = new AlertDialog.Builder(ChattingActivity.this);
                builder.setTitle("举报该用户");
                builder.setItems(R.array.complaintlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in R.array.complaintlist, so the reason
                        // text is read from the same array the dialog lists.
                        strNote = getResources().getStringArray(R.array.complaintlist)[which];
                        ChatRoomService.BLL.inform(uid, strNote, mSuspectTaskListener);
                    }
                });
                builder.create().show();
            }
        });
        grdFace.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Face info = (Face) parent.getItemAtPosition(position);
                // The face's ubb code is appended to the end of the current text; a send later
                // passes it through StringUtils.formatFace.
                etMessage.setText(etMessage.getText().toString() + info.getUbb());
            }
        });
        // Lets the grid take focus in touch mode, so the listener below can hear it lose focus and
        // close the grid.
        grdFace.setFocusableInTouchMode(true);
        grdFace.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                YTLog.log(TAG, "hasFocus:" + hasFocus);
                // 失去焦点隐藏表情栏
                if (!hasFocus) {
                    hideSmileMore();
                }
            }
        });
        // Touching the list or the content area closes both panels, through mTouchListener.
        listBase.setOnTouchListener(mTouchListener);
        layoutContent.setOnTouchListener(mTouchListener);
    }

    @Override
    protected void initData() {
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopRightImage.setImageResource(R.drawable.footer_person_on);
        btnTopRightImage.setVisibility(View.VISIBLE);
        btnTopRightImage2.setImageResource(R.drawable.header_pushback);
        btnTopRightImage2.setVisibility(View.VISIBLE);
        // Falls back to 0 when the extra is missing; uid then identifies the partner for the
        // profile, blacklist, report and load calls.
        uid = getIntent().getIntExtra("uid", 0);// 对方UID
        // Set here and reset to 0 in onDestroy, so the service's static field holds this partner
        // only while the screen exists.
        ChatRoomService.mCurrentChatUser = uid;
        FaceAdapter faceAdapter = new FaceAdapter(getInstance(), new FaceUtils().getListFace());
        grdFace.setAdapter(faceAdapter);

        // For uid 10000 no empty view is set, so layoutTips does not stand in for an empty list.
        if (uid != 10000) {
            listBase.setEmptyView(layoutTips);
        }
        // The header goes in before any setAdapter call in this class; on older Android versions,
        // adding a header after the adapter throws.
        listBase.addHeaderView(buttonView);
        // A conversation already held with its user is shown at once; otherwise it is fetched by
        // uid and shown in the callback.
        if (null != currentChatUserInfo && null != currentChatUserInfo.getUser()) {
            ChatRoomService.BLL.sendStatus(currentChatUserInfo, 0);
            adapter = new ChattingAdapter(this, currentChatUserInfo.getChatList());
            listBase.setAdapter(adapter);
        } else {
            Callbacker callback = new Callbacker();
            callback.setOnCallback(new ICallback() {
                @Override
                public void call(Object... params) {
                    // A null or non-ChatUserInfo result leaves the screen empty and
                    // currentChatUserInfo null, so later sends have no conversation to use.
                    if (null == params[0] || !(params[0] instanceof ChatUserInfo)) {
                        return;
                    }
                    ChatUserInfo info = (ChatUserInfo) params[0];
                    String nickName = info.getUser().getNickName();
                    // Titles are cut to four characters plus an ellipsis: a nine-letter nickname
                    // such as "Alexander" shows as "Alex...".
                    if (nickName.length() > 4) {
                        nickName = nickName.substring(0, 4) + "...";
                    }
                    txtTopTitle.setText(nickName);
                    txtTopTitle.setVisibility(View.VISIBLE);
                    currentChatUserInfo = info;
                    YTLog.log(TAG,
                            "currentChatUserInfo:" + currentChatUserInfo.getUser().getNickName());
                    // 发送状态
                    ChatRoomService.BLL.sendStatus(currentChatUserInfo, 0);
                    // Loaded messages are shown at once and scrolled to the newest; an empty list
                    // leaves the adapter unset until a page or event arrives.
                    if (info.getChatList().size() > 0) {
                        viewHistory(info, true, true);
                    }
                    // 如果消息数量过少，则继续拉取
                    if (info.getChatList().size() < 10) {
                        Callbacker call = new Callbacker();
                        call.setOnCallback(new ICallback() {
                            @Override
                            public void call(Object... params) {
                                if (params[0] instanceof ChatUserInfo) {
                                    viewHistory((ChatUserInfo) params[0], true, true);
                                }
                            }
                        });
                        // With fewer than ten messages, one older page is fetched and the list is
                        // redrawn scrolled to the end; a non-ChatUserInfo result changes nothing.
                        info.getPrevPage().next(call);
                    }
                }
            });
            // The branch above runs only when this call brings a conversation back through its
            // callback.
            ChatRoomService.DAL.getChatUserInfo(uid, callback);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed picks skip both cases; the super call below runs either way.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Commond.TAKE_PHOTO:// 相册
                    if (null != data && null != data.getData()) {
                        Uri result = data.getData();
                        String[] projection = {
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
                        };
                        // Asks the media store for the file path column of the picked image; only
                        // the first row is used.
                        Cursor cur = managedQuery(result, projection, null, null, null);
                        if (cur.moveToNext()) {
                            String strImg = cur.getString(0);
                            YTLog.log(TAG, "相册图片地址：" + strImg);
                            Callbacker callPhoto = new Callbacker();
                            callPhoto.setOnCallback(new ICallback() {
                                @Override
                                public void call(Object... params) {
                                    if (Commond.isHasParams(String.class, params)) {
                                        try {
                                            ChatRoomService.BLL.sendMessage(currentChatUserInfo,
                                                    1, (String) params[0],
                                                    null);
                                        } catch (Exception e) {
                                            YTLog.error(TAG, "ex:", e);
                                        }
                                    }
                                }
                            });
                            // The picked file is uploaded, and a returned String is sent as a type
                            // 1 image message.
                            Commond.fileUpload(new File(strImg),"", -1, true, callPhoto);
                        }
                    }
                    break;
                case Commond.TAKE_CAMERA:// 拍照
                    // A missing file means no picture was saved at PhotoPath, so nothing is
                    // uploaded; a saved one is sent as type 1 like a gallery pick.
                    if (new File(PhotoPath).exists()) {
                        YTLog.log(TAG, "拍照图片地址：" + PhotoPath);
                        Callbacker callCamera = new Callbacker();
                        callCamera.setOnCallback(new ICallback() {
                            @Override
                            public void call(Object... params) {
                                if (Commond.isHasParams(String.class, params)) {
                                    try {
                                        ChatRoomService.BLL.sendMessage(currentChatUserInfo,
                                                1, (String) params[0], null);
                                    } catch (Exception e) {
                                        YTLog.error(TAG, "ex:", e);
                                    }
                                }
                            }
                        });
                        Commond.fileUpload(new File(PhotoPath),"", -1, true, callCamera);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getAction() {
        return "android.intent.action.ChattingActivity";
    }

    @Override
    protected boolean waitingTask() {
        return false;
    }

    @Override
    protected void cancelTask() {

    }

    @Override
    protected void doTask() {

    }

    @Override
    protected void doReceive(final Intent intent) {
    }

    @Override
    protected void onDestroy() {
        // Clears the static partner id, sends status -1 for the conversation and drops the local
        // reference before the recorder is stopped.
        ChatRoomService.mCurrentChatUser = 0;
        ChatRoomService.BLL.sendStatus(currentChatUserInfo, -1);
        currentChatUserInfo = null;
        if (mGetMessageTimer != null) {// 取消定时任务
            mGetMessageTimer.cancel();
        }
        // A take still recording when the screen goes is dropped: its ticking and the recorder stop.
        // A stop right after the start throws; the recorder is released all the same.
        try {
            stopRecord();
        } catch (Exception e) {
            YTLog.error(TAG, "ex:", e);
        }
        super.onDestroy();
    }

    /**
     * Status 100 shows the typing indicator; any other value, including the 101 used by analyse,
     * hides it.
     */
    private void ioStatus(int status) {
        txtInputStatus.setVisibility(status == 100 ? View.VISIBLE
                : View.GONE);
    }

    private void analyse(final ChatInfo chatInfo) {
        if (null != chatInfo) {
            // Events whose sender is neither the chat partner nor the signed-in user are ignored.
            // When currentChatUserInfo is still null this line throws, and onLongPollingCall's
            // catch logs it.
            if (chatInfo.getUserId() != currentChatUserInfo.getUser().getId()
                    && chatInfo.getUserId() != XiehouApplication.mApi.getCurrentUser().getId()) {
                return;
            }
            YTLog.error(TAG, "analyse消息:" + chatInfo.toJson());
            // Status 100 and 101 only switch the typing indicator and do not touch the message
            // list.
            if (chatInfo.getStatus() == 100
                    || chatInfo.getStatus() == 101) {
                ioStatus(chatInfo.getStatus());
                YTLog.error(TAG, "ioStatus:" + chatInfo.getStatus());
            } else {
                // Any other status counts as a message: the list refreshes and scrolls to the end.
                refreshListView(true);
                // A status 0 message from the partner is answered with a status 0 send for this
                // conversation.
                if (chatInfo.getUserId() == currentChatUserInfo.getUser().getId()
                        && chatInfo.getStatus() == 0) {
                    YTLog.error(TAG, "analyse消息状态变为-1");
                    ChatRoomService.BLL.sendStatus(currentChatUserInfo, 0);
                }
                // A message has arrived, so the typing indicator is hidden.
                ioStatus(101);
            }
        }
    }

    @Override
    public void onLongPollingCall(final ChatInfo chatInfo) {
        // Events come in through the service listener; posting to mHandler keeps analyse and its
        // view changes off that path, and the catch keeps a failing event from escaping the
        // Runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    analyse(chatInfo);
                } catch (Exception e) {
                    YTLog.error(TAG, "ex:", e);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_RECORD:
                // Ticks that arrive with no recorder object or no prompt layout change nothing.
                if (null != Commond.mMediaRecorder && null != layoutPromRecord) {
                    int level = 1;/* 音量级别 1 - 6级 */
                    int amplitude = Commond.mMediaRecorder.getMaxAmplitude();// 获得录音的最大振幅
                    YTLog.log(TAG, "录音采样 " + amplitude);
                    // Maps the peak amplitude since the last read to six bands; for example 2500
                    // falls in the band from 2000 to below 4000, so level 3. Negative values reach
                    // the final else and count as level 1.
                    if (amplitude >= 0 && amplitude < 1000) {
                        level = 1;
                    } else if (amplitude >= 1000 && amplitude < 2000) {
                        level = 2;
                    } else if (amplitude >= 2000 && amplitude < 4000) {
                        level = 3;
                    } else if (amplitude >= 4000 && amplitude < 6000) {
                        level = 4;
                    } else if (amplitude >= 6000 && amplitude < 10000) {
                        level = 5;
                    } else if (amplitude >= 10000) {
                        level = 6;
                    } else {
                        level = 1;
                    }

                    // Sets the drawable level of imgRecordLoading to the band number; level 1 and
                    // any unmatched value both go through default.
                    switch (level) {
                        case 2:
                            imgRecordLoading.getDrawable().setLevel(2);
                            break;
                        case 3:
                            imgRecordLoading.getDrawable().setLevel(3);
                            break;
                        case 4:
                            imgRecordLoading.getDrawable().setLevel(4);
                            break;
                        case 5:
                            imgRecordLoading.getDrawable().setLevel(5);
                            break;
                        case 6:
                            imgRecordLoading.getDrawable().setLevel(6);
                            break;
                        default:
                            imgRecordLoading.getDrawable().setLevel(1);
                            break;
                    }
                    // Integer division in whole seconds: 1999 ms gives 1, which is not above 1, so
                    // the flag stays false; 2000 ms gives 2 and marks the take as recorded.
                    long seconds = (System.currentTimeMillis() - beginTime) / 1000;
                    if (seconds > 1) {
                        isRecordSucess = true;
                    }
                    txtRecordSecond.setText(seconds + "\"");
                }
                break;
            default:
                break;
        }
        // MESSAGE_RECORD and every other message are passed on to the base class as well.
        return super.handleMessage(msg);
    }

    /**
     * 显示添加面板
     */
    private void showAddMore() {
        // Toggles the panel: an open panel slides down and hides, a closed one slides up and
        // shows, and imgAdd shows button_add when closed and button_reduce when open.
        boolean isShow = layoutChatPop.getVisibility() == View.VISIBLE ? true : false;
        imgAdd.setImageResource(isShow ? R.drawable.button_add : R.drawable.button_reduce);
        if (!isShow) {
            Animation animUp = AnimationUtils.loadAnimation(getInstance(), R.anim.push_up_in);
            layoutChatPop.startAnimation(animUp);
            layoutChatPop.setVisibility(View.VISIBLE);
        } else {
            Animation animDown = AnimationUtils.loadAnimation(getInstance(), R.anim.push_down_out);
            layoutChatPop.startAnimation(animDown);
            layoutChatPop.setVisibility(View.GONE);
        }

    }

    private void showSmileMore() {
        // Toggles the face grid with the same two animations; it has no icon to change.
        boolean isShow = grdFace.getVisibility() == View.VISIBLE ? true : false;// 是否显示
        if (!isShow) {
            Animation animUp = AnimationUtils.loadAnimation(getInstance(), R.anim.push_up_in);
            grdFace.startAnimation(animUp);
            grdFace.setVisibility(View.VISIBLE);
        } else {
            Animation animDown = AnimationUtils.loadAnimation(getInstance(), R.anim.push_down_out);
            grdFace.startAnimation(animDown);
            grdFace.setVisibility(View.GONE);
        }
    }

    private void hideAddMore() {
        boolean isShowChatPop = (layoutChatPop.getVisibility() == View.VISIBLE ? true : false);
        if (isShowChatPop) {
            layoutChatPop.setVisibility(View.GONE);
            // Inside this branch isShowChatPop is true, so the icon always returns to button_add,
            // and the panel hides without the animation showAddMore plays.
            imgAdd.setImageResource(isShowChatPop ? R.drawable.button_add : R.drawable.button_reduce);
        }
    }

    private void hideSmileMore() {
        // Hides with no animation; calling it while the grid is hidden does nothing.
        boolean isShow = (grdFace.getVisibility() == View.VISIBLE ? true : false);// 是否显示
        if (isShow) {
            grdFace.setVisibility(View.GONE);
        }
    }

    /**
     * 显示录音或消息
     */
    private void showMessageOrRecord(boolean isShowMessage) {
        // Exactly one of the text bar and the voice bar is visible, and the icon shown is the one
        // that switches to the other mode.
        layoutSendMessage.setVisibility(isShowMessage ? View.VISIBLE : View.GONE);
        layoutSendRecord.setVisibility(isShowMessage ? View.GONE : View.VISIBLE);
        imgMessage.setVisibility(isShowMessage ? View.GONE : View.VISIBLE);
        imgSpeak.setVisibility(isShowMessage ? View.VISIBLE : View.GONE);
        // Switching to text stops the recorder and its Timer and drops the take, so a later end
        // tap uploads nothing.
        if (isShowMessage) {
            stopRecord();
            isRecordSucess = false;
        }
    }

    /**
     * 切换开始/结束录音按钮
     * 
     * @param isShowStart 是否显示开始录音按钮
     */
    private void showRecordStart(boolean isShowStart) {
        // Exactly one of the start and end buttons is visible at a time.
        layoutStartRecord.setVisibility(isShowStart ? View.VISIBLE : View.GONE);
        layoutEndRecord.setVisibility(isShowStart ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the prompt, cancels the tick Timer if one was made and stops the recorder; callers
     * clear isRecordSucess themselves when the take should be dropped.
     */
    private void stopRecord() {
        layoutPromRecord.setVisibility(View.GONE);
        if (mTimer != null) {// 取消定时任务
            mTimer.cancel();
        }
        Commond.takeRecordStop();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Shows a message only when the task ends OK with a Boolean: true names the blacklisted user
     * from the title text, false reports failure; any other result shows nothing.
     */
    private TaskListener mBlackListAddTaskListener = new TaskAdapter() {
        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            // The Boolean check also guards the cast below against other payload types.
            if (result == TaskResult.OK && task.getDataInfo() instanceof Boolean) {
                boolean info = ((Boolean) task.getDataInfo()).booleanValue();
                if (info) {
                    Commond.showInfo(ChattingActivity.getInstance(), "您成功地将"
                            + txtTopTitle.getText() + "加入黑名单   ");
                } else {
                    Commond.showInfo(ChattingActivity.getInstance(), "操作失败");
                }

            }
        }
    };
    /**
     * Any OK result shows a success message with the title and strNote, the reason picked in the
     * complaint dialog; every other result shows the already-reported message.
     */
    private TaskListener mSuspectTaskListener = new TaskAdapter() {

        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                Commond.showInfo(ChattingActivity.getInstance(),
                        "您成功地举报了" + txtTopTitle.getText() + "参与" + strNote);
            } else {
                Commond.showInfo(ChattingActivity.getInstance(), "该用户已被你举报，工作人员正在处理");
            }
        }
    };
}
