/*
 * Shows a three-page help screen: an about text whose first two characters are styled, a swipeable
 * gallery of five help images, and a user agreement rendered from HTML. initWindow inflates the
 * three page layouts into one TabHost and registers each page as a tab by tag. Three radio
 * buttons, wired in setListen, pick the page through onCheckedChanged. initData fills the pages,
 * opens the tab named by the intent's "tab" extra and checks the matching button so that button
 * and page agree. No background task runs here, so the task hooks do nothing.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrotia.base.adapter.ViewFlowAdapter;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.widget.CircleFlowIndicator;
import com.evrotia.base.widget.ViewFlow;

import java.util.ArrayList;

/**
 * 关于页面
 */
public class SettingHelpActivity extends XiehouBaseActivity implements
		OnCheckedChangeListener {
	private final static String TAG = SettingHelpActivity.class
			.getSimpleName();
	private TabHost mTabHelp;
	private TextView txtSettingAbout, txtSettingUser;
	private RadioButton rdAbout, rdHelp, rdUser;
	private ViewFlow viewflow;
	private CircleFlowIndicator viewflowindic;

	@Override
	protected void showLoading(boolean isLoading) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_help;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void initWindow() {
		mTabHelp = (TabHost) findViewById(R.id.tabHelp);
		// setup must run before addTab because this TabHost is taken from a layout rather than
		// from a TabActivity.
		mTabHelp.setup();
		LayoutInflater lf = LayoutInflater.from(getInstance());
		// inflate with a root attaches the layout and returns that root. So aboutContent, helpContent
		// and userContent are all the same tab content view, and each lookup searches all three
		// layouts. The ids must stay unique across them.
		View aboutContent = lf.inflate(R.layout.setting_help_tabs1, mTabHelp
				.getTabContentView());
		View helpContent = lf.inflate(R.layout.setting_help_tabs2, mTabHelp
				.getTabContentView());
		View userContent = lf.inflate(R.layout.setting_help_tabs3, mTabHelp
				.getTabContentView());

		txtSettingAbout = (TextView) aboutContent.findViewById(R.id.txtSettingAbout);
		viewflow = (ViewFlow) helpContent.findViewById(R.id.viewflow);
		viewflowindic = (CircleFlowIndicator) helpContent
				.findViewById(R.id.viewflowindic);
		txtSettingUser = (TextView) userContent.findViewById(R.id.txtSettingUser);

		// setContent takes ids of views inside the layouts inflated above, so the inflation has to
		// come first. Each tab's tag and indicator text are the same string, and onCheckedChanged
		// must switch by exactly these tags.
		mTabHelp
				.addTab(mTabHelp.newTabSpec("setting_help_tabs1")
						.setIndicator("setting_help_tabs1").setContent(
								R.id.layoutSettingAboutIntr));
		mTabHelp.addTab(mTabHelp.newTabSpec("setting_help_tabs2")
				.setIndicator("setting_help_tabs2").setContent(
						R.id.layoutSettingHelp));
		mTabHelp.addTab(mTabHelp.newTabSpec("setting_help_tabs3")
				.setIndicator("setting_help_tabs3").setContent(
						R.id.layoutSettingUserAgreement));

		rdAbout = (RadioButton) findViewById(R.id.rdAbout);
		rdHelp = (RadioButton) findViewById(R.id.rdHelp);
		rdUser = (RadioButton) findViewById(R.id.rdUser);
	}

	@Override
	protected void setListen() {
		rdAbout.setOnCheckedChangeListener(this);
		rdHelp.setOnCheckedChangeListener(this);
		rdUser.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.setting_aboutTitle);
		txtTopTitle.setVisibility(View.VISIBLE);

		// The about text is first converted to half-width characters, then its first two
		// characters get a colour, bold and a 40-pixel size. The converted string must be at least
		// two characters long, or setSpan throws IndexOutOfBoundsException.
		SpannableString sp = new SpannableString(ToDBC(getString(R.string.setting_about_str)));
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#009ACD")), 0, 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(40), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtSettingAbout.setText(sp);
		txtSettingUser
				.setText(Html.fromHtml(getString(R.string.setting_user_Agreement)));

		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.help_1);
		list.add(R.drawable.help_2);
		list.add(R.drawable.help_3);
		list.add(R.drawable.help_4);
		list.add(R.drawable.help_5);
		viewflow.setAdapter(new ViewFlowAdapter(getInstance(), list), 0);
		viewflow.setFlowIndicator(viewflowindic);
		viewflow.setSelection(0);
		// A missing extra gives 0. The value 1 checks rdHelp and 2 checks rdUser; 0 and any other
		// value, such as 7, fall to the default, so rdAbout ends up checked.
		int tab = getIntent().getIntExtra("tab", 0);
		mTabHelp.setCurrentTab(tab);
		switch (tab) {
		case 1:
			rdHelp.setChecked(true);
			break;
		case 2:
			rdUser.setChecked(true);
			break;
		default:
			rdAbout.setChecked(true);
			break;
		}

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
	protected void doReceive(Intent intent) {

	}

	@Override
	protected void doTask() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked acts. Calls with isChecked false, from a button
		// being unchecked, are ignored, so one selection switches the tab once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rdAbout:
				mTabHelp.setCurrentTabByTag("setting_help_tabs1");
				break;
			case R.id.rdHelp:
				mTabHelp.setCurrentTabByTag("setting_help_tabs2");
				break;
			case R.id.rdUser:
				mTabHelp.setCurrentTabByTag("setting_help_tabs3");
				break;
			}
		}
	}
	
	// 全角字符转半角
	private String ToDBC(String input) {   
	     // Works on a copy of the characters, so the input string is left as it is. The
	     // ideographic space 12288 becomes an ASCII space, and Chinese and other characters pass
	     // through unchanged.
	     char[] c = input.toCharArray();   
	     for (int i = 0; i< c.length; i++) {   
	         if (c[i] == 12288) {   
	           c[i] = (char) 32;   
	           continue;  
	        }   
	        // Both bounds are exclusive, so codes 65281 to 65374 are shifted down by 65248 onto 33
	        // to 126. Example: full-width A, 65313, becomes 65, which is 'A'.
	        if (c[i]> 65280&& c[i]< 65375)  
	            c[i] = (char) (c[i] - 65248);   
	     }   
	    return new String(c);   
	} 
	

}
