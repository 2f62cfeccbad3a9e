/*
 * Edits one free-text profile field named by the intent's "infoKey" extra. initData loads the
 * current value from "infoName" into etMyinfo, clearing the "未填写" placeholder, and picks a header
 * title for the key. The top-right button calls doTask, which sends the trimmed text under infoKey
 * through MyinfoeditTask. A true Boolean result returns the trimmed text as the "newValue" extra
 * with RESULT_OK and finishes, while false shows a failure message. initData writes to etMyinfo,
 * so initWindow must run before it.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrotia.base.app.Commond;
import com.evrotia.base.task.MyinfoeditTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MyInfoEditorActivity extends XiehouBaseActivity {
    /**
     * TAG
     */
    private static final String TAG = MyInfoEditorActivity.class.getSimpleName();
    private EditText etMyinfo;

    private GenericTask mMyinfoeditTask;
    private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();

    private String infoKey = "";
    private String infoName = "";
    private TaskListener mMyinfoeditTaskListener = new TaskAdapter() {
        @Override
        public void loading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                // Results other than OK, or data that is not a Boolean, are dropped without any
                // message.
                if (task.getDataInfo() instanceof Boolean) {
                    boolean info = ((Boolean) task.getDataInfo()).booleanValue();
                    if (info) {
                        setResult(RESULT_OK,
                                getIntent().putExtra("newValue", etMyinfo.getText().toString().trim()));
                        finish();
                    } else {
                        Commond.showInfo(MyInfoEditorActivity.getInstance(), "修改失败");
                    }

                }
            }
        }
    };

    @Override
    protected void showLoading(final boolean isLoading) {

    }

    @Override
    protected boolean waitingTask() {
        return waitingTask(mMyinfoeditTask);
    }

    @Override
    protected void cancelTask() {
        cancelTask(mMyinfoeditTask);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.myinfo_editor;
    }

    @Override
    protected void initWindow() {
        etMyinfo = (EditText) findViewById(R.id.etMyinfo);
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
        // The placeholder, compared ignoring case, means no value yet, so the box starts empty
        // instead of showing it as text.
        if (infoName.equalsIgnoreCase("未填写")) {
            infoName = "";
        }
        etMyinfo.setText(infoName);

        btnTopBack.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.header_save);
        btnTopRight.setVisibility(View.VISIBLE);
        String title = "修改资料";
        // Keys are matched ignoring case; any key not listed keeps the generic "修改资料" title.
        if ("nickName".equalsIgnoreCase(infoKey)) {
            title = "修改昵称";
        } else if ("sign".equalsIgnoreCase(infoKey)) {
            title = "修改签名";
        } else if ("favor".equalsIgnoreCase(infoKey)) {
            title = "修改爱好";
        } else if ("profession".equalsIgnoreCase(infoKey)) {
            title = "修改职业";
        } else if ("company".equalsIgnoreCase(infoKey)) {
            title = "修改公司";
        } else if ("school".equalsIgnoreCase(infoKey)) {
            title = "修改学校";
        } else if ("frequentPlace".equalsIgnoreCase(infoKey)) {
            title = "修改常去地";
        } else if ("site".equalsIgnoreCase(infoKey)) {
            title = "修改主页";
        } else if ("email".equalsIgnoreCase(infoKey)) {
            title = "修改邮箱";
        }
        txtTopTitle.setText(title);
        txtTopTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void doReceive(Intent intent) {

    }

    @Override
    protected void doTask() {
        // A second tap while the previous submission is still reported as waiting is ignored.
        if (!waitingTask(mMyinfoeditTask)) {
            TaskParams params = new TaskParams();
            // Surrounding spaces are dropped; an empty box still submits, sending an empty string
            // for the key.
            params.put(infoKey, etMyinfo.getText().toString().trim());
            mMyinfoeditTask = new MyinfoeditTask();
            mMyinfoeditTask.setListener(mMyinfoeditTaskListener);
            mMyinfoeditTask.execute(params);
        }
    }

    @Override
    protected String getAction() {
        return null;
    }
}
