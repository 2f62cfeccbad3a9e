/*
 * Runs the chat screens under Robolectric against TestServer, with a second account that acts only
 * through raw HTTP calls to the instant endpoint, as its own client would. Helpers send and poll
 * as that account, open ChattingActivity for a uid, and build list rows from the adapters so texts
 * and visibilities can be read without layout. Most tests log in through the app and start the
 * chatting service so the long poll runs. They then use Ui.waitFor until the poll's results reach
 * the views, and the service is stopped after each test. MediaStoreFixture answers the media store
 * calls and queries the photo test needs.
 */
package com.evrotia.xiehou;

import static com.evrotia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ConfigSetting;
import com.evrotia.base.entity.Face;
import com.evrotia.base.util.FileUtils;

/** The chat: the conversation list, a conversation with another account (which acts over HTTP), the long poll. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	/** The other account's session (it acts over plain HTTP, as its own client would) and its id. */
	private String peer;
	/**
	 * Set by twoAccounts or by a test itself; received and the poll helpers act through peer.
	 */
	private int peerUid;

	@Before
	public void server()
	{
		TestServer.start();
	}

	@After
	public void stopPolling()
	{
		// Stopping the poll after each test keeps a running timer from delivering into the next
		// test's screens.
		Ui.stopChattingService();
	}

	/** A new account logged in through the app and a second one, named nick, logged in over HTTP. */
	private Activity twoAccounts(String nick) throws Exception
	{
		String me = Ui.account("我自己", 0);
		peer = Ui.session(Ui.account(nick, 1));
		peerUid = Ui.uid(peer);
		// The app login comes last, so XiehouApplication.uid is the app's own account when the
		// test goes on.
		return Ui.login(me, "secret1");
	}

	/** Sends a message as session's user through the long poll, as its client does; returns the new id (<= 0: refused). */
	static int send(String session, int to, int k, String c) throws Exception
	{
		// The reply's s array holds the new id of each sent message in order; only the first is
		// read, since one message goes out.
		String m = new JSONArray().put(new JSONObject().put("tid", to).put("k", k).put("c", c)).toString();
		return new JSONObject(Ui.call(session, "POST", "i/message/instant", "m", m, "l", "2147483647")).getJSONArray("s").getInt(0);
	}

	/** One long poll of session's user (t: uids it is typing to, r: read receipts), as its client sends it. */
	static JSONObject poll(String session, String... form) throws Exception
	{
		// form alternates field names and values and is passed through to Ui.call unchanged.
		return new JSONObject(Ui.call(session, "POST", "i/message/instant", form));
	}

	static ChattingActivity chatting(int uid)
	{
		// setup runs create, start and resume, so the screen loads its conversation as it does
		// when opened.
		return Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("uid", uid)).setup().get();
	}

	/** The conversation's messages (the list's rows without the "查看以往数据" header). */
	static ListAdapter rows(ChattingActivity chat)
	{
		ListAdapter a = ((ListView) chat.findViewById(R.id.listBase)).getAdapter();
		// While older messages can be loaded the list wraps its adapter with the header row;
		// unwrapping keeps row indices counted from the first message.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A row's view as the list shows it. */
	static View row(ChattingActivity chat, int i)
	{
		// Builds a fresh view from the adapter, so it reflects the item's current state rather
		// than a view already on screen.
		return rows(chat).getView(i, null, (ListView) chat.findViewById(R.id.listBase));
	}

	/** The first row that shows the view of that id (the rows of one second have no fixed order). */
	static View rowShowing(ChattingActivity chat, int id)
	{
		// The loop has no bound; the test must make sure some row shows the view.
		for (int i = 0;; i++)
		{
			if (row(chat, i).findViewById(id).getVisibility() == View.VISIBLE)
			{
				return row(chat, i);
			}
		}
	}

	@Test
	public void chatShowsThePartnerAndLoadsOlderMessagesOnRequest() throws Exception
	{
		String me = Ui.account("我自己", 0);
		peer = Ui.session(Ui.account("小雨点点滴滴", 1));
		// Twelve messages from the peer arrive before login; the chat first shows the latest 11,
		// so message 1 is reached only through the header.
		for (int i = 1; i <= 12; i++)
		{
			send(peer, Ui.uid(Ui.session(me)), 0, "第" + i + "条");
		}
		Ui.login(me, "secret1");

		ChattingActivity chat = chatting(Ui.uid(peer));
		Ui.waitFor(() -> rows(chat) != null && rows(chat).getCount() == 11 && "第2条".equals(text(row(chat, 0), R.id.txtContent)));
		// The long nickname is cut to four characters plus three dots in the title.
		assertEquals("小雨点点...", text(chat.findViewById(R.id.txtTopTitle), 0));
		assertEquals("第12条", text(row(chat, 10), R.id.txtContent));

		ListView list = (ListView) chat.findViewById(R.id.listBase);
		// Position 0 of the wrapping adapter is the header view.
		View more = list.getAdapter().getView(0, null, list);
		assertEquals("查看以往数据", ((TextView) more).getText().toString());
		more.performClick();
		Ui.waitFor(() -> rows(chat).getCount() == 12 && "第1条".equals(text(row(chat, 0), R.id.txtContent)));
		// The second request finds nothing older, so the header is removed.
		more.performClick();
		Ui.waitFor(() -> list.getHeaderViewsCount() == 0);
	}

	@Test
	public void textWithFacesIsSentAndShowsSendingThenSentOrFailed() throws Exception
	{
		twoAccounts("阿青");
		Ui.startChattingService();
		ChattingActivity chat = chatting(peerUid);
		Ui.waitFor(() -> "阿青".equals(text(chat.findViewById(R.id.txtTopTitle), 0)));

		// An empty input is refused with a toast and nothing is sent.
		chat.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入内容", Ui.toast());

		chat.findViewById(R.id.imgSmile).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.grdFace);
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertEquals(38, faces.getAdapter().getCount());
		EditText input = (EditText) chat.findViewById(R.id.etMessage);
		input.setText("你好");
		// The face is found by its UBB code rather than its position; clicking it appends the code
		// to the input.
		int smile = -1;
		for (int i = 0; i < faces.getAdapter().getCount(); i++)
		{
			if ("[/smile]".equals(((Face) faces.getAdapter().getItem(i)).getUbb()))
			{
				smile = i;
			}
		}
		faces.performItemClick(faces.getAdapter().getView(smile, null, faces), smile, smile);
		assertEquals("你好[/smile]", input.getText().toString());
		chat.findViewById(R.id.btnSubmit).performClick();
		// Idling runs what the send posted, so the row exists before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", input.getText().toString());
		assertEquals(1, rows(chat).getCount());
		assertEquals("发送中", text(row(chat, 0), R.id.txtStatus));
		// The row renders the face code as one ImageSpan after the text.
		Spanned shown = (Spanned) ((TextView) row(chat, 0).findViewById(R.id.txtContent)).getText();
		assertEquals("你好", shown.toString().substring(0, 2));
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		Ui.waitFor(() -> "发送成功".equals(text(row(chat, 0), R.id.txtStatus)));
		JSONObject got = poll(peer, "l", "0").getJSONArray("m").getJSONObject(0);
		// The server receives the face as the sprite tag that formatFace produces.
		assertEquals("你好<b class=\"sprite-smile\" ></b>", got.getString("c"));
		assertEquals(0, got.getInt("k"));
		// The id stored on the row is the one the server assigned.
		assertEquals(((ChatUserInfo.ChatInfo) rows(chat).getItem(0)).getId(), got.getInt("id"));

		// once the partner has put me on the blacklist, the server refuses: the row says so
		Ui.call(peer, "POST", "i/blacklist", "uid", String.valueOf(XiehouApplication.uid));
		// After the peer blacklists me the server refuses the next send, and the new row ends on
		// the failed status.
		input.setText("还在吗");
		chat.findViewById(R.id.btnSubmit).performClick();
		Ui.waitFor(() -> rows(chat).getCount() == 2 && "发送失败".equals(text(row(chat, 1), R.id.txtStatus)));
	}

	/** Opens the chat tab of the main screen and returns the conversation list it hosts. */
	static ChatActivity chatTab(Activity main)
	{
		// Clicking the radio button makes the ActivityGroup start the tab under the id
		// ChatActivity_0.
		main.findViewById(R.id.rdChat).performClick();
		return (ChatActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("ChatActivity_0");
	}

	static ListView conversations(ChatActivity list)
	{
		return (ListView) list.findViewById(R.id.listBase);
	}

	static View conversation(ChatActivity list, int i)
	{
		return conversations(list).getAdapter().getView(i, null, conversations(list));
	}

	@Test
	public void recentConversationsAreListedNewestFirstAndARowOpensTheChat() throws Exception
	{
		String me = Ui.account("我自己", 0);
		String first = Ui.session(Ui.account("老一", 1)), second = Ui.session(Ui.account("老二", 0));
		String mine = Ui.session(me);
		// The order of the sends sets recency. The last send, from second, makes that conversation
		// newest. In the other one the last message is mine, so it shows my sent status instead of
		// an unread count.
		send(first, Ui.uid(mine), 0, "早上好");
		send(mine, Ui.uid(first), 0, "你好");
		send(second, Ui.uid(mine), 0, "晚上见");
		Activity main = Ui.login(me, "secret1");
		ChatActivity list = chatTab(main);

		Ui.waitFor(() -> conversations(list).getAdapter().getCount() == 2);
		View newest = conversation(list, 0), older = conversation(list, 1);
		assertEquals("老二", text(newest, R.id.txtNickName));
		assertEquals("晚上见", text(newest, R.id.txtContent));
		assertEquals("1", text(newest, R.id.txtStatus));
		assertTrue(text(newest, R.id.txtTime).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("老一", text(older, R.id.txtNickName));
		assertEquals("你好", text(older, R.id.txtContent));
		assertEquals("发送成功", text(older, R.id.txtStatus));
		// The main badge sums unread counts across conversations, which is one here.
		assertEquals("1", text(main.findViewById(R.id.txtUnreadMessageCount), 0));

		// Opening the newest conversation reads its message, and that hides the badge.
		conversations(list).performItemClick(newest, 0, 0);
		ChattingActivity chat = Ui.next(ChattingActivity.class);
		Ui.waitFor(() -> "老二".equals(text(chat.findViewById(R.id.txtTopTitle), 0)));
		assertEquals("晚上见", text(row(chat, 0), R.id.txtContent));
		assertEquals(View.GONE, main.findViewById(R.id.txtUnreadMessageCount).getVisibility());
	}

	@Test
	public void ignoringAllClearsTheUnreadCountsAndTheBadge() throws Exception
	{
		Activity main = twoAccounts("小周");
		ChatActivity list = chatTab(main);
		send(peer, XiehouApplication.uid, 0, "在吗");
		send(peer, XiehouApplication.uid, 0, "在吗？？");
		Ui.startChattingService();
		Ui.startChattingService(); // a repeated start leaves the running poll as it is
		Ui.waitFor(() -> conversations(list).getAdapter().getCount() == 1 && "2".equals(text(conversation(list, 0), R.id.txtStatus)));
		assertEquals("2", text(main.findViewById(R.id.txtUnreadMessageCount), 0));

		// The top-right button opens the menu holding the ignore and delete actions.
		list.findViewById(R.id.btnTopRight).performClick();
		list.findViewById(R.id.layoutIgnoreMessge).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定忽略所有消息？", shadowOf(ask).getMessage().toString());
		// Confirming clears every count, so the row's status turns empty and the badge is hidden.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", text(conversation(list, 0), R.id.txtStatus));
		assertEquals(View.GONE, main.findViewById(R.id.txtUnreadMessageCount).getVisibility());
	}

	@Test
	public void deletedConversationsLeaveTheListAndTheServer() throws Exception
	{
		String me = Ui.account("我自己", 0), mine = Ui.session(me);
		send(Ui.session(Ui.account("甲", 1)), Ui.uid(mine), 0, "一");
		String yi = Ui.session(Ui.account("乙", 1));
		send(yi, Ui.uid(mine), 0, "二");
		// Two peers wrote one message each, so the badge starts at 2.
		MainActivity main = (MainActivity) Ui.login(me, "secret1");
		ChatActivity list = chatTab(main);
		Ui.waitFor(() -> conversations(list).getAdapter().getCount() == 2);
		TextView badge = (TextView) main.findViewById(R.id.txtUnreadMessageCount);
		assertEquals("2", text(badge, 0));

		list.findViewById(R.id.btnTopRight).performClick();
		// Delete mode sets the main screen's isLock and shows a done button.
		list.findViewById(R.id.layoutDeleteMessge).performClick();
		assertTrue(main.isLock);
		Button complete = (Button) list.findViewById(R.id.btnTopRight2);
		assertEquals(View.VISIBLE, complete.getVisibility());
		assertEquals("完成", complete.getText().toString());
		// Removing the first row, the newest one from yi, takes its unread out of the badge at
		// once.
		conversation(list, 0).findViewById(R.id.imgDelete).performClick();
		assertEquals("甲", text(conversation(list, 0), R.id.txtNickName));
		assertEquals("1", text(badge, 0));

		// A touch on another tab while locked brings up a dialog instead of switching, and
		// cancelling it keeps the lock.
		main.findViewById(R.id.rdNearby).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您正在删除聊天用户,请先完成操作", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(main.isLock);

		View last = conversation(list, 0);
		assertEquals(View.VISIBLE, last.findViewById(R.id.imgDelete).getVisibility());
		last.findViewById(R.id.imgDelete).performClick();
		// Done sends the deletions to the server. The toast confirms, the lock lifts, and both the
		// list and the server's recent list are empty.
		complete.performClick();
		Ui.waitToast("删除成功");
		assertTrue(!main.isLock);
		assertEquals(View.GONE, badge.getVisibility());
		LinearLayout empty = (LinearLayout) list.findViewById(R.id.layoutEmpty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("你还没有与任何人聊天", text(empty, R.id.txt404));
		assertEquals("[]", Ui.call(Ui.appSession(), "GET", "i/message/recent"));

		// one who was deleted writes again: the row and the chat hold only the new message
		Ui.startChattingService();
		// yi's new message must start a fresh conversation without the deleted history.
		send(yi, Ui.uid(mine), 0, "三");
		Ui.waitFor(() -> conversations(list).getAdapter().getCount() == 1);
		assertEquals("1", text(conversation(list, 0), R.id.txtStatus));
		assertEquals("1", text(badge, 0));
		ChattingActivity chat = chatting(Ui.uid(yi));
		assertEquals(1, rows(chat).getCount());
		assertEquals("三", text(row(chat, 0), R.id.txtContent));
	}

	static NotificationManager notifications()
	{
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aMessageRaisesTheBadgeAndANotificationOrAppearsInTheOpenChat() throws Exception
	{
		Activity main = twoAccounts("阿梅");
		Ui.startChattingService();
		// send returns the server id, kept to match the receipts at the end.
		int first = send(peer, XiehouApplication.uid, 0, "第一句");
		TextView badge = (TextView) main.findViewById(R.id.txtUnreadMessageCount);
		Ui.waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		// The notification shows sender and text, and its intent carries pageSt 2.
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("阿梅:第一句", note.tickerText.toString());
		assertEquals(2, shadowOf(note.contentIntent).getSavedIntent().getIntExtra("pageSt", 0));

		ChattingActivity chat = chatting(peerUid);
		Ui.waitFor(() -> rows(chat) != null && rows(chat).getCount() == 1);
		// Opening the chat reads the message, and that hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		int second = send(peer, XiehouApplication.uid, 0, "第二句");
		Ui.waitFor(() -> rows(chat).getCount() == 2);
		assertEquals("第二句", text(row(chat, 1), R.id.txtContent));
		assertEquals(View.GONE, badge.getVisibility());
		// A message arriving in the open chat posts no notification of its own; the first
		// notification is unchanged.
		assertEquals("阿梅:第一句", shadowOf(notifications()).getAllNotifications().get(0).tickerText.toString());
		// both were read in the open chat: the sender hears of each
		Set<Integer> read = new HashSet<Integer>();
		// Receipts may come over more than one poll, so they are collected until both ids are
		// seen; any poll failure ends the wait as an assertion error.
		Ui.waitFor(() -> {
			try
			{
				JSONArray r = poll(peer, "l", "2147483647").optJSONArray("r");
				for (int i = 0; r != null && i < r.length(); i++)
				{
					read.add(r.getJSONObject(i).getInt("mid"));
				}
				return read.size() == 2;
			} catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
		assertEquals(new HashSet<Integer>(Arrays.asList(first, second)), read);
	}

	@Test
	public void thePartnersTypingAndReadingShowInTheChat() throws Exception
	{
		twoAccounts("阿梅");
		Ui.startChattingService();
		ChattingActivity chat = chatting(peerUid);
		Ui.waitFor(() -> ((TextView) chat.findViewById(R.id.txtTopTitle)).length() > 0);
		((EditText) chat.findViewById(R.id.etMessage)).setText("好的");
		chat.findViewById(R.id.btnSubmit).performClick();
		Ui.waitFor(() -> rows(chat) != null && "发送成功".equals(text(row(chat, 0), R.id.txtStatus)));

		View typing = chat.findViewById(R.id.txtInputStatus);
		// The peer's poll lists my uid in t. My next poll shows the typing line, which later hides
		// again with no further action.
		poll(peer, "t", "[" + XiehouApplication.uid + "]", "l", "2147483647");
		Ui.waitFor(() -> typing.getVisibility() == View.VISIBLE);
		Ui.waitFor(() -> typing.getVisibility() == View.GONE);

		int mid = ((ChatUserInfo.ChatInfo) rows(chat).getItem(0)).getId();
		// A receipt for my message turns its row to the read status.
		poll(peer, "r", "[{\"mid\":" + mid + ",\"uid\":" + XiehouApplication.uid + "}]", "l", "2147483647");
		Ui.waitFor(() -> "已读".equals(text(row(chat, 0), R.id.txtStatus)));
	}

	/** The other account's last message to me (it polls as its client does). */
	JSONObject received() throws Exception
	{
		// Polls as the peer and returns the last message in the reply; getJSONObject throws if the
		// reply has none.
		JSONArray m = poll(peer, "l", "0").getJSONArray("m");
		return m.getJSONObject(m.length() - 1);
	}

	/**
	 * What the device's media store answers, which Robolectric lacks: the file the camera is to write (an app of this
	 * age names a file) is scanned into a content URI, and a picture picked from the gallery has its path in DATA.
	 */
	public static class MediaStoreFixture extends ContentProvider
	{
		/**
		 * The content URI returned for every scan; the camera intent must carry it as
		 * EXTRA_OUTPUT.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/8");
		/**
		 * picked is the path the gallery query returns; scanned is the path the app asked to scan,
		 * where the test then writes the camera's picture.
		 */
		static String picked, scanned;

		/**
		 * Records arg as the scanned path and answers with SCANNED under EXTRA_STREAM, whatever
		 * the method.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Any query gets one row holding the picked path and its file name, so the projection
			// must have exactly two columns or MatrixCursor rejects the row.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { picked, new File(picked).getName() });
			return rows;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * Writes an 80 by 60 JPEG, creating parent folders; the tests read that width back from the
	 * uploaded copy.
	 */
	static File picture(String path) throws Exception
	{
		File f = new File(path);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void photosFromTheGalleryAndTheCameraAreUploadedAndSent() throws Exception
	{
		// Registers the fixture under the media store authority so the app's queries and calls
		// reach it.
		Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);
		twoAccounts("阿青");
		Ui.startChattingService();
		ChattingActivity chat = chatting(peerUid);
		Ui.waitFor(() -> ((TextView) chat.findViewById(R.id.txtTopTitle)).length() > 0);

		chat.findViewById(R.id.imgAdd).performClick();
		chat.findViewById(R.id.imgPicture).performClick();
		Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		MediaStoreFixture.picked = picture(FileUtils.TEMP_FILE + "gallery.jpg").getPath();
		// The picked picture is uploaded and sent as k 1, with the URL the server serves it from
		// as content.
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Ui.waitFor(() -> rows(chat) != null && rows(chat).getCount() == 1 && "发送成功".equals(text(row(chat, 0), R.id.txtStatus)));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.imgContent).getVisibility());
		JSONObject got = received();
		assertEquals(1, got.getInt("k"));
		assertEquals(80, ImageIO.read(new URL(got.getString("c"))).getWidth());

		chat.findViewById(R.id.imgAdd).performClick();
		chat.findViewById(R.id.imgCamera).performClick();
		chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera's output URI is the one the fixture returned, so the app asked for a scan
		// first. The test then writes the shot at that path before delivering the result.
		assertEquals(MediaStoreFixture.SCANNED, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(MediaStoreFixture.scanned);
		// A camera result carries no data, so the app must use the file it named.
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, null);
		Ui.waitFor(() -> rows(chat).getCount() == 2 && "发送成功".equals(text(row(chat, 1), R.id.txtStatus)));
		got = received();
		assertEquals(1, got.getInt("k"));
		assertEquals(80, ImageIO.read(new URL(got.getString("c"))).getWidth());
	}

	@Test
	public void aVoiceOverASecondAndWhereIAmNowAreSent() throws Exception
	{
		// the server last knew me elsewhere; my device is here now
		String me = Ui.account("我自己", 0);
		// The server's position for me differs from the cached gps preference; the location
		// message must carry the cached one.
		Ui.place(me, 23.2, 113.4);
		Preferences.setCacheStr(RuntimeEnvironment.getApplication(), "gps", "{\"lat\":23.13,\"lng\":113.28}");
		peer = Ui.session(Ui.account("阿青", 1));
		peerUid = Ui.uid(peer);
		Ui.login(me, "secret1");
		Ui.startChattingService();
		ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("uid", peerUid)).setup();
		ChattingActivity chat = screen.get();
		Ui.waitFor(() -> ((TextView) chat.findViewById(R.id.txtTopTitle)).length() > 0);

		chat.findViewById(R.id.imgAdd).performClick();
		chat.findViewById(R.id.imgSpeak).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutSendRecord).getVisibility());
		chat.findViewById(R.id.layoutStartRecord).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.in_record).getVisibility());
		// what the microphone recorded: Robolectric's MediaRecorder writes nothing
		File take = new File(shadowOf(Commond.mMediaRecorder).getOutputPath());
		take.getParentFile().mkdirs();
		Files.write(take.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
		Ui.waitFor(() -> text(chat.findViewById(R.id.txtRecordSecond), 0).equals("2\""));
		// the overlay's stop drops the take, and a short take after it is not sent either
		chat.findViewById(R.id.btnRecordStop).performClick();
		// Starting and at once ending gives a take too short to send, and the label goes back to
		// its idle text.
		chat.findViewById(R.id.layoutStartRecord).performClick();
		chat.findViewById(R.id.layoutEndRecord).performClick();
		assertEquals("开始录音", text(chat.findViewById(R.id.txtStartRecord), 0));
		chat.findViewById(R.id.layoutStartRecord).performClick();
		Ui.waitFor(() -> text(chat.findViewById(R.id.txtRecordSecond), 0).equals("1\""));
		Ui.waitFor(() -> text(chat.findViewById(R.id.txtRecordSecond), 0).equals("2\""));
		chat.findViewById(R.id.layoutEndRecord).performClick();
		// A two-second take is sent, and the label shows the sending text until it is done.
		assertEquals("正在发送", text(chat.findViewById(R.id.txtStartRecord), 0));
		Ui.waitFor(() -> rows(chat) != null && rows(chat).getCount() == 1 && "发送成功".equals(text(row(chat, 0), R.id.txtStatus)));
		assertEquals("开始录音", text(chat.findViewById(R.id.txtStartRecord), 0));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.imgSpeak).getVisibility());
		JSONObject got = received();
		assertEquals(2, got.getInt("k"));
		// Voice goes out as k 2, and the server holds the bytes exactly as written.
		assertEquals("#!AMR\n voice", new String(new URL(got.getString("c")).openStream().readAllBytes(), StandardCharsets.UTF_8));

		// Back on the message panel, the location button sends a k 3 message whose JSON content
		// has y as latitude and x as longitude, both from the cached gps.
		chat.findViewById(R.id.imgMessage).performClick();
		chat.findViewById(R.id.imgLocation).performClick();
		Ui.waitFor(() -> rows(chat).getCount() == 2 && "发送成功".equals(text(row(chat, 1), R.id.txtStatus)));
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.imgMap).getVisibility());
		got = received();
		assertEquals(3, got.getInt("k"));
		JSONObject where = new JSONObject(got.getString("c"));
		assertEquals(23.13, where.getDouble("y"), 1e-9);
		assertEquals(113.28, where.getDouble("x"), 1e-9);

		// leaving the chat while recording stops the recorder
		chat.findViewById(R.id.imgAdd).performClick();
		chat.findViewById(R.id.imgSpeak).performClick();
		chat.findViewById(R.id.layoutStartRecord).performClick();
		assertTrue(Commond.mMediaRecorder != null);
		// Destroying the screen while recording must release the recorder and set
		// Commond.mMediaRecorder to null.
		screen.destroy();
		assertEquals(null, Commond.mMediaRecorder);
	}

	@Test
	public void aVoiceRowPlaysAndAnImageOrALocationRowOpensItsScreen() throws Exception
	{
		String me = Ui.account("我自己", 0), other = Ui.account("阿梅", 1);
		// The map later opens at this position, although the location message's content is a plain
		// word rather than coordinates.
		Ui.place(other, 23.15, 113.31);
		peer = Ui.session(other);
		int myUid = Ui.uid(Ui.session(me));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// Both files are uploaded as the peer, and the URLs returned become the contents of the
		// picture and voice messages.
		String picture = Ui.upload(peer, jpeg.toByteArray()), voice = Ui.upload(peer, "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
		send(peer, myUid, 1, picture);
		send(peer, myUid, 2, voice);
		send(peer, myUid, 3, "positioning");
		Ui.login(me, "secret1");
		ChattingActivity chat = chatting(Ui.uid(peer));
		Ui.waitFor(() -> rows(chat) != null && rows(chat).getCount() == 3);

		// the voice: the player (Robolectric's) is told how long the clip is
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(1500, 0));
		View row = rowShowing(chat, R.id.imgSpeak);
		ImageView speak = (ImageView) row.findViewById(R.id.imgSpeak);
		AnimationDrawable speaking = (AnimationDrawable) speak.getBackground();
		row.findViewById(R.id.layoutProp).performClick();
		assertTrue(speaking.isRunning());
		assertTrue(Commond.mMediaPlayer.isPlaying());
		// When playback ends the player is released, the animation stops and the icon's tag holds
		// 2 for the 1500 ms clip.
		Ui.waitFor(() -> Commond.mMediaPlayer == null);
		assertTrue(!speaking.isRunning());
		assertEquals(2, speak.getTag());

		rowShowing(chat, R.id.imgMap).findViewById(R.id.layoutProp).performClick();
		LocationActivity map = Ui.next(LocationActivity.class);
		assertEquals(23.15, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
		assertEquals(113.31, map.getIntent().getDoubleExtra("lng", 0), 1e-9);
		assertEquals("地图", text(map.findViewById(R.id.txtTopTitle), 0));

		rowShowing(chat, R.id.imgContent).findViewById(R.id.layoutProp).performClick();
		GalleryActivity gallery = Ui.next(GalleryActivity.class);
		assertEquals("图片浏览", text(gallery.findViewById(R.id.txtTopTitle), 0));
		// The gallery receives a list holding only this picture's URL.
		assertEquals(Arrays.asList(picture), gallery.getIntent().getSerializableExtra("Images"));
	}

	@Test
	public void theChatHeadersPanelBlacklistsAndReportsThePartner() throws Exception
	{
		twoAccounts("阿梅");
		int me = XiehouApplication.uid;
		ChattingActivity chat = chatting(peerUid);
		Ui.waitFor(() -> "阿梅".equals(text(chat.findViewById(R.id.txtTopTitle), 0)));

		chat.findViewById(R.id.btnTopRightImage2).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.in_filter_chatting).getVisibility());
		// The panel's blacklist action closes the panel, and the peer's sends to me are then
		// refused.
		chat.findViewById(R.id.layoutPushBlack).performClick();
		Ui.waitToast("您成功地将阿梅加入黑名单   ");
		assertEquals(View.GONE, chat.findViewById(R.id.in_filter_chatting).getVisibility());
		assertTrue(send(peer, me, 0, "还在吗") <= 0);

		// The same report is made twice: the first gets the success toast and the second a
		// different answer.
		for (String said : new String[] { "您成功地举报了阿梅参与诈骗活动", "该用户已被你举报，工作人员正在处理" })
		{
			chat.findViewById(R.id.btnTopRightImage2).performClick();
			chat.findViewById(R.id.layoutComplaint).performClick();
			AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("举报该用户", shadowOf(reasons).getTitle().toString());
			// Picks the second reason in the list.
			shadowOf(reasons).clickOnItem(1);
			Ui.waitToast(said);
		}
	}

	@Test
	public void suggestionOpensTheFeedbackChat() throws Exception
	{
		Activity main = Ui.login(Ui.account("我自己", 0), "secret1");
		Ui.startChattingService();
		main.findViewById(R.id.rdSetting).performClick();
		SettingActivity settings = (SettingActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("SettingActivity_0");
		settings.findViewById(R.id.layoutSuggestion).performClick();
		ChattingActivity chat = Ui.next(ChattingActivity.class);
		assertEquals(10000, chat.getIntent().getIntExtra("uid", 0));
		Ui.waitFor(() -> "意见反馈".equals(text(chat.findViewById(R.id.txtTopTitle), 0)));
		// The feedback chat is an ordinary chat opened for a fixed uid, and its list has no empty
		// view.
		assertEquals(null, ((ListView) chat.findViewById(R.id.listBase)).getEmptyView());

		((EditText) chat.findViewById(R.id.etMessage)).setText("希望能加上夜间模式");
		chat.findViewById(R.id.btnSubmit).performClick();
		Ui.waitFor(() -> rows(chat) != null && "发送成功".equals(text(row(chat, 0), R.id.txtStatus)));
		assertEquals("希望能加上夜间模式", text(row(chat, 0), R.id.txtContent));
	}

	@Test
	public void noNotificationInsideTheMuteSpanOnlyOutsideIt() throws Exception
	{
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assumeTrue(hour > 0); // a span at hour 0 counts as none
		Activity main = twoAccounts("阿梅");
		ConfigSetting.Notify notify = RuntimeService.getInstance().mConfig.notify;
		// A span over the whole current hour, e.g. 14:00-14:59 at hour 14; a message must raise
		// the badge without a notification.
		notify.Mutespan = String.format("%02d:00-%02d:59", hour, hour);
		Ui.startChattingService();
		TextView badge = (TextView) main.findViewById(R.id.txtUnreadMessageCount);
		send(peer, XiehouApplication.uid, 0, "睡了吗");
		Ui.waitFor(() -> "1".equals(badge.getText().toString()));
		assertEquals(0, shadowOf(notifications()).size());

		// A span the current hour cannot fall in: an evening span for morning hours, an
		// early-morning one otherwise.
		notify.Mutespan = hour < 12 ? "20:00-21:30" : "01:00-02:30";
		send(peer, XiehouApplication.uid, 0, "醒了吗");
		Ui.waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals("阿梅:醒了吗", shadowOf(notifications()).getAllNotifications().get(0).tickerText.toString());
	}
}
