/*
 * Tests the settings tab of the main screen and the screens it opens, under Robolectric with the
 * test server. settingsTab() clicks the fifth tab and takes the SettingActivity the ActivityGroup
 * hosts. settings() also waits until the cache size is shown and the screen's opening status
 * request has ended. The status test uses settingsTab() alone and chooses a status while that
 * request runs. restart() drops the logged-in state and the RuntimeService singleton while
 * preferences stay, so what survives a new login is what was stored. seenByStrangers() asks the
 * nearby list without a session, to see whether a status hides the user.
 */
package com.evrotia.xiehou;

import static com.evrotia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.BlackListPage;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.util.FileUtils;
import com.evrotia.base.widget.ViewFlow;

/** The settings tab and the screens it opens: status, notifications, cache, password, blacklist, help, log out, leave. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
	/**
	 * The password every account here logs in with, and the old password of the password test.
	 */
	private static final String PW = "secret1";

	/** The stand-in's seed point, where i/position puts people. */
	private static final double LAT = 23.12875376482177, LNG = 113.27707701392677;

	@Before
	public void server()
	{
		TestServer.start();
	}

	/** Opens the fifth tab of the main screen and returns the settings screen it hosts, once it has measured the cache. */
	/** Opens the settings tab; its opening status request may still run. */
	private static SettingActivity settingsTab(Activity main)
	{
		main.findViewById(R.id.rdSetting).performClick();
		// The settings screen is the local activity with id SettingActivity_0, looked up after the
		// click that opens it.
		return (SettingActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("SettingActivity_0");
	}

	private static SettingActivity settings(Activity main)
	{
		SettingActivity s = settingsTab(main);
		// The screen sends its status as it opens.
		Ui.waitFor(() -> ((TextView) s.findViewById(R.id.txtClearCache)).length() > 0 && !s.waitingTask());
		return s;
	}

	/**
	 * A restart: the process state the app rebuilds at start (the RuntimeService singleton with its config, the session)
	 * is dropped, the stored preferences stay; then the user logs in again and opens the settings tab.
	 */
	private static SettingActivity restart(String account) throws Exception
	{
		XiehouApplication.uid = 0;
		XiehouApplication.e = "";
		XiehouApplication.isLogin = false;
		// Setting the private static instance to null makes the next getInstance build a new
		// singleton, so no config held in memory reaches the new login.
		Field instance = RuntimeService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return settings(Ui.login(account, PW));
	}

	private static boolean checked(Activity a, int id)
	{
		return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
	}

	/** Whether a stranger (nobody logged in) finds the user among the people near the seed point. */
	private static boolean seenByStrangers(int uid)
	{
		try
		{
			// The empty session asks as a stranger would.
			String body = Ui.call("", "GET", "i/position/nearby/100000/0/" + LAT + "/" + LNG + "/2/4");
			// The id must stand whole after "id":, so uid 12 does not match 123.
			return Pattern.compile("\"id\":\\s*" + uid + "\\b").matcher(body).find();
		} catch (Exception e)
		{
			// Turns the checked exception into an unchecked one, so this can be called inside
			// Ui.waitFor lambdas.
			throw new RuntimeException(e);
		}
	}

	private static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void setMute(SettingActivity s, String begin, String end)
	{
		// Types both times into the dialog and confirms; idling lets the screen apply or refuse
		// them.
		s.findViewById(R.id.btnSetTime).performClick();
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.etBeginTime)).setText(begin);
		((EditText) d.findViewById(R.id.etEndTime)).setText(end);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle(20);
	}

	@Test
	public void onlineStatusIsSentAndKeptOneAtATime() throws Exception
	{
		String account = Ui.account("状态", 0);
		// Placed at the seed point before login so that strangers can find the user; the test
		// waits until they do.
		Ui.place(account, LAT, LNG);
		Activity main = Ui.login(account, PW);
		int uid = XiehouApplication.uid;
		Ui.waitFor(() -> seenByStrangers(uid));
		SettingActivity s = settingsTab(main);
		assertTrue(checked(s, R.id.rdStatusOnline));

		// chosen while the screen's own opening status request runs: sent after it
		assertTrue(s.waitingTask());
		// Invisible is sent after that request; stored Status 1 and absence from the nearby list
		// both show that it arrived.
		s.findViewById(R.id.layoutStatusInvisible).performClick();
		assertFalse(checked(s, R.id.rdStatusOnline));
		assertTrue(checked(s, R.id.rdStatusInvisible));
		assertFalse(checked(s, R.id.rdStatusInvisibleStranger));
		Ui.waitFor(() -> !seenByStrangers(uid) && RuntimeService.getInstance().getConfig(uid).Status == 1);

		s.findViewById(R.id.layoutStatusOnline).performClick();
		// Online is Status 0, and the user appears to strangers again.
		Ui.waitFor(() -> seenByStrangers(uid) && RuntimeService.getInstance().getConfig(uid).Status == 0);

		s.findViewById(R.id.layoutStatusInvisibleStranger).performClick();
		assertFalse(checked(s, R.id.rdStatusOnline));
		assertFalse(checked(s, R.id.rdStatusInvisible));
		assertTrue(checked(s, R.id.rdStatusInvisibleStranger));
		// Invisible to strangers is Status 2, and a stranger's search misses the user too.
		Ui.waitFor(() -> !seenByStrangers(uid) && RuntimeService.getInstance().getConfig(uid).Status == 2);
	}

	@Test
	public void notificationSwitchesAndMutePeriodAreKeptAfterRestart() throws Exception
	{
		String account = Ui.account("提醒", 1);
		SettingActivity s = settings(Ui.login(account, PW));
		// All three switches start on; clicking a row toggles its box.
		assertTrue(checked(s, R.id.chkNewsEnable) && checked(s, R.id.chkNewsRinging) && checked(s, R.id.chkNewsShake));
		s.findViewById(R.id.layoutNewsEnable).performClick();
		s.findViewById(R.id.layoutNewsShake).performClick();
		assertFalse(checked(s, R.id.chkNewsEnable));
		assertFalse(checked(s, R.id.chkNewsShake));

		String before = text(s, R.id.txtSetTime);
		// A begin time later than the end time is refused, and the shown period stays.
		setMute(s, "10:30", "08:00");
		assertEquals("开始时间不能晚于结束时间", Ui.toast());
		assertEquals(before, text(s, R.id.txtSetTime));
		setMute(s, "08:00", "10:30");
		assertEquals("08:00-10:30", text(s, R.id.txtSetTime));
		// A status change is also made, so it can be checked after the restart.
		s.findViewById(R.id.layoutStatusInvisible).performClick();
		Ui.waitFor(() -> RuntimeService.getInstance().getConfig(XiehouApplication.uid).Status == 1);

		s = restart(account);
		assertFalse(checked(s, R.id.chkNewsEnable));
		// Ringing was never touched and stays on after the restart.
		assertTrue(checked(s, R.id.chkNewsRinging));
		assertFalse(checked(s, R.id.chkNewsShake));
		assertEquals("08:00-10:30", text(s, R.id.txtSetTime));
		assertTrue(checked(s, R.id.rdStatusInvisible));
		s.findViewById(R.id.btnSetTime).performClick();
		// The dialog opens filled with the stored period.
		assertEquals("08:00", ((EditText) dialog().findViewById(R.id.etBeginTime)).getText().toString());
		assertEquals("10:30", ((EditText) dialog().findViewById(R.id.etEndTime)).getText().toString());
	}

	@Test
	public void wrongTimeFormatIsRefused() throws Exception
	{
		String account = Ui.account("时段", 0);
		SettingActivity s = settings(Ui.login(account, PW));
		String before = text(s, R.id.txtSetTime);
		// 8点 is not HH:mm. The config's Mutespan keeps the same text the screen shows.
		setMute(s, "8点", "10:00");
		assertEquals("请输入正确的时间格式", Ui.toast());
		assertEquals(before, text(s, R.id.txtSetTime));
		assertEquals(before, RuntimeService.getInstance().getConfig(XiehouApplication.uid).notify.Mutespan);
	}

	@Test
	public void imageCacheSizeIsShownAndCleared() throws Exception
	{
		Activity main = Ui.login(Ui.account("缓存", 0), PW);
		File cached = new File(FileUtils.TEMP_FILE, "cached-image");
		// A 3 MiB file of zeros is written before the screen opens, because the screen measures
		// the folder when it opens. It shows as 3 with two decimals in MB; other small files in
		// the folder only change the decimals.
		Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
		SettingActivity s = settings(main);
		String full = text(s, R.id.txtClearCache);
		assertTrue(full, full.matches("3\\.\\d\\dMB"));

		s.findViewById(R.id.layoutClearCache).performClick();
		// Clearing deletes the file, and what remains is shown in B or KB.
		Ui.waitFor(() -> !full.equals(text(s, R.id.txtClearCache)));
		assertFalse(cached.exists());
		assertTrue(text(s, R.id.txtClearCache), text(s, R.id.txtClearCache).matches("[\\d.]+(B|KB)"));
	}

	@Test
	public void passwordChecksInOrderThenChange() throws Exception
	{
		String account = Ui.account("密码", 1);
		SettingActivity s = settings(Ui.login(account, PW));
		s.findViewById(R.id.layoutPasswordUpdate).performClick();
		SettingPasswordActivity p = Ui.next(SettingPasswordActivity.class);
		EditText old = p.findViewById(R.id.etOldPassword), pw = p.findViewById(R.id.etNewPassword),
				again = p.findViewById(R.id.etReNewPassword);
		View ok = p.findViewById(R.id.btnUpdatePassword);
		// Checks go old, new, repeat, then match, each with its own toast. Only then does the
		// server refuse the wrong old password, and the screen stays open.
		ok.performClick();
		assertEquals("旧密码不能为空", Ui.toast());
		old.setText("wrong1");
		ok.performClick();
		assertEquals("新密码不能为空", Ui.toast());
		pw.setText("secret2");
		ok.performClick();
		assertEquals("重复密码不能为空", Ui.toast());
		again.setText("secret3");
		ok.performClick();
		assertEquals("两次新密码输入不一致,请重新输入", Ui.toast());
		again.setText("secret2");
		ok.performClick();
		Ui.waitToast("原密码不正确");
		assertFalse(p.isFinishing());

		// With the right old password the change succeeds, the screen finishes and clears its
		// fields, and logging in with secret2 shows the server took it.
		old.setText(PW);
		ok.performClick();
		Ui.waitToast("修改密码成功");
		assertTrue(p.isFinishing());
		assertEquals("", old.getText().toString());
		Ui.login(account, "secret2");
	}

	@Test
	public void blacklistIsPagedAndAPersonIsTakenOff() throws Exception
	{
		// Eleven other accounts, one more than the ten shown per page; their uids are kept for the
		// blacklist.
		int[] others = new int[11];
		for (int i = 0; i < others.length; i++)
		{
			others[i] = Ui.uid(Ui.session(Ui.account("被拉黑" + i, i % 2)));
		}
		SettingActivity s = settings(Ui.login(Ui.account("黑名单", 0), PW));
		s.findViewById(R.id.layoutBlackList).performClick();
		SettingBlackListActivity b = Ui.next(SettingBlackListActivity.class);
		ListView list = b.findViewById(R.id.listBase);
		Ui.waitFor(() -> list.getAdapter() != null);
		LinearLayout empty = b.findViewById(R.id.layoutEmpty);
		// An empty blacklist shows the empty layout with its message.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有黑名单用户", ((TextView) empty.findViewById(R.id.txt404)).getText().toString());

		// Eleven people put on my blacklist, as the profile screen does.
		for (int uid : others)
		{
			// Posted with the app's session, so the entries belong to the logged-in user.
			Ui.call(Ui.appSession(), "POST", "i/blacklist", "uid", String.valueOf(uid));
		}
		// The screen is reopened so it loads again. The first page holds ten, newest first, so
		// 被拉黑10, added last, leads, with one footer holding the more button.
		s.findViewById(R.id.layoutBlackList).performClick();
		b = Ui.next(SettingBlackListActivity.class);
		ListView rows = b.findViewById(R.id.listBase);
		Ui.waitFor(() -> rows.getAdapter() != null);
		assertEquals(10, people(rows));
		assertEquals(1, rows.getFooterViewsCount());
		assertEquals("被拉黑10", name(rows, 0));
		// The second page adds the last one, 被拉黑0, and the footer goes because nothing is left.
		b.findViewById(R.id.btnMore).performClick();
		Ui.waitFor(() -> people(rows) == 11);
		assertEquals(0, rows.getFooterViewsCount());
		assertEquals("被拉黑0", name(rows, 10));

		// Deleting from a row built for position 0 removes 被拉黑10, and 被拉黑9 becomes first.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("被拉黑10", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		row.findViewById(R.id.btnDelete).performClick();
		Ui.waitFor(() -> people(rows) == 10);
		assertEquals("被拉黑9", name(rows, 0));
		// The server is asked directly to confirm the removal.
		String left = Ui.call(Ui.appSession(), "GET", "i/blacklist?n=1");
		assertFalse(left.contains("被拉黑10"));
		assertTrue(left.contains("被拉黑9"));
	}

	private static int people(ListView rows)
	{
		// Footer rows counted by the adapter are not people.
		return rows.getAdapter().getCount() - rows.getFooterViewsCount();
	}

	private static String name(ListView rows, int i)
	{
		return ((BlackListPage.BlackList) rows.getAdapter().getItem(i)).getNickName();
	}

	@Test
	public void aboutHelpAndAgreementByTheirTabs() throws Exception
	{
		SettingActivity s = settings(Ui.login(Ui.account("帮助", 1), PW));
		s.findViewById(R.id.layoutAbout).performClick();
		SettingHelpActivity h = Ui.next(SettingHelpActivity.class);
		TabHost tabs = h.findViewById(R.id.tabHelp);
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(checked(h, R.id.rdAbout));
		// About opens on tab 0. Its text is the string resource with each full-width comma made
		// ASCII, and its first two characters are blue, 0xFF009ACD.
		Spanned about = (Spanned) ((TextView) h.findViewById(R.id.txtSettingAbout)).getText();
		assertEquals(h.getString(R.string.setting_about_str).replace('，', ','), about.toString());
		ForegroundColorSpan[] blue = about.getSpans(0, 2, ForegroundColorSpan.class);
		assertEquals(0xFF009ACD, blue[0].getForegroundColor());
		assertEquals(View.VISIBLE, h.findViewById(R.id.layoutSettingAboutIntr).getVisibility());

		((RadioButton) h.findViewById(R.id.rdHelp)).performClick();
		// The help tab shows a flow of five pages, starting with help_1.
		assertEquals("setting_help_tabs2", tabs.getCurrentTabTag());
		assertEquals(View.VISIBLE, h.findViewById(R.id.layoutSettingHelp).getVisibility());
		ViewFlow flow = h.findViewById(R.id.viewflow);
		assertEquals(5, flow.getAdapter().getCount());
		ImageView first = flow.getSelectedView().findViewById(R.id.imageView);
		assertEquals(R.drawable.help_1, shadowOf(first.getDrawable()).getCreatedFromResId());

		((RadioButton) h.findViewById(R.id.rdUser)).performClick();
		assertEquals("setting_help_tabs3", tabs.getCurrentTabTag());
		// The agreement is parsed from markup: no <b> tag remains, and its first character is
		// bold.
		Spanned agreement = (Spanned) ((TextView) h.findViewById(R.id.txtSettingUser)).getText();
		assertTrue(agreement.toString().startsWith("邂逅用户协议"));
		assertFalse(agreement.toString().contains("<b>"));
		assertEquals(Typeface.BOLD, agreement.getSpans(0, 1, StyleSpan.class)[0].getStyle());

		// The help row opens the same screen already on the second tab.
		s.findViewById(R.id.layoutHelp).performClick();
		h = Ui.next(SettingHelpActivity.class);
		assertEquals("setting_help_tabs2", ((TabHost) h.findViewById(R.id.tabHelp)).getCurrentTabTag());
		assertTrue(checked(h, R.id.rdHelp));
	}

	@Test
	public void logOutAfterConfirmingClearsTheSessionAndShowsTheLandingPage() throws Exception
	{
		String account = Ui.account("退出", 0);
		// A conversation to find after login: the user followed someone, which the server tells as a message.
		Ui.call(Ui.session(account), "POST", "i/friends", "to", "10001");

		SettingActivity s = settings(Ui.login(account, PW));
		// The conversation cache must hold that one entry first, so its clearing at logout can be
		// seen.
		Ui.waitFor(() -> ChatRoomService.cacheData.size() == 1);
		s.findViewById(R.id.btnExitLogin).performClick();
		AlertDialog d = dialog();
		assertEquals("是否确认退出登录？", shadowOf(d).getMessage().toString());
		// Logging out happens only after the confirm button; idling lets it finish.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle(20);

		Intent index = Ui.peek();
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		// CLEAR_TOP lets the landing page replace the screens above it.
		assertTrue((index.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Ui.next(IndexActivity.class);
		assertEquals(0, XiehouApplication.uid);
		assertEquals("", XiehouApplication.e);
		assertTrue(ChatRoomService.cacheData.isEmpty());
		try
		{
			// A request after logout must fail with HttpException. If it returns, the session
			// cookie survived, and the test fails.
			XiehouApplication.mApi.getHttpClient().get(XiehouApplication.mApi.getHttpClient().getFullUrl("i/blacklist"));
			throw new AssertionError("the session cookie was kept");
		} catch (HttpException expected)
		{
		}
	}

	@Test
	public void backGoesHomeFromTheMainScreenAndExitsFromTheLandingPage() throws Exception
	{
		Activity main = Ui.login(Ui.account("离开", 1), PW);
		// Back on the main screen starts the HOME intent and leaves the main screen running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = Ui.peek();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());

		// Back on the landing page asks first. Confirming finishes it and the earlier main screen
		// too.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(index.isFinishing());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle(20);
		assertTrue(index.isFinishing());
		assertTrue(main.isFinishing());
	}
}
