/*
 * Logs in an account that already has a message waiting from another account, then walks the main
 * screen. It checks that the chat service is started and bound, and that the unread badge counts
 * the waiting message. Each of the five footer tabs must load its activity into the content frame
 * with only its own icon lit, and ignoring all messages on the chat tab must hide the badge. Back
 * ends the walk by starting the home screen. The tab classes run under the shadows declared in
 * FriendsTest.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.service.ChattingService;

/** The main screen after a login: its five tabs, the chat service, the unread badge, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FriendsTest.RealTabActivity.class, FriendsTest.RealTabHost.class, FriendsTest.RealTabSpec.class })
public class MainTest
{
	@Before
	public void server()
	{
		TestServer.start();
	}

	@Test
	public void tabsServiceBadgeAndBack() throws Exception
	{
		String me = Ui.account("主人", 0);
		String peer = Ui.session(Ui.account("来信的", 1));
		// The message is posted before the login, so the badge has to show mail that arrived while
		// logged out; tid is the uid of the account about to log in.
		Ui.call(peer, "POST", "i/message/instant", "m", "[{\"tid\":" + Ui.uid(Ui.session(me)) + ",\"k\":0,\"c\":\"你好\"}]");
		MainActivity main = (MainActivity) Ui.login(me, "secret1");

		// ChattingService is started and bound
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ChattingService.class.getName(), service.getComponent().getClassName());
		// Both facts come from the application's shadow: the next started service must be
		// ChattingService, and at least one service connection must be bound.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

		// the message waiting since before the login is counted on the badge
		TextView badge = (TextView) main.findViewById(R.id.txtUnreadMessageCount);
		Ui.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		// each tab shows its screen in the frame, its icon on and the others off; the first is open at the start
		int[] tabs = { R.id.rdNearby, R.id.rdChat, R.id.rdFriends, R.id.rdPerson, R.id.rdSetting };
		int[] on = { R.drawable.footer_nearby_on, R.drawable.footer_chat_on, R.drawable.footer_friends_on, R.drawable.footer_person_on,
				R.drawable.footer_setting_on };
		int[] off = { R.drawable.footer_nearby, R.drawable.footer_chat, R.drawable.footer_friends, R.drawable.footer_person,
				R.drawable.footer_setting };
		Class<?>[] screens = { NearbyActivity.class, ChatActivity.class, FriendsActivity.class, MyInfoActivity.class, SettingActivity.class };
		FrameLayout content = (FrameLayout) main.findViewById(R.id.layoutContent);
		// Visits every tab once and then the first again. Step 0 taps nothing because the first
		// tab is open after login, and the closing 0 checks that returning to a tab still shows
		// its screen and icons.
		int[] order = { 0, 1, 2, 3, 4, 0 };
		for (int step = 0; step < order.length; step++)
		{
			int tab = order[step];
			if (step > 0)
			{
				main.findViewById(tabs[tab]).performClick();
			}
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[tab], shown.getClass());
			// The frame's first child must be the current tab activity's own decor view, so the
			// frame shows the tab just chosen.
			assertSame(shown.getWindow().getDecorView(), content.getChildAt(0));
			for (int i = 0; i < tabs.length; i++)
			{
				RadioButton rd = (RadioButton) main.findViewById(tabs[i]);
				// getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
				// above the label; only the current tab may show its _on drawable.
				assertEquals(i == tab ? on[i] : off[i], shadowOf(rd.getCompoundDrawables()[1]).getCreatedFromResId());
			}
			if (tab == 1)
			{
				// all messages ignored on the chat tab: the badge hides at 0
				shown.findViewById(R.id.btnTopRight).performClick();
				shown.findViewById(R.id.layoutIgnoreMessge).performClick();
				// Confirms the ignore-all dialog; the short idle lets the change reach the badge
				// before its visibility is read.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Ui.idle(10);
				assertEquals(View.GONE, badge.getVisibility());
			}
			if (tab == 4)
			{
				// the settings tab sends its status as it opens; the reply is not to reach the next test
				Ui.waitFor(() -> !((SettingActivity) shown).waitingTask());
			}
		}

		// Back leaves for the home screen
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the main screen is answered by starting an intent with ACTION_MAIN and
		// CATEGORY_HOME.
		Intent home = Ui.peek();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
