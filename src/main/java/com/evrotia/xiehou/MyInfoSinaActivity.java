/*
 * Binds a Sina Weibo account to the user's profile in two chained requests. doTask sends the
 * entered account, password and a fixed "app" value through MyInfoSinaTask. When that returns a
 * JSONObject without an "error" key, its "uid" goes to doTaskMyinfoedit, which sends the account
 * as "sina" and the uid as "sinaId" through MyinfoeditTask. A true result from that second task
 * shows a success message, returns the account as the "newValue" extra with RESULT_OK and
 * finishes. Both listeners drive the same progress bar through showLoading, and waitingTask and
 * cancelTask cover both tasks.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evrotia.base.app.Commond;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.MyInfoSinaTask;
import com.evrotia.base.task.MyinfoeditTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyInfoSinaActivity extends XiehouBaseActivity {
    /**
     * TAG
     */
    private static final String TAG = MyInfoSinaActivity.class.getSimpleName();
    /**
     * 新浪微博帐号
     */
    private EditText etSinaAccount;
    /**
     * 新浪微博密码
     */
    private EditText etSinaPassword;
    private ProgressBar progressLoading;
    private GenericTask mMyInfoSinaTask;
    private GenericTask mMyinfoeditTask;
    private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();
    private ArrayList<BasicNameValuePair> sinaParams = new ArrayList<BasicNameValuePair>();

    private String infoKey = "";
    private String infoName = "";

    /**
     * Handles the credential check: a JSON reply without "error" moves on to saving the binding, a
     * reply with "error" shows a busy message, and a failed task is reported as a wrong account or
     * password.
     */
    private TaskListener mMyInfoSinaTaskliListener = new TaskAdapter() {
        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                if (task.getDataInfo() instanceof JSONObject) {
                    JSONObject info = (JSONObject) task.getDataInfo();
                    if (!info.has("error")) {
                        // optInt yields 0 when "uid" is missing or not numeric, and that 0 is
                        // still passed on as sinaId.
                        int sinaUid = info.optInt("uid");
                        YTLog.log(TAG, "新浪微博帐号:" + sinaUid);
                        doTaskMyinfoedit(sinaUid);
                    } else {
                        Commond.showInfo(MyInfoSinaActivity.getInstance(), "服务器繁忙，请稍后");
                    }
                }
            }
        }

        @Override
        public void onFailed(GenericTask task) {
            super.onFailed(task);
            Commond.showInfo(MyInfoSinaActivity.getInstance(), "账号或者密码错误");
        }
    };

    /**
     * Handles the profile save; only a true Boolean under an OK result has any effect, so false or
     * other results leave the screen open with no message.
     */
    private TaskListener mMyinfoeditTasklListener = new TaskAdapter() {

        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                if (task.getDataInfo() instanceof Boolean) {
                    boolean info = ((Boolean) task.getDataInfo()).booleanValue();
                    if (info) {
                        Commond.showInfo(MyInfoSinaActivity.getInstance(), "微博绑定成功");
                        setResult(RESULT_OK, getIntent().putExtra("newValue",
                                etSinaAccount.getText().toString().trim()));
                        finish();
                    }
                }
            }
        }
    };

    /**
     * 显示加载进度条
     */
    @Override
    protected void showLoading(boolean isLoading) {
        // The null check covers loading callbacks that arrive before initWindow has looked up the
        // bar.
        if (progressLoading != null) {
            progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myinfo_sina;
    }

    @Override
    protected void initWindow() {
        progressLoading = (ProgressBar) findViewById(R.id.in_loading);
        etSinaAccount = (EditText) findViewById(R.id.etSinaAccount);
        etSinaPassword = (EditText) findViewById(R.id.etSinaPassword);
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
        infoName = getIntent().getStringExtra("infoName");

        btnTopBack.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.header_save);
        btnTopRight.setVisibility(View.VISIBLE);
        String title = "修改资料";
        if ("sina".equalsIgnoreCase(infoKey)) {
            title = "新浪微博";
        }
        txtTopTitle.setText(title);
        txtTopTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean waitingTask() {
        // The screen counts as busy while either request of the chain is pending.
        return waitingTask(mMyInfoSinaTask) || waitingTask(mMyinfoeditTask);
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
        // Both tasks are cancelled because the save can still be running after the check has
        // finished.
        cancelTask(mMyInfoSinaTask);
        cancelTask(mMyinfoeditTask);
    }

    @Override
    protected void doTask() {
        // Only the credential task is checked here; the save step has its own guard in
        // doTaskMyinfoedit.
        if (!waitingTask(mMyInfoSinaTask)) {
            TaskParams params = new TaskParams();
            params.put("uname", etSinaAccount.getText().toString().trim());
            params.put("upswd", etSinaPassword.getText().toString().trim());
            params.put("app", "xiehou");
            mMyInfoSinaTask = new MyInfoSinaTask();
            mMyInfoSinaTask.setListener(mMyInfoSinaTaskliListener);
            mMyInfoSinaTask.execute(params);
        }
    }

    /**
     * 提交微博绑定信息
     */
    protected void doTaskMyinfoedit(int sinaUid) {
        if (!waitingTask(mMyinfoeditTask)) {
            TaskParams params = new TaskParams();
            // The account text is read again at this point, after the check completes, rather than
            // taken from the values sent in doTask, so an edit made in between would be saved
            // instead.
            params.put("sina", etSinaAccount.getText().toString().trim());
            params.put("sinaId", sinaUid);
            mMyinfoeditTask = new MyinfoeditTask();
            mMyinfoeditTask.setListener(mMyinfoeditTasklListener);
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
