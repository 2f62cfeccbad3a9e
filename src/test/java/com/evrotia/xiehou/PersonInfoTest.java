/*
 * Drives the profile screen under Robolectric against the test server. her() creates a woman near
 * a random point, uploads two photos and logs the viewer in beside her. profile() opens the screen
 * for her uid and waits until the relation text is filled. Each test then clicks the screen's
 * controls and checks texts, toasts, dialogs and the intents it starts. started() consumes the
 * application's started intents one at a time, so every check of it must follow the click that
 * caused it, in the same order.
 */
package com.evrotia.xiehou;

import static com.evrotia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.widget.MyGridView;
import com.evrotia.base.widget.ViewFlow;

/** Someone's profile and what it opens: follow, blacklist and report, chat, the photos, the Weibo page. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest
{
	@Before
	public void server()
	{
		// Runs before every test, so her() and every screen load find the server answering.
		TestServer.start();
	}

	/** A woman who wrote profile (name, value, ...) and put two more photos up, 111 m north of where I log in. */
	static int her(String nick, String... profile) throws Exception
	{
		// The viewer's point is random, with latitude between 30 and 50 and longitude between 60
		// and 100. She is placed 0.001 degrees of latitude north of it, about 111 m, which the
		// profile shows as 0.11km.
		double lat = 30 + Math.random() * 20, lng = 60 + Math.random() * 40;
		// The profile varargs are a flat list of name, value pairs, such as "sign", "周末去爬山". The
		// value returned is the handle that upload and uid take.
		String her = NearbyTest.person(nick, 1, lat + 0.001, lng, profile);
		// The path is relative to the project directory the tests run in; the same picture serves
		// for both uploads.
		byte[] png = Files.readAllBytes(Path.of("src/main/res/drawable/help_1.png"));
		Ui.upload(her, png);
		Ui.upload(her, png);
		// The viewer's cached GPS fix is written before the login, so the position the app has for
		// the viewer is this point, from which her distance is measured.
		Preferences.setCacheStr(RuntimeEnvironment.getApplication(), "gps", "{\"lat\":" + lat + ",\"lng\":" + lng + "}");
		// The viewer logs in last, so the app's session is the viewer's and not hers when the
		// screen opens.
		Ui.login(Ui.account("我", 0), "secret1");
		return Ui.uid(her);
	}

	/** Her profile as a row of the nearby list opens it, once loaded. */
	static PersonInfoActivity profile(int uid)
	{
		// setup() takes the activity through create, start and resume, so the screen begins
		// loading the uid extra at once.
		PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		// The tests treat a non-empty relation text as the sign that the profile has arrived;
		// reading fields before this could find them blank.
		Ui.waitFor(() -> text(p, R.id.txtRelate).length() > 0);
		return p;
	}

	static int shown(android.app.Activity a, int id)
	{
		// Returns View.VISIBLE, INVISIBLE or GONE as an int, compared against those constants.
		return a.findViewById(id).getVisibility();
	}

	static Intent started()
	{
		// Each call consumes one started intent, so calls must match clicks one for one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void profileFollowUnfollowAndWhatItOpens() throws Exception
	{
		// She gives sign, favor, school and the Weibo name and id, but no profession, company,
		// place or site, which the introduction must hide.
		int uid = her("小雨", "sign", "周末去爬山", "favor", "摄影", "school", "中山大学", "sina", "xiaoyu2012", "sinaId", "1801000001");
		PersonInfoActivity p = profile(uid);
		assertEquals("小雨", text(p, R.id.txtTopTitle));
		// The expected age is the current year minus 1990, so the check holds in any year it runs.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(p, R.id.txtAge));
		assertEquals("摩羯座", text(p, R.id.txtStar));
		assertEquals("周末去爬山", text(p, R.id.txtSign));
		// 0.001 degrees of latitude is about 111 m, shown rounded as 0.11km and followed by how
		// many seconds ago she was seen; the first argument makes a failure print the text.
		assertTrue(text(p, R.id.txtDistance), text(p, R.id.txtDistance).matches("0\\.11km \\d+秒前"));
		// She was created during this test, so her registration date is today.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(p, R.id.txtRegisterTime));
		assertEquals("陌生人", text(p, R.id.txtRelate));
		// getCreatedFromResId gives the drawable resource the background was built from.
		assertEquals(R.drawable.bg_sex_woman, shadowOf(p.findViewById(R.id.layoutAgeSex).getBackground()).getCreatedFromResId());
		// sina was given in her profile; no QQ field was, so that icon stays GONE.
		assertEquals(View.VISIBLE, shown(p, R.id.imgSinaWeibo));
		assertEquals(View.GONE, shown(p, R.id.imgQQWeibo));
		// her introduction: the rows she wrote, with their lines; the others hidden
		assertEquals(View.VISIBLE, shown(p, R.id.in_personinfo_introduce));
		assertEquals("摄影", text(p, R.id.txtFavor));
		assertEquals("中山大学", text(p, R.id.txtSchool));
		assertEquals(View.VISIBLE, shown(p, R.id.layoutSchoolSeparate));
		for (int gone : new int[] { R.id.laytouProfession, R.id.laytouProfessionSeparate, R.id.laytouCompany, R.id.layoutFrequentPlace, R.id.layoutSite })
		{
			assertEquals(View.GONE, shown(p, gone));
		}
		MyGridView photos = (MyGridView) p.findViewById(R.id.grdImages);
		// Her two uploads are among the three items of the grid.
		assertEquals(3, photos.getAdapter().getCount());

		// follow, then unfollow
		RadioButton focus = (RadioButton) p.findViewById(R.id.rdFocus);
		// Following answers with a toast naming her. The same button then reads as unfollow with
		// its pressed drawable, and a second click reverses both.
		focus.performClick();
		Ui.waitToast("你已成功关注了小雨");
		assertEquals("已关注", text(p, R.id.txtRelate));
		assertEquals("取消关注", focus.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable.
		assertEquals(R.drawable.footer_unfocus_on, shadowOf(focus.getCompoundDrawables()[1]).getCreatedFromResId());
		focus.performClick();
		Ui.waitToast("你已成功取消了对小雨的关注");
		assertEquals("陌生人", text(p, R.id.txtRelate));
		assertEquals("关  注", focus.getText().toString());

		// "message" opens the chat with her, a photo the gallery, the Weibo icon her Weibo page
		p.findViewById(R.id.rdMessage).performClick();
		// The message button starts the chat for her uid without waiting for any request.
		Intent chat = started();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(uid, chat.getIntExtra("uid", 0));
		// Position 1 is the second photo. The gallery must receive all three paths, and the
		// clicked one as CurrentImage.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent gallery = started();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) gallery.getSerializableExtra("Images")).size());
		assertEquals(photos.getAdapter().getItem(1), gallery.getStringExtra("CurrentImage"));
		p.findViewById(R.id.imgSinaWeibo).performClick();
		Intent weibo = started();
		assertEquals(SinaWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		// The Weibo screen gets the sinaId value, not the sina name, under sinaid, and her
		// nickname as UserName.
		assertEquals("1801000001", weibo.getStringExtra("sinaid"));
		assertEquals("小雨", weibo.getStringExtra("UserName"));
	}

	/** Her profile did not load (no network); following her still works and says so. */
	@Test
	public void followWhenHerProfileDidNotLoad() throws Exception
	{
		int uid = her("没网");
		// A one-element array lets the lambda hand back the screen it builds.
		PersonInfoActivity[] p = new PersonInfoActivity[1];
		// offline runs the block with the network cut. A GONE loading view shows that the failed
		// load has ended before the block returns.
		NearbyTest.offline(() -> {
			p[0] = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("uid", uid)).setup().get();
			Ui.waitFor(() -> shown(p[0], R.id.in_loading) == View.GONE);
		});
		// The follow is sent after the block, with the network back, so it reaches the server even
		// though the profile never loaded.
		p[0].findViewById(R.id.rdFocus).performClick();
		Ui.waitToast("你已成功关注了");
		assertEquals("已关注", text(p[0], R.id.txtRelate));
	}

	@Test
	public void blacklistAndReport() throws Exception
	{
		PersonInfoActivity p = profile(her("阿芳"));
		// Item 0 of the pushback dialog blacklists her; the expected toast keeps its trailing
		// spaces.
		p.findViewById(R.id.rdPushback).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Ui.waitToast("您成功地将阿芳加入黑名单   ");

		p.findViewById(R.id.rdPushback).performClick();
		// Item 1 opens a second dialog of reasons, and index 2 reports her for the third one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("色情活动", "诈骗活动", "广告推销", "骚扰他人", "其他违规行为"), Arrays.asList(reasons.getItems()));
		reasons.clickOnItem(2);
		Ui.waitToast("您成功地举报了阿芳参与广告推销");

		// once is enough: a second report is refused
		p.findViewById(R.id.rdPushback).performClick();
		// Reporting again with reason 0 is refused by the server, and the toast says she was
		// already reported.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Ui.waitToast("该用户已被你举报，工作人员正在处理");
	}

	/** Someone who wrote nothing: the profile says so in its own words and shows no empty rows. */
	@Test
	public void profileOfSomeoneWhoWroteNothing() throws Exception
	{
		PersonInfoActivity p = profile(her("无名"));
		// With no sign, a fixed text replaces it. With no introduction fields and no Weibo id,
		// both sections are GONE rather than shown empty.
		assertEquals("这家伙很懒，什么也没写哦", text(p, R.id.txtSign));
		assertEquals(View.GONE, shown(p, R.id.in_personinfo_introduce));
		assertEquals(View.GONE, shown(p, R.id.in_personinfo_weibo));
	}

	@Test
	public void galleryOfHerPhotos() throws Exception
	{
		PersonInfoActivity p = profile(her("相册"));
		MyGridView photos = (MyGridView) p.findViewById(R.id.grdImages);
		// Position 1 opens the gallery on its second page; the counter is one-based, so it reads
		// 2/3.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		GalleryActivity g = Ui.next(GalleryActivity.class);
		assertEquals("相册", text(g, R.id.txtTopTitle));
		assertEquals("2/3", text(g, R.id.txtGalleryPage));

		// a swipe to the left shows the next photo, loaded from the server (its large copy)
		ViewFlow flow = (ViewFlow) g.findViewById(R.id.flowGallery);
		// Lets the looper run so the flow is laid out before touch events arrive.
		Ui.idle(20);
		// A leftward drag of 210 pixels over 70 ms, from x 250 to x 40 at y 100, moves the flow
		// one page on, to 3/3.
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 100, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 50, 100, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 40, 100, 0));
		assertEquals("3/3", text(g, R.id.txtGalleryPage));
		View page = flow.getSelectedView();
		// The page's progress view goes GONE once its download ends.
		Ui.waitFor(() -> page.findViewById(R.id.proLoading).getVisibility() == View.GONE);
		ImageView image = (ImageView) page.findViewById(R.id.imgGallery);
		// A bitmap other than IImageCache.mDefaultBitmap means the downloaded picture replaced the
		// placeholder.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() != IImageCache.mDefaultBitmap);
		// The tag holds the address loaded, which is the _l copy of the photo.
		assertTrue(String.valueOf(image.getTag()).endsWith("_l.png"));
	}

	@Test
	public void herWeiboPage() throws Exception
	{
		PersonInfoActivity p = profile(her("小雨", "sinaId", "1801000001"));
		// Clearing the shared Weibo token makes the screen go through sign-in first.
		XiehouApplication.mWeibo.setAccessToken(null);
		p.findViewById(R.id.imgSinaWeibo).performClick();
		SinaWeiboActivity w = Ui.next(SinaWeiboActivity.class);
		assertEquals("小雨的微博", text(w, R.id.txtTopTitle));
		// no token yet: the sign-in hands one over, and it is kept
		assertTrue(Preferences.getCacheStr(w, "access_token").length() > 0);
		assertEquals("86400", Preferences.getCacheStr(w, "expires_in"));

		ListView list = (ListView) w.findViewById(R.id.listBase);
		// The adapter and the screen name arrive with separate answers, so both are waited for.
		Ui.waitFor(() -> list.getAdapter() != null && text(w, R.id.txtScreenName).length() > 0);
		assertEquals("林小雨", text(w, R.id.txtScreenName));
		assertEquals("96", text(w, R.id.txtFocus));
		assertEquals("128", text(w, R.id.txtFans));
		assertEquals("3", text(w, R.id.txtWeibo));
		assertEquals("广东 广州", text(w, R.id.txtInfo));
		assertEquals("爱旅行，爱生活", text(w, R.id.txtAbout));
		w.findViewById(R.id.txtLink).performClick();
		Intent link = started();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link opens her public page with ACTION_VIEW, built from the same sinaId.
		assertEquals("http://weibo.com/u/1801000001", link.getDataString());
		// her posts, the newest first
		HeaderViewListAdapter posts = (HeaderViewListAdapter) list.getAdapter();
		// getWrappedAdapter leaves out the header views, so counts and positions are those of the
		// posts.
		assertEquals(3, posts.getWrappedAdapter().getCount());
		View first = posts.getWrappedAdapter().getView(0, null, list);
		assertEquals("早茶：虾饺和叉烧包", text(first, R.id.txtWeiboText));
		assertEquals("来自新浪微博", text(first, R.id.txtWeiboSource));
		// a post's picture shows once, and its row, reused for a post without one, hides it
		View pictured = posts.getWrappedAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, pictured.findViewById(R.id.imgWeiboThumbnailpic).getVisibility());
		assertEquals(View.GONE, pictured.findViewById(R.id.imgWeiboRetweetThumbnailpic).getVisibility());
		// Row 1's view is passed back as convertView for row 2, which has no picture. The
		// thumbnail must be hidden again, or a recycled row would keep the old image.
		assertEquals(View.GONE, posts.getWrappedAdapter().getView(2, pictured, list).findViewById(R.id.imgWeiboThumbnailpic).getVisibility());

		// someone whose Weibo has no posts
		p = profile(her("周周", "sinaId", "1801000003"));
		p.findViewById(R.id.imgSinaWeibo).performClick();
		SinaWeiboActivity empty = Ui.next(SinaWeiboActivity.class);
		Ui.waitFor(() -> shown(empty, R.id.layoutEmpty) == View.VISIBLE);
		assertEquals("该用户没有微博数据", text(empty, R.id.txt404));
	}
}
