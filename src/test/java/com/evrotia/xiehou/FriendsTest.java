/*
 * Drives the friends tab end to end against a local test server, with Robolectric shadows that let
 * the tab screens be created and started. Helpers log in, open the tab, wait for a list's first
 * load, and read its rows, empty text and pull gesture. The helpers build up in order: `friends`
 * opens the tab, `list` waits on one of its child screens, and `rows`/`names` read that list's
 * adapter. The tests check follows and fans with paging, refreshing and opening a profile, then
 * the sort panel, and finally the nickname search.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.entity.User;
import com.evrotia.base.widget.MyListView;

/** The friends tab: the people I follow and my fans, their sort, and finding people by nickname. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FriendsTest.RealTabActivity.class, FriendsTest.RealTabHost.class, FriendsTest.RealTabSpec.class })
public class FriendsTest
{
	/**
	 * Android's own TabActivity and TabHost, as the friends tab needs them: Robolectric's stand-ins hand the activity a
	 * new TabHost outside its layout, and their tabs start no screen.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup
	{
	}

	// Has no methods, so this replaces Robolectric's own TabHost shadow and calls go to TabHost's
	// code while the view-group shadowing still applies.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	// Empty, so the tab specs run TabHost.TabSpec's own code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	// Runs before every test, so the server is started before any account is made or screen
	// opened.
	@Before
	public void server()
	{
		TestServer.start();
	}

	/** Logs account in at lat, lng (its device's last position) and opens the third tab of the main screen. */
	static FriendsActivity friends(String account, double lat, double lng) throws Exception
	{
		// Writes the cached position before login so the main screen reads it as the device's last
		// position; the value is the same JSON shape of lat and lng that IndexTest checks.
		Preferences.setCacheStr(RuntimeEnvironment.getApplication(), "gps", "{\"lat\":" + lat + ",\"lng\":" + lng + "}");
		Activity main = Ui.login(account, "secret1");
		main.findViewById(R.id.rdFriends).performClick();
		// The friends tab is a child of the main screen's activity group, so it is fetched from
		// that group's local activity manager rather than started as its own screen.
		return (FriendsActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("FriendsActivity_0");
	}

	/** The list of a tab ("FocusList" or "FansList") once its first load is done. */
	static ListView list(FriendsActivity f, String tab)
	{
		// Each tab's list lives in a child activity that is created only when its tab is shown, so
		// this waits for the child and then for its adapter.
		Ui.waitFor(() -> f.getLocalActivityManager().getActivity(tab) != null);
		ListView l = (ListView) f.getLocalActivityManager().getActivity(tab).findViewById(R.id.pullListBase);
		Ui.waitFor(() -> l.getAdapter() != null);
		return l;
	}

	/** The rows of a list (its adapter without the pull header and "more" footer). */
	static ListAdapter rows(ListView l)
	{
		ListAdapter a = l.getAdapter();
		// Lists with a header or footer wrap their adapter; unwrapping leaves only the data rows,
		// so counts and indexes here skip the pull header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static List<String> names(ListView l)
	{
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(l).getCount(); i++)
		{
			Object row = rows(l).getItem(i);
			// The follow and fan lists hold FriendsPage.Friends rows and the search list holds
			// User rows, which read the nickname through getnickName and getNickName as they
			// stand.
			names.add(row instanceof FriendsPage.Friends ? ((FriendsPage.Friends) row).getnickName() : ((User) row).getNickName());
		}
		return names;
	}

	static String empty(ListView l)
	{
		View empty = l.getEmptyView();
		// Fails unless the empty view is visible, so the returned text is the message actually
		// shown.
		assertEquals(View.VISIBLE, empty.getVisibility());
		return ((TextView) empty.findViewById(R.id.txt404)).getText().toString();
	}

	/** The list scrolled to its top (its hidden pull header first) and pulled down. */
	static void pull(ListView l)
	{
		// The large negative scroll reaches the top whatever the list's length, and the wait makes
		// sure the hidden header is the first visible position before the gesture starts.
		l.scrollListBy(-10000);
		Ui.waitFor(() -> l.getFirstVisiblePosition() == 0);
		NearbyTest.pull((MyListView) l);
	}

	/** A new account whose position the server learns from its nearby search at lat, lng; returns its session. */
	static String person(String nick, double lat, double lng) throws Exception
	{
		String s = Ui.session(Ui.account(nick, 1));
		// The nearby search carries lat and lng, so the server stores this account's position as a
		// side effect.
		Ui.call(s, "GET", "i/position/nearby/1/0/" + lat + "/" + lng + "/2/4");
		return s;
	}

	/** Fans come and are paged and refreshed; a fan's row opens her profile, where I follow her back into my follows. */
	@Test
	public void followsAndFansListedPagedRefreshedAndOpened() throws Exception
	{
		String me = Ui.account("我", 0);
		int myId = Ui.uid(Ui.session(me));
		FriendsActivity f = friends(me, 23.1, 113.3);
		assertEquals("好友", ((TextView) f.findViewById(R.id.txtTopTitle)).getText().toString());
		ListView follows = list(f, "FocusList");
		assertEquals("你还没有关注任何人", empty(follows));
		f.findViewById(R.id.rdFriends2).performClick();
		ListView fans = list(f, "FansList");
		assertEquals("你还没有粉丝", empty(fans));

		// eleven follow me: a pull loads the first ten, newest first, and "more" the eleventh
		for (int i = 0; i < 11; i++)
		{
			// Each new account sends a follow to my id, which makes her one of my fans.
			Ui.call(person("粉丝" + i, 23.1, 113.3), "POST", "i/friends", "to", String.valueOf(myId));
		}
		pull(fans);
		Ui.waitFor(() -> rows(fans).getCount() == 10);
		// The eleventh fan made, 粉丝10, comes first, which shows the list is newest first; the
		// second page holds only 粉丝0.
		assertEquals("粉丝10", names(fans).get(0));
		View row = rows(fans).getView(0, null, fans);
		assertEquals("粉丝10", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// The single footer is the "more" button; it is removed once a page returns fewer than
		// ten, as the zero count after the eleventh row shows.
		assertEquals(1, fans.getFooterViewsCount());
		fans.findViewById(R.id.btnMore).performClick();
		Ui.waitFor(() -> rows(fans).getCount() == 11);
		// A set of the eleven names being size 11 shows the second page repeated no row from the
		// first.
		assertEquals(11, new HashSet<>(names(fans)).size());
		assertEquals(0, fans.getFooterViewsCount());

		// one more follows me: a pull reloads from the first page, the newcomer on top
		String last = person("新粉丝", 23.1, 113.3);
		Ui.call(last, "POST", "i/friends", "to", String.valueOf(myId));
		pull(fans);
		Ui.waitFor(() -> "新粉丝".equals(names(fans).get(0)));
		// Ten rows and the footer back show the pull replaced the list with the first page instead
		// of adding to it.
		assertEquals(10, rows(fans).getCount());
		assertEquals(1, fans.getFooterViewsCount());

		// her row opens her profile; I follow her back, and my follows show her
		fans.performItemClick(fans.getChildAt(1), 1, 0);
		PersonInfoActivity p = Ui.next(PersonInfoActivity.class);
		assertEquals(Ui.uid(last), p.getIntent().getIntExtra("uid", 0));
		// The relation text is set once the profile finishes loading, so the follow click waits
		// for it.
		Ui.waitFor(() -> "我的粉丝".equals(((TextView) p.findViewById(R.id.txtRelate)).getText().toString()));
		p.findViewById(R.id.rdFocus).performClick();
		Ui.waitToast("你已成功关注了新粉丝");
		f.findViewById(R.id.rdFriends1).performClick();
		pull(follows);
		Ui.waitFor(() -> rows(follows).getCount() == 1);
		assertEquals("新粉丝", names(follows).get(0));
	}

	/**
	 * Three I follow, followed in the order A, B, C, nearest B, C, A, last logged in A, C, B: the sort panel's OK
	 * reloads my follows in each order, also while a pull still loads.
	 */
	@Test
	public void sortReloadsTheShownList() throws Exception
	{
		// Each run uses a random area, and the four accounts are placed 0.01 to 0.03 degrees of
		// latitude apart inside it.
		double lat = 10 + Math.random() * 10, lng = 10 + Math.random() * 10;
		String a = Ui.account("甲", 1), b = Ui.account("乙", 1), c = Ui.account("丙", 1), me = Ui.account("我", 0);
		Ui.place(a, lat + 0.03, lng);
		Ui.place(b, lat + 0.01, lng);
		Ui.place(c, lat + 0.02, lng);
		Ui.place(me, lat, lng);
		String mine = Ui.session(me);
		for (String s : new String[] { a, b, c })
		{
			// The short sleep gives each follow, and below each login, its own time, so the orders
			// by time are certain.
			Thread.sleep(5);
			Ui.call(mine, "POST", "i/friends", "to", String.valueOf(Ui.uid(Ui.session(s))));
		}
		for (String s : new String[] { b, c, a })
		{
			Thread.sleep(5);
			Ui.session(s);
		}
		FriendsActivity f = friends(me, lat, lng);
		ListView follows = list(f, "FocusList");
		Ui.waitFor(() -> rows(follows).getCount() == 3);
		// The default order is newest follow first: followed A, B, C gives 丙, 乙, 甲.
		assertEquals(List.of("丙", "乙", "甲"), names(follows));

		View panel = f.findViewById(R.id.in_filter_friends);
		f.findViewById(R.id.btnTopLeft).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		f.findViewById(R.id.rdSortDistance).performClick();
		f.findViewById(R.id.btnOk).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// By distance B is 0.01 away, C 0.02 and A 0.03, giving 乙, 丙, 甲.
		Ui.waitFor(() -> names(follows).equals(List.of("乙", "丙", "甲")));

		f.findViewById(R.id.btnTopLeft).performClick();
		f.findViewById(R.id.rdSortLogin).performClick();
		f.findViewById(R.id.btnOk).performClick();
		// By last login, the sessions were opened in the order B, C, A, so the newest first is 甲,
		// 丙, 乙.
		Ui.waitFor(() -> names(follows).equals(List.of("甲", "丙", "乙")));

		f.findViewById(R.id.btnTopLeft).performClick();
		f.findViewById(R.id.rdSortAdd).performClick();
		f.findViewById(R.id.btnOk).performClick();
		Ui.waitFor(() -> names(follows).equals(List.of("丙", "乙", "甲")));

		// a new sort that arrives while a pull still loads: the new order is loaded, not the pull's
		follows.scrollListBy(-10000);
		Ui.waitFor(() -> follows.getFirstVisiblePosition() == 0);
		f.findViewById(R.id.btnTopLeft).performClick();
		f.findViewById(R.id.rdSortDistance).performClick();
		f.findViewById(R.id.btnOk).performClick();
		// The pull starts right after OK has begun the distance load; the wait passes only if the
		// list ends in the distance order, whichever load finishes last.
		NearbyTest.pull((MyListView) follows);
		Ui.waitFor(() -> names(follows).equals(List.of("乙", "丙", "甲")));
	}

	/** Opens the search from the friends tab's add button. */
	static FriendsFindActivity find() throws Exception
	{
		FriendsActivity f = friends(Ui.account("我", 0), 23.1, 113.3);
		f.findViewById(R.id.btnTopRightImage).performClick();
		return Ui.next(FriendsFindActivity.class);
	}

	static void search(FriendsFindActivity find, String text)
	{
		((EditText) find.findViewById(R.id.etFindName)).setText(text);
		find.findViewById(R.id.btnFindSubmit).performClick();
	}

	/** Eleven people whose Chinese nickname holds the words searched for: found, paged, a row opens a profile. */
	@Test
	public void findByNicknamePagedAndOpened() throws Exception
	{
		StringBuilder word = new StringBuilder();
		// Writes the digits of the current nanosecond count in base 400 as characters counting up
		// from 0x4e00. For n = 1000 the loop gives 0x4e00 + 200, then n = 2 gives 0x4e02, then n =
		// 0 ends it. The word is new each run, so only this test's eleven accounts match it.
		for (long n = System.nanoTime(); n > 0; n /= 400)
		{
			word.append((char) (0x4e00 + n % 400));
		}
		String nick = word + " 小";
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < 11; i++)
		{
			// The second argument alternates between 0 and 1, so the matches are spread over both
			// values.
			ids.add(Ui.uid(Ui.session(Ui.account(nick + i, i % 2))));
		}
		FriendsFindActivity find = find();
		assertEquals("查找好友", ((TextView) find.findViewById(R.id.txtTopTitle)).getText().toString());
		// Blank text is refused with a toast before any search is sent.
		search(find, "  ");
		assertEquals("请输入好友昵称", Ui.toast());

		ListView list = (ListView) find.findViewById(R.id.listBase);
		search(find, nick);
		Ui.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
		View row = rows(list).getView(0, null, list);
		// Rows are matched by nickname prefix, since each of the eleven adds its number after the
		// shared part.
		assertTrue(((TextView) row.findViewById(R.id.txtName)).getText().toString().startsWith(nick));
		assertEquals(1, list.getFooterViewsCount());
		find.findViewById(R.id.btnMore).performClick();
		Ui.waitFor(() -> rows(list).getCount() == 11);
		assertEquals(0, list.getFooterViewsCount());
		Set<Integer> found = new HashSet<>();
		for (int i = 0; i < 11; i++)
		{
			found.add(((User) rows(list).getItem(i)).getId());
		}
		// Comparing id sets shows the two pages together hold exactly the eleven accounts made,
		// whatever their order.
		assertEquals(ids, found);

		list.performItemClick(list.getChildAt(2), 2, 0);
		// The profile is only checked as the next started intent, and its uid extra must equal the
		// id in row 2 of the rows.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((User) rows(list).getItem(2)).getId(), open.getIntExtra("uid", 0));
	}

	/** A nickname nobody has: the list shows "没有你找的人". */
	@Test
	public void findNobody() throws Exception
	{
		FriendsFindActivity find = find();
		ListView list = (ListView) find.findViewById(R.id.listBase);
		// The nanosecond suffix keeps the nickname unique, so the search is certain to find
		// nobody.
		search(find, "无此人" + System.nanoTime());
		Ui.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, rows(list).getCount());
		assertEquals("没有你找的人", empty(list));
	}
}
