/*
 * Edits one date-valued profile field, named by the launching intent's "infoKey" extra, with a
 * DatePicker. initData fills the picker from the "infoName" extra and sets the header, and the
 * top-right button calls doTask. doTask formats the picked date, keeps that text in infoValue and
 * sends it under infoKey through MyinfoeditTask. The listener then returns the same text as the
 * "newValue" extra with RESULT_OK and finishes, or shows a failure message. initData reads
 * dateMyInfo, so initWindow must have bound it first.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.evrotia.base.app.Commond;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.MyinfoeditTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class MyInfoDayActivity extends XiehouBaseActivity {
    /**
     * TAG
     */
    private static final String TAG = MyInfoDayActivity.class.getSimpleName();
    private DatePicker dateMyInfo;

    private GenericTask mMyinfoeditTask;
    private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();

    private String infoKey = "";
    private String infoValue = "";
    /**
     * Starts as the current time, so the picker shows today when the intent holds the placeholder
     * text instead of a date.
     */
    private Date infoName = Calendar.getInstance().getTime();

    /**
     * 完成后的结果
     * 
     */
    private TaskListener mMyinfoeditTaskListener = new TaskAdapter() {
        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            // Only an OK result carrying a Boolean is handled; anything else leaves the screen
            // open with no message.
            if (result == TaskResult.OK) {
                if (task.getDataInfo() instanceof Boolean) {
                    boolean info = ((Boolean) task.getDataInfo()).booleanValue();
                    if (info) {
                        // infoValue is the exact string built in doTask, such as "1990-3-7", so
                        // the caller receives what was sent rather than the picker's raw fields.
                        setResult(RESULT_OK, getIntent().putExtra("newValue", infoValue));
                        finish();
                    } else {
                        Commond.showInfo(MyInfoDayActivity.getInstance(), "修改失败");
                    }
                }
            }
        }
    };

    /**
     * 显示Loading
     * 
     */
    @Override
    protected void showLoading(final boolean isLoading) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.myinfo_day;
    }

    @Override
    protected void initWindow() {
        dateMyInfo = (DatePicker) findViewById(R.id.dateMyInfo);
    }

    @Override
    protected void setListen() {
        btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTask();
            }
        });
    }

    @Override
    protected void initData() {
        infoKey = getIntent().getStringExtra("infoKey");
        try {
            // The placeholder "未填写", compared ignoring case, means no stored date, so the default
            // of today is kept.
            if (!getIntent().getStringExtra("infoName").equalsIgnoreCase("未填写")) {
                infoName = StringUtils.convertDate(getIntent().getStringExtra("infoName"));
            }
            // Date.getYear counts from 1900 and getMonth is 0-based like DatePicker, so 7 March
            // 1990 gives 90 + 1900 = 1990 and month 2. A ParseException above skips this call and
            // leaves the picker at its own default.
            dateMyInfo.updateDate(infoName.getYear() + 1900, infoName.getMonth(),
                    infoName.getDate());
        } catch (ParseException e) {
            YTLog.error(TAG, "ex:", e);
        }

        btnTopBack.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.header_save);
        btnTopRight.setVisibility(View.VISIBLE);
        String title = "修改资料";
        if ("birthday".equalsIgnoreCase(infoKey)) {
            title = "修改生日";
        }
        txtTopTitle.setText(title);
        txtTopTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean waitingTask() {
        return waitingTask(mMyinfoeditTask);
    }

    @Override
    protected String getAction() {
        return null;
    }

    @Override
    protected void doReceive(Intent intent) {

    }

    @Override
    protected void cancelTask() {
        cancelTask(mMyinfoeditTask);
    }

    @Override
    protected void doTask() {
        // A tap while mMyinfoeditTask is still reported as waiting starts nothing. The date has no
        // zero padding: year 1990, month index 2 and day 7 become "1990-3-7".
        if (!waitingTask(mMyinfoeditTask)) {
            // DatePicker months are 0-based
            infoValue = dateMyInfo.getYear() + "-" + (dateMyInfo.getMonth() + 1) + "-"
                    + dateMyInfo.getDayOfMonth();
            TaskParams params = new TaskParams();
            // The intent's key, for example "birthday", becomes the parameter name, so this screen
            // can submit any date field the caller names.
            params.put(infoKey, infoValue);
            mMyinfoeditTask = new MyinfoeditTask();
            mMyinfoeditTask.setListener(mMyinfoeditTaskListener);
            mMyinfoeditTask.execute(params);
        }
    }

    /**
     * 获取当前Activity
     * 
     */
    @Override
    protected Activity getActivity() {
        return this;
    }
}
