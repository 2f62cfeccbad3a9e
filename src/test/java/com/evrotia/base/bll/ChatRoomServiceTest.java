/*
 * Drives ChatRoomService's static state directly and checks what lands in cacheData, messageList,
 * _maxId and the three listeners. BLL does the sending, status and unread work, and DAL.analyse
 * handles replies. setUp starts the server, makes ME the logged-in uid and clears the DAL data. It
 * also installs listeners that record every long-poll ChatInfo and every unread count, so each
 * test reads the last recorded value. The round-trip test goes through MessageTimerTask and the
 * real HTTP client. The other tests feed hand-built MessageResponse objects into DAL.analyse and
 * need no network. Because all of this state is static, delData in setUp is what keeps one test's
 * conversations out of the next.
 */
package com.evrotia.base.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.app.MessageTimerTask;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ChatUserInfo.ChatInfo;
import com.evrotia.base.entity.MessageRequest;
import com.evrotia.base.entity.MessageResponse;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat rules the long poll rests on, called as MessageTimerTask and the chat screens call
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomServiceTest {

	/**
	 * Fixed uids for the tests that build replies by hand; setUp makes ME the logged-in user, so
	 * PEER and OTHER only ever appear as senders.
	 */
	private static final int ME = 900001;
	private static final int PEER = 900002;
	private static final int OTHER = 900003;

	/**
	 * Every ChatInfo handed to the OnLongPolling listener, in order; the typing test reads its
	 * entries by index.
	 */
	private final List<ChatInfo> polled = new ArrayList<ChatInfo>();
	/**
	 * Every count reported to OnUnreadChange; the tests check only the last entry.
	 */
	private final List<Integer> unread = new ArrayList<Integer>();
	/**
	 * The first argument of each Callbacker call made by analyse, recorded through callback().
	 */
	private final List<Object> callbacks = new ArrayList<Object>();

	@Before
	public void setUp() {
		TestServer.start();
		XiehouApplication.uid = ME;
		// Empties the conversations held by the static service, so unread counts and cacheData
		// order start from nothing in each test.
		ChatRoomService.DAL.delData();
		ChatRoomService.BLL.setOnRefresh(new ChatRoomService.BLL.OnRefresh() {
			public void onRefreshCall() {
			}
		});
		ChatRoomService.BLL.setOnLongPolling(new ChatRoomService.BLL.OnLongPolling() {
			public void onLongPollingCall(ChatInfo c) {
				polled.add(c);
			}
		});
		ChatRoomService.BLL.setOnUnreadChange(new ChatRoomService.BLL.OnUnreadChange() {
			public void onUnreadChangeCall(int count) {
				unread.add(count);
			}
		});
	}

	// --- the job: send, ids, receipts, incoming and the recent list through the stand-in ---

	@Test
	public void chatRoundTripThroughTheLongPoll() throws Exception {
		// The peer is a second account with its own session, driven only by raw HTTP calls through
		// Ui.call.
		String peerSession = Ui.session(Ui.account("乙乙", 1));
		int peerId = Ui.uid(peerSession);
		String me = Ui.account("甲甲", 0);
		// Logging in through the app's own HttpClient sets XiehouApplication.uid from the login
		// cookies (as HttpClientTest checks), which is why myId is read only after the post.
		ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		form.add(new BasicNameValuePair("name", me));
		form.add(new BasicNameValuePair("passwd", "secret1"));
		form.add(new BasicNameValuePair("type", "1"));
		XiehouApplication.mApi.getHttpClient().post(UrlUtiles.getAction("login"), form);
		int myId = XiehouApplication.uid;

		// three messages, the middle one to nobody, go in one request; the ids come back in order
		ChatUserInfo peer = ChatRoomService.DAL.getChatUserInfo(peerId);
		// sendMessage only queues the message, which stays at status 1 until MessageTimerTask
		// sends the batch.
		ChatRoomService.BLL.sendMessage(peer, 0, "one", null);
		// Uid 999999 has no account; its message still travels in the same request as the other
		// two.
		ChatRoomService.BLL.sendMessage(ChatRoomService.DAL.getChatUserInfo(999999), 0, "lost", null);
		ChatRoomService.BLL.sendMessage(peer, 0, "two", null);
		final ChatInfo one = peer.getChatList().get(0);
		final ChatInfo two = peer.getChatList().get(1);
		// getChatUserInfo returns the same entry for the same uid, so the lost message can be
		// fetched back from it.
		final ChatInfo lost = ChatRoomService.DAL.getChatUserInfo(999999).getChatList().getFirst();
		assertEquals(1, one.getStatus());
		// One run sends the queued request; the reply is handled asynchronously, hence the wait on
		// two's status.
		new MessageTimerTask().run();
		Ui.waitFor(() -> two.getStatus() != 1);
		// Expected trace: the delivered messages move from 1 to 2 and get ids in request order, so
		// two's id exceeds one's; the unknown recipient's message gets status 4 and no positive
		// id.
		assertEquals(2, one.getStatus());
		assertEquals(4, lost.getStatus());
		assertEquals(2, two.getStatus());
		assertTrue(one.getId() > 0 && two.getId() > one.getId());
		assertTrue(lost.getId() <= 0);
		assertTrue(polled.contains(two));

		// the peer reads "one" and answers; my next poll brings the receipt and the answer
		Ui.call(peerSession, "POST", "i/message/instant", "r", "[{\"mid\":" + one.getId() + ",\"uid\":" + myId + "}]",
				"m", "[{\"tid\":" + myId + ",\"k\":0,\"c\":\"hi\"}]", "l", "0");
		// The peer's poll above carried a receipt for one and an answer with k 0. Queuing an empty
		// MessageRequest gives the next timer run something to send, and its reply brings both
		// back.
		ChatRoomService.messageList.add(new MessageRequest());
		new MessageTimerTask().run();
		Ui.waitFor(() -> peer.getChatList().size() == 3);
		// Only one got a receipt, so only it moves from 2 to 3. The answer lands last in the
		// peer's list and counts as unread because no chat is open.
		assertEquals(3, one.getStatus());
		assertEquals(2, two.getStatus());
		assertEquals("hi", peer.getChatList().getLast().getContent());
		assertEquals(1, peer.getUnreadCount());
		// The conversation with the newest activity sits first in cacheData.
		assertSame(peer, ChatRoomService.cacheData.get(0));

		// after a new login the recent list brings the conversation back, its answer unread
		ChatRoomService.DAL.delData();
		// delData followed by init acts as a fresh login. init rebuilds the conversation from the
		// server's recent list, with the peer's nickname, its unread answer, and _maxId set to the
		// id of its newest message.
		ChatRoomService.BLL.init(myId);
		Ui.waitFor(() -> ChatRoomService.cacheData.size() == 1);
		ChatUserInfo back = ChatRoomService.cacheData.get(0);
		assertEquals("乙乙", back.getUser().getNickName());
		assertEquals(1, back.getUnreadCount());
		assertEquals(1, (int) unread.get(unread.size() - 1));
		assertEquals(back.getChatList().getLast().getId(), ChatRoomService._maxId);
		// From then on getChatUserInfo hands back the rebuilt object rather than making another.
		assertSame(back, ChatRoomService.DAL.getChatUserInfo(peerId));
	}

	// --- unread counting ---

	@Test
	public void incomingCountsUnreadOnlyOutsideTheOpenChatAndOnce() throws Exception {
		// Marks OTHER's chat as the open one, so messages from OTHER are not counted as unread.
		ChatRoomService.mCurrentChatUser = OTHER;
		// Message 21 arrives twice; the second copy must be dropped, leaving PEER with one message
		// and one unread.
		ChatRoomService.DAL.analyse(null, reply(incoming(21, PEER)), callback());
		ChatRoomService.DAL.analyse(null, reply(incoming(21, PEER), incoming(22, OTHER)), callback());

		ChatUserInfo peer = ChatRoomService.DAL.getChatUserInfo(PEER);
		ChatUserInfo other = ChatRoomService.DAL.getChatUserInfo(OTHER);
		assertEquals(1, peer.getChatList().size());
		assertEquals(1, peer.getUnreadCount());
		assertEquals(0, other.getUnreadCount());
		assertEquals(1, (int) unread.get(unread.size() - 1));
		// The conversation touched last, OTHER, is moved to the front of cacheData.
		assertSame(other, ChatRoomService.cacheData.get(0));
		assertSame(peer, ChatRoomService.cacheData.get(1));
		// _maxId follows the highest incoming id seen so far, 22.
		assertEquals(22, ChatRoomService._maxId);
		// every reply ends with exactly a MessageRequest, which makes the poll go on
		assertEquals(2, callbacks.size());
		assertSame(MessageRequest.class, callbacks.get(1).getClass());

		// ignoreUnread zeroes every count and marks the messages with status -1 without queuing a
		// receipt, as the empty messageList shows.
		ChatRoomService.BLL.ignoreUnread();
		assertEquals(0, (int) unread.get(unread.size() - 1));
		assertEquals(-1, peer.getChatList().getFirst().getStatus());
		assertTrue(ChatRoomService.messageList.isEmpty());
	}

	// --- read receipts ---

	@Test
	public void readingAChatQueuesOneReceiptPerUnreadMessage() throws Exception {
		// A null callback is accepted; PEER now has two unread messages.
		ChatRoomService.DAL.analyse(null, reply(incoming(31, PEER), incoming(32, PEER)), null);
		ChatUserInfo peer = ChatRoomService.DAL.getChatUserInfo(PEER);
		assertEquals(2, peer.getUnreadCount());

		// The second call finds nothing unread and queues nothing more. The one request holds one
		// receipt per message, each with mid and sender uid, and no outgoing messages.
		ChatRoomService.BLL.sendStatus(peer, 0);
		ChatRoomService.BLL.sendStatus(peer, 0);

		assertEquals(1, ChatRoomService.messageList.size());
		MessageRequest request = ChatRoomService.messageList.getFirst();
		assertEquals(0, request.getMList().size());
		assertEquals(2, request.getRList().size());
		assertEquals(31, request.getRList().get(0).mid);
		assertEquals(PEER, request.getRList().get(1).uid);
		// Messages read this way also get status -1, as after ignoreUnread.
		assertEquals(-1, peer.getChatList().getLast().getStatus());
		assertEquals(0, (int) unread.get(unread.size() - 1));
	}

	// --- typing ---

	@Test
	public void typingShowsWhileThePeerIsReportedAndHidesAfter() throws Exception {
		// Status 1 queues a request whose t list names the peer being typed to.
		ChatRoomService.BLL.sendStatus(ChatRoomService.DAL.getChatUserInfo(PEER), 1);
		assertEquals(PEER, (int) ChatRoomService.messageList.getFirst().t.getFirst());

		// A reply whose t lists PEER yields a ChatInfo for PEER with status 100 on the long-poll
		// listener.
		MessageResponse typing = reply();
		typing.t.add(PEER);
		ChatRoomService.DAL.analyse(null, typing, null);
		assertEquals(100, polled.get(0).getStatus());
		assertEquals(PEER, polled.get(0).getUserId());

		// The next reply without PEER in t yields one ChatInfo with status 101 and nothing more,
		// so polled ends with exactly two entries.
		ChatRoomService.DAL.analyse(null, reply(), null);
		assertEquals(101, polled.get(1).getStatus());
		assertEquals(2, polled.size());
	}

	/**
	 * Builds a Callbacker that records the first argument of each call into callbacks.
	 */
	private Callbacker callback() {
		Callbacker callback = new Callbacker();
		callback.setOnCallback(new ICallback() {
			public void call(Object... params) {
				callbacks.add(params[0]);
			}
		});
		return callback;
	}

	/**
	 * Builds one incoming message as a reply would carry it: id, sender uid, sender name and
	 * content.
	 */
	private static MessageResponse.m incoming(int id, int uid) {
		MessageResponse.m m = new MessageResponse.m();
		m.id = id;
		m.uid = uid;
		m.uname = "u" + uid;
		m.c = "hello " + id;
		return m;
	}

	/**
	 * Wraps the given messages in an otherwise empty MessageResponse; with no arguments it is a
	 * reply with empty lists, as the typing test needs.
	 */
	private static MessageResponse reply(MessageResponse.m... messages) {
		MessageResponse response = new MessageResponse();
		for (MessageResponse.m m : messages) {
			response.getMList().add(m);
		}
		return response;
	}
}
