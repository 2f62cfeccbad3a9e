/*
 * Second registration step: takes a nickname, sex and birthday and adds them to the Regist
 * received from RegistAccountActivity. initData ends the screen when the extras hold no "account"
 * entry. The step button runs doTask, which requires only a nickname, fills the Regist and sends
 * the same extras bundle, now also holding it under "person", to RegistPictureActivity. The
 * birthday text view is both the display and the stored value, written by a date picker as
 * yyyy-MM-dd.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.Regist;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class RegistPersonActivity extends XiehouBaseActivity {
	private static final String TAG = RegistPersonActivity.class.getSimpleName();
	private Button btnStep2;
	private EditText etName;
	private RadioButton rdMan;
	private RadioButton rdWoman;
	private TextView txtBrithday;
	private ArrayList<BasicNameValuePair> names = new ArrayList<BasicNameValuePair>();

	@Override
	protected int getLayoutId() {
		return R.layout.regist_person;
	}

	@Override
	protected void initWindow() {
		btnStep2 = (Button) findViewById(R.id.btnStep2);
		etName = (EditText) findViewById(R.id.etName);
		rdMan = (RadioButton) findViewById(R.id.rdMan);
		rdWoman = (RadioButton) findViewById(R.id.rdWoman);
		txtBrithday = (TextView) findViewById(R.id.txtBrithday);
	}

	@Override
	protected void setListen() {
		btnStep2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTask();
			}
		});
		txtBrithday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				// The picker opens on the date already shown, parsed with the same yyyy-MM-dd
				// format, or on today when the field is empty.
				String strBrithday = txtBrithday.getText().toString();
				Calendar d = Calendar.getInstance();
				if (!TextUtils.isEmpty(strBrithday)) {
					java.util.Date newDate = f.parse(strBrithday, new ParsePosition(0));
					d.setTime(newDate);
				}
				int year = d.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based, as DatePickerDialog expects, so no adjustment is
				// needed here.
				int month = d.get(Calendar.MONTH);
				int day = d.get(Calendar.DATE);
				DatePickerDialog dg = new DatePickerDialog(getInstance(), new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The deprecated Date constructor takes year minus 1900 and a 0-based
						// month: picking 12 May 1990 gives monthOfYear 4 and Date(90, 4, 12),
						// shown as 1990-05-12.
						txtBrithday.setText(f.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
					}
				}, year, month, day);
				dg.show();
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setText(R.string.step_prev);
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.header_person);
		txtTopTitle.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		// Without the Regist from step one the screen shows a message and finishes instead of
		// staying open.
		if (bundle == null || bundle.getSerializable("account") == null) {
			Commond.showInfo(getInstance(), "您的注册资料不完整，请返回上一步重新操作");
			finish();
		}
	}

	@Override
	protected void showLoading(boolean isShow) {

	}

	@Override
	protected String getAction() {
		return null;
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
		if (!waitingTask()) {
			String strName = etName.getText().toString().trim();
			String strBrithday = txtBrithday.getText().toString().trim();
			String strSex = "";
			// Sex is coded "0" when the man button is checked and "1" otherwise, so with neither
			// button checked it is "1".
			if (rdMan.isChecked()) {// 男
				strSex = "0";
			} else {// 女
				strSex = "1";
			}
			// Birthday may be empty; only the nickname is required.
			if (TextUtils.isEmpty(strName)) {
				Commond.showInfo(getInstance(), "请输入正确的昵称");
			} else {
				Bundle bundle = getIntent().getExtras();
				// The Regist comes from the incoming extras, is filled in and is put back under
				// "person", the key RegistPictureActivity reads; the bundle keeps "account" as
				// well, so the next screen receives both keys.
				Regist info = (Regist) bundle.getSerializable("account");
				info.setName(strName);
				info.setSex(strSex);
				info.setBirthday(strBrithday);

				bundle.putSerializable("person", info);
				Intent intent = new Intent();
				intent.setClass(getInstance(), RegistPictureActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}

}
