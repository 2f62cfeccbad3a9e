/*
 * Tests the nearby tab with people the test places itself. person() makes an account and sends its
 * position through the server's nearby search; nearby() stores a device position, logs a new
 * account in and returns the tab once its list has rows. list(), rows(), row() and res() read the
 * list view, its adapter without header and footer, a row's entry and a drawable's resource id.
 * offline() and pull() stand in for a dead network and a pull-down gesture. The tests cover row
 * contents, paging with the more button, refresh, the sex and time filter, and opening a profile.
 */
package com.evrotia.xiehou;

import static com.evrotia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.widget.MyListView;

/** The nearby tab: the list of people near me, its pages, pull to refresh, the filter, a row's profile. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest
{
	@Before
	public void server()
	{
		TestServer.start();
	}

	/** A new account whose position the server learns from its own nearby search at lat, lng; returns its session. */
	static String person(String nick, int sex, double lat, double lng, String... profile) throws Exception
	{
		String s = Ui.session(Ui.account(nick, sex));
		if (profile.length > 0)
		{
			Ui.call(s, "PUT", "i/user/update", profile);
		}
		// Only this search request carries the coordinates, so each person is made and searches
		// before the viewer's list loads.
		Ui.call(s, "GET", "i/position/nearby/1/0/" + lat + "/" + lng + "/2/4");
		return s;
	}

	/** Logs a new man in at lat, lng (his device's last position) and returns the nearby tab once it shows people. */
	static NearbyActivity nearby(double lat, double lng) throws Exception
	{
		String me = Ui.account("我", 0);
		// a phone's screen is in touch mode, so the list selects no row (its pull header stays on top)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Written before the login, so the tab finds this position when it first loads.
		Preferences.setCacheStr(RuntimeEnvironment.getApplication(), "gps", "{\"lat\":" + lat + ",\"lng\":" + lng + "}");
		NearbyActivity n = (NearbyActivity) ((ActivityGroup) Ui.login(me, "secret1")).getLocalActivityManager().getActivity("NearbyActivity_0");
		Ui.waitFor(() -> list(n).getAdapter() != null && rows(n).getCount() > 0);
		return n;
	}

	static MyListView list(NearbyActivity n)
	{
		return (MyListView) n.findViewById(R.id.pullListBase);
	}

	/** The rows (the list's adapter without its pull header and "more" footer). */
	static ListAdapter rows(NearbyActivity n)
	{
		// The list wraps its rows in a HeaderViewListAdapter for the pull header and the footer;
		// counts and indexes taken here exclude those views, unlike positions on the list itself.
		return ((HeaderViewListAdapter) list(n).getAdapter()).getWrappedAdapter();
	}

	static NearbyPage.Nearby row(NearbyActivity n, int i)
	{
		return (NearbyPage.Nearby) rows(n).getItem(i);
	}

	static int res(android.graphics.drawable.Drawable d)
	{
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void peopleNearMePagedRefreshedAndOpened() throws Exception
	{
		// A random spot between latitude 30–50 and longitude 60–100, so the people made below are
		// the nearest, and the other test's fixed spot is far away.
		double lat = 30 + Math.random() * 20, lng = 60 + Math.random() * 40;
		// She stands 0.001° north, about 111 m, which the row shows as 0.11km. Three more stand
		// 0.001° further apart each, and twenty from about 1.1 km out, so there are more people
		// than one page holds.
		String her = person("小雨", 1, lat + 0.001, lng, "sign", "周末去爬山", "sina", "xiaoyu2012");
		Ui.upload(her, Files.readAllBytes(Path.of("src/main/res/drawable/help_1.png")));
		person("阿明", 0, lat + 0.002, lng);
		person("丙", 0, lat + 0.003, lng);
		person("丁", 1, lat + 0.004, lng);
		for (int i = 0; i < 20; i++)
		{
			person("远" + i, 0, lat + 0.01 + 0.0001 * i, lng);
		}
		NearbyActivity n = nearby(lat, lng);
		MyListView list = list(n);
		assertEquals("附近", ((TextView) n.findViewById(R.id.txtTopTitle)).getText().toString());

		// the nearest first: name, age, distance|since when, sign, her colours, her Weibo and photo-count icons, her photo
		View row = rows(n).getView(0, null, list);
		assertEquals("小雨", text(row, R.id.txtName));
		// Her age is this year minus 1990, the birth year the assertion expects.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(row, R.id.txtAge));
		assertTrue(text(row, R.id.txtDistance), text(row, R.id.txtDistance).matches("0\\.11km\\|\\d+秒前"));
		assertEquals("周末去爬山", text(row, R.id.txtSign));
		assertEquals(R.drawable.bg_sex_woman, res(row.findViewById(R.id.layoutAgeSex).getBackground()));
		assertEquals(R.drawable.sex_woman_white, res(((ImageView) row.findViewById(R.id.imgSex)).getDrawable()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgIconSina).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgIconPhotoCount).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imgIconQq).getVisibility());
		ImageView photo = (ImageView) row.findViewById(R.id.imgPhoto);
		Ui.waitFor(() -> photo.getDrawable() != null);
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != IImageCache.mDefaultBitmap);
		row = rows(n).getView(1, null, list);
		assertEquals("阿明", text(row, R.id.txtName));
		assertEquals(R.drawable.bg_sex_man, res(row.findViewById(R.id.layoutAgeSex).getBackground()));
		assertEquals(View.GONE, row.findViewById(R.id.imgIconSina).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imgIconPhotoCount).getVisibility());

		// the server counts more people than one page: "more", even tapped twice, adds the next page once, nobody twice
		assertEquals(10, rows(n).getCount());
		assertEquals(1, list.getFooterViewsCount());
		n.findViewById(R.id.btnMore).performClick();
		// The second tap may come while the first page request is still running; the idle gives
		// any extra page time to arrive before the ids are checked for duplicates.
		n.findViewById(R.id.btnMore).performClick();
		Ui.waitFor(() -> rows(n).getCount() > 10);
		Ui.idle(300);
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(n).getCount(); i++)
		{
			assertTrue(ids.add(row(n, i).getId()));
		}

		// a pull with no network keeps the list, and "more" then adds to it
		View loading = ((MainActivity) n.getParent()).progressLoading;
		// With no network, the pull shows the main screen's loading view and hides it again,
		// leaving the rows as they were; the next more then loads the third page, making 30.
		offline(() -> {
			pull(list);
			assertEquals(View.VISIBLE, loading.getVisibility());
			Ui.waitFor(() -> loading.getVisibility() == View.GONE);
		});
		n.findViewById(R.id.btnMore).performClick();
		Ui.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(30, rows(n).getCount());

		// someone new comes nearer; pulling the list down reloads it from the first page
		String newcomer = person("新来的", 1, lat, lng);
		Ui.idle(100);
		pull(list);
		Ui.waitFor(() -> "新来的".equals(row(n, 0).getName()));
		assertEquals(10, rows(n).getCount());

		// a row opens that person's profile
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Ui.uid(newcomer), open.getIntExtra("uid", 0));
	}

	/** Runs the step with no network: every request of the app is refused, as by an unreachable proxy. */
	static void offline(Runnable step)
	{
		String port = System.getProperty("http.proxyPort");
		// The JDK bypasses the proxy for local hosts by default. An empty nonProxyHosts sends
		// local requests through the proxy too, and connections to proxy port 1 are refused.
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("http.proxyPort", "1");
		try
		{
			step.run();
		} finally
		{
			// Restored in finally, so later steps and tests reach the server again even when the
			// step throws.
			System.clearProperty("http.nonProxyHosts");
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A finger drawn down the list from its top, far enough to refresh. */
	static void pull(MyListView list)
	{
		// DOWN near the top at y 20, moves to 200 and then 400, and UP at 400: a 380-pixel drag
		// over 300 ms, every event sharing the down time t.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/**
	 * Women seen in the last 15 minutes: the filter reloads the list with them, and "more" goes on with them. Near here
	 * are also women last seen earlier (the seed's, 45 minutes to days ago), whom neither page may show.
	 */
	@Test
	public void filterBySexAndTimeReloadsAndPages() throws Exception
	{
		// Ten women stand 0.0001° apart going north, one woman 0.05° north (about 5.6 km), and a
		// man 0.00005° south, nearest of all, so row 0 is the man until the filter applies.
		double lat = 23.1395, lng = 113.2702;
		for (int i = 0; i < 10; i++)
		{
			person("女" + i, 1, lat + 0.0001 * (i + 1), lng);
		}
		person("远一点", 1, lat + 0.05, lng);
		person("男", 0, lat - 0.00005, lng);
		NearbyActivity n = nearby(lat, lng);
		assertEquals("男", row(n, 0).getName());
		View filter = n.findViewById(R.id.in_filter_nearby);
		n.findViewById(R.id.btnTopLeft).performClick();
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals("15分钟", ((TextView) n.findViewById(R.id.rdTime1)).getText().toString());
		// rdSex3 and rdTime1 choose women and 15 minutes. btnOk hides the filter and reloads from
		// the first page, where 女0, the nearest woman, comes first.
		n.findViewById(R.id.rdSex3).performClick();
		n.findViewById(R.id.rdTime1).performClick();
		n.findViewById(R.id.btnOk).performClick();
		assertEquals(View.GONE, filter.getVisibility());
		Ui.waitFor(() -> row(n, 0).getName().equals("女0"));
		n.findViewById(R.id.btnMore).performClick();
		// The eleven women made here exceed one page, so more must add rows beyond ten; every row
		// must be a woman updated within 15 × 60000 = 900,000 ms.
		Ui.waitFor(() -> rows(n).getCount() > 10);
		for (int i = 0; i < rows(n).getCount(); i++)
		{
			assertEquals(1, row(n, i).getGender());
			assertTrue(row(n, i).getName(), System.currentTimeMillis() - row(n, i).getUpdateTime().getTime() < 15 * 60000);
		}
	}
}
