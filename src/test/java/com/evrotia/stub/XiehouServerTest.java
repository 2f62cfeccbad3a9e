package com.evrotia.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrotia.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in server through real HTTP on 127.0.0.1, one test per group of endpoints. */
public class XiehouServerTest {

	private static String base;
	private static int port;

	@BeforeClass
	public static void start() {
		base = TestServer.start();
		port = Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1"));
	}

	@Test
	public void accountsLiveInCookieSessions() throws Exception {
		String a = "u" + Long.toString(System.nanoTime(), 36);
		assertEquals("false", call("GET", "i/user/exists/" + a, null, null).body());
		JsonObject reg = register(a, "pw1", 1).json().getAsJsonObject();
		int uid = reg.get("u").getAsInt();
		assertTrue(uid > 0);
		assertEquals("true", call("GET", "i/user/exists/" + a, null, null).body());
		assertEquals(0, register(a, "pw2", 0).json().getAsJsonObject().get("u").getAsInt());

		assertEquals(403, call("POST", "i/user/login", "name=" + a + "&passwd=bad&type=1", null).code);
		Res login = call("POST", "i/user/login", "name=" + a + "&passwd=pw1&type=1", null);
		assertEquals(uid, login.json().getAsJsonObject().get("id").getAsInt());
		assertTrue(login.cookie.contains("uid=" + uid + ";") && login.cookie.contains("e="));

		assertEquals(401, call("PUT", "i/user/update", "sign=hi", null).code);
		assertEquals("true", call("PUT", "i/user/update", "sign=hi&birthday=1991-2-3", login.cookie).body());
		JsonObject info = call("GET", "i/user/info/" + uid, null, null).json().getAsJsonObject();
		assertEquals("hi", info.get("sign").getAsString());
		assertEquals(1, info.get("sex").getAsInt());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1991-02-03").getTime(), info.get("birthday").getAsLong());
		assertEquals(reg.get("p").getAsString(), info.get("image").getAsString());

		assertEquals(403, call("PUT", "i/user/updatepwd", "oldPwd=bad&newPwd=pw3", login.cookie).code);
		assertEquals("true", call("PUT", "i/user/updatepwd", "oldPwd=pw1&newPwd=pw3", login.cookie).body());
		assertEquals(200, call("POST", "i/user/login", "name=" + a + "&passwd=pw3&type=1", null).code);
		// the new login ended the older session
		assertEquals(401, call("PUT", "i/user/sethide", "isHide=0", login.cookie).code);
	}

	@Test
	public void uploadsAreServedBackAndCut() throws Exception {
		Person me = person("pic", 0);
		// 40x20: left half red; right half blue above green
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				img.setRGB(x, y, x < 20 ? 0xff0000 : y < 10 ? 0x0000ff : 0x00ff00);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String[][] fields = { { "uid", "" + me.id }, { "e", me.e }, { "n", "media" }, { "c", "0" } };
		String p = upload("i/user/file", fields, "a.png", png.toByteArray()).json().getAsJsonObject().get("p").getAsString();
		assertArrayEquals(png.toByteArray(), call("GET", p, null, null).bytes);
		fields[1][1] = "wrong";
		assertEquals(401, upload("i/user/file", fields, "b.png", png.toByteArray()).code);

		// the right square, one quarter turn clockwise: blue goes right, green left
		assertEquals(200, call("POST", "i/user/cutfile", "p=" + enc(p) + "&x=20.0&y=0.0&w=20&h=20&sw=40&sh=20&deg=1", me.cookie).code);
		BufferedImage small = ImageIO.read(new ByteArrayInputStream(call("GET", p.replace(".png", "_s.png"), null, null).bytes));
		assertEquals(20, small.getWidth());
		assertEquals(20, small.getHeight());
		assertEquals(0x0000ff, small.getRGB(16, 10) & 0xffffff);
		assertEquals(0x00ff00, small.getRGB(3, 10) & 0xffffff);
		assertArrayEquals(png.toByteArray(), call("GET", p.replace(".png", "_l.png"), null, null).bytes);

		fields[1][1] = me.e;
		fields[3][1] = "-1";
		String chat = upload("i/user/file", fields, "r.3gp", new byte[] { 1, 2, 3 }).json().getAsJsonObject().get("p").getAsString();
		assertTrue(chat.endsWith(".3gp"));
		JsonArray images = call("GET", "i/user/info/" + me.id, null, null).json().getAsJsonObject().getAsJsonArray("images");
		assertTrue(images.toString().contains(p));
		assertFalse(images.toString().contains(chat));

		assertEquals("OK", call("PUT", "i/user/file", "p=" + enc(p), me.cookie).body());
		assertEquals(404, call("GET", p, null, null).code);
	}

	@Test
	public void nearbyIsNearestFirstFilteredAndPaged() throws Exception {
		double lat = -60 + Math.random() * 20, lng = -40 + Math.random() * 20;
		List<Person> near = new ArrayList<>();
		for (int k = 1; k <= 4; k++) {
			Person p = person("n" + k, k % 2 == 1 ? 0 : 1);
			nearby(p, 1, 0, lat + 0.009 * k, lng, 2, 4); // a logged-in caller is where it asks from
			near.add(p);
		}
		Person viewer = person("v", 0);
		JsonArray all = nearby(viewer, 10, 0, lat, lng, 2, 4).getAsJsonArray("d");
		double last = 0;
		for (int k = 0; k < 4; k++) {
			assertEquals(near.get(k).id, all.get(k).getAsJsonObject().get("id").getAsInt());
			assertTrue(all.get(k).getAsJsonObject().get("d").getAsDouble() > last);
			last = all.get(k).getAsJsonObject().get("d").getAsDouble();
		}
		assertFalse(all.toString().contains("\"id\":" + viewer.id + ","));

		JsonArray women = nearby(viewer, 10, 0, lat, lng, 1, 4).getAsJsonArray("d");
		assertEquals(near.get(1).id, women.get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(near.get(3).id, women.get(1).getAsJsonObject().get("id").getAsInt());
		for (JsonElement w : women) {
			assertEquals(1, w.getAsJsonObject().get("g").getAsInt());
		}

		JsonObject page1 = nearby(viewer, 2, 0, lat, lng, 2, 4), page2 = nearby(viewer, 2, near.get(1).id, lat, lng, 2, 4);
		assertEquals(near.get(1).id, page1.getAsJsonArray("d").get(1).getAsJsonObject().get("id").getAsInt());
		assertEquals(near.get(2).id, page2.getAsJsonArray("d").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(page1.get("r").getAsInt(), page2.get("r").getAsInt());

		assertEquals("true", call("PUT", "i/user/sethide", "isHide=1", near.get(0).cookie).body());
		assertEquals(near.get(1).id, nearby(viewer, 1, 0, lat, lng, 2, 4).getAsJsonArray("d").get(0).getAsJsonObject().get("id").getAsInt());

		// around the seed's point, where people were last seen from minutes to days ago
		JsonObject recent = nearby(null, 50, 0, 23.1287, 113.2770, 2, 1), any = nearby(null, 50, 0, 23.1287, 113.2770, 2, 4);
		assertTrue(recent.get("r").getAsInt() < any.get("r").getAsInt());
		for (JsonElement e : recent.getAsJsonArray("d")) {
			assertTrue(System.currentTimeMillis() - e.getAsJsonObject().get("t").getAsLong() <= 15 * 60000 + 5000);
		}
	}

	@Test
	public void followsBlacklistAndReports() throws Exception {
		Person a = person("a", 0), b = person("b", 1);
		assertEquals(201, call("POST", "i/friends", "to=" + b.id, a.cookie).code);
		assertEquals(1, relation(a, b));
		assertEquals(2, relation(b, a));
		assertEquals(201, call("POST", "i/friends", "to=" + a.id, b.cookie).code);
		assertEquals(3, relation(b, a));

		JsonObject follows = call("GET", "i/friends/list/0/0/1", null, a.cookie).json().getAsJsonObject();
		assertEquals("[1,1]", follows.get("r").toString());
		assertEquals(b.id, follows.getAsJsonArray("f").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals("1", follows.getAsJsonArray("f").get(0).getAsJsonObject().get("sex").getAsString());
		JsonArray fans = call("GET", "i/friends/list/0/1/1", null, b.cookie).json().getAsJsonObject().getAsJsonArray("f");
		assertEquals(a.id, fans.get(0).getAsJsonObject().get("id").getAsInt());

		assertEquals(200, call("PUT", "i/friends", "fid=" + b.id, a.cookie).code);
		assertEquals(404, call("PUT", "i/friends", "fid=" + b.id, a.cookie).code);
		assertEquals(0, call("GET", "i/friends/list/0/0/1", null, a.cookie).json().getAsJsonObject().getAsJsonArray("f").size());
		// follow and unfollow reach the other side as messages of kind 7 and 8
		JsonArray talk = call("GET", "i/message/history/" + a.id + "?sz=10&end=0", null, b.cookie).json().getAsJsonArray();
		assertEquals("[7,7,8]", kinds(talk));
		assertFalse(talk.get(0).getAsJsonObject().get("f").getAsBoolean());

		assertTrue(call("POST", "i/blacklist", "uid=" + b.id, a.cookie).json().getAsJsonObject().has("ignoreTime"));
		JsonObject black = call("GET", "i/blacklist?n=1", null, a.cookie).json().getAsJsonObject();
		assertEquals("[1,1]", black.get("r").toString());
		assertEquals(b.id, black.getAsJsonArray("d").get(0).getAsJsonObject().get("id").getAsInt());
		assertTrue(black.getAsJsonArray("d").get(0).getAsJsonObject().has("ignoreTime"));
		int s = poll(b, "m=" + enc("[{\"tid\":" + a.id + ",\"k\":0,\"c\":\"hi\"}]") + "&l=0").getAsJsonArray("s").get(0).getAsInt();
		assertTrue(s <= 0);
		assertEquals("true", call("DELETE", "i/blacklist/" + b.id, null, a.cookie).body());
		assertEquals("false", call("DELETE", "i/blacklist/" + b.id, null, a.cookie).body());

		assertEquals(200, call("POST", "i/suspect", "uid=" + b.id + "&note=spam", a.cookie).code);
		assertEquals(409, call("POST", "i/suspect", "uid=" + b.id + "&note=spam", a.cookie).code);
	}

	@Test
	public void longPollDeliversMessagesReceiptsAndHolds() throws Exception {
		Person a = person("甲", 0), b = person("b", 1);
		String m = "[{\"tid\":" + b.id + ",\"k\":0,\"c\":\"hi \\u003cb\\u003e\"},{\"tid\":" + b.id
				+ ",\"k\":3,\"c\":\"positioning\"},{\"tid\":-5,\"k\":0,\"c\":\"lost\"}]";
		JsonArray s = poll(a, "m=" + enc(m) + "&l=0&p=" + enc("{\"lat\":23.5,\"lng\":113.5}")).getAsJsonArray("s");
		int id1 = s.get(0).getAsInt(), id2 = s.get(1).getAsInt();
		assertTrue(0 < id1 && id1 < id2 && s.get(2).getAsInt() <= 0);

		JsonArray got = poll(b, "l=0").getAsJsonArray("m");
		assertEquals(2, got.size());
		JsonObject first = got.get(0).getAsJsonObject();
		assertEquals(id1, first.get("id").getAsInt());
		assertEquals(a.id, first.get("uid").getAsInt());
		assertEquals("甲", first.get("uname").getAsString());
		assertEquals("hi <b>", first.get("c").getAsString());
		assertEquals("{\"y\":23.5,\"x\":113.5}", got.get(1).getAsJsonObject().get("c").getAsString());

		// b reads id1 and types to a; with nothing new for b, b's poll is held and ends empty
		long t0 = System.currentTimeMillis();
		assertEquals("{}", poll(b, "l=" + id2 + "&r=" + enc("[{\"mid\":" + id1 + ",\"uid\":" + a.id + "}]") + "&t=" + enc("[" + a.id + "]")).toString());
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		JsonObject forA = poll(a, "l=0");
		assertEquals("[{\"uid\":" + b.id + ",\"mid\":" + id1 + "}]", forA.get("r").toString());
		assertEquals("[" + b.id + "]", forA.get("t").toString());

		// a held poll answers as soon as a message for it arrives
		CompletableFuture<JsonObject> held = CompletableFuture.supplyAsync(() -> poll(b, "l=" + id2));
		Thread.sleep(300);
		t0 = System.currentTimeMillis();
		int id3 = poll(a, "m=" + enc("[{\"tid\":" + b.id + ",\"k\":0,\"c\":\"again\"}]") + "&l=0").getAsJsonArray("s").get(0).getAsInt();
		assertEquals(id3, held.get().getAsJsonArray("m").get(0).getAsJsonObject().get("id").getAsInt());
		assertTrue(System.currentTimeMillis() - t0 < 1000);

		JsonArray older = call("GET", "i/message/history/" + a.id + "?sz=2&end=" + id3, null, b.cookie).json().getAsJsonArray();
		assertEquals(id1, older.get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(id2, older.get(1).getAsJsonObject().get("id").getAsInt());
		JsonObject last = call("GET", "i/message/recent", null, b.cookie).json().getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(a.id, last.get("uid").getAsInt());
		assertEquals(id3, last.get("id").getAsInt());
		assertEquals(a.id, last.get("fid").getAsInt());
		assertEquals(0, last.get("s").getAsInt());

		call("PUT", "i/message/delete", "list=" + enc("[" + a.id + "]"), b.cookie);
		assertEquals("[]", call("GET", "i/message/recent", null, b.cookie).body());
		assertEquals("[]", call("GET", "i/message/history/" + a.id, null, b.cookie).body());
		assertEquals(b.id, call("GET", "i/message/recent", null, a.cookie).json().getAsJsonArray().get(0).getAsJsonObject().get("uid").getAsInt());
	}

	@Test
	public void weiboTokenServiceAndApiAnswerThroughTheProxy() throws Exception {
		String token = "http://test.api.example/aword/interface/IClientTokenGet.ashx";
		assertEquals(1801000001, call("POST", token, "uname=xiaoyu2012&upswd=weibo123&app=xiehou", null).json().getAsJsonObject().get("uid").getAsInt());
		assertEquals(401, call("POST", token, "uname=xiaoyu2012&upswd=bad&app=xiehou", null).code);
		String api = "http://weibo.api.example/2/";
		JsonObject user = call("GET", api + "users/show.json?access_token=t&uid=1801000001", null, null).json().getAsJsonObject();
		assertEquals(3, user.get("statuses_count").getAsInt());
		JsonObject timeline = call("GET", api + "statuses/user_timeline.json?access_token=t&uid=1801000001&count=2", null, null).json().getAsJsonObject();
		assertEquals(3, timeline.get("total_number").getAsInt());
		JsonArray statuses = timeline.getAsJsonArray("statuses");
		assertEquals(2, statuses.size());
		assertTrue(statuses.get(0).getAsJsonObject().get("created_at").getAsLong() > statuses.get(1).getAsJsonObject().get("created_at").getAsLong());
		assertEquals(403, call("GET", api + "users/show.json?uid=1801000001", null, null).code);
	}

	// ---------------------------------------------------------------- helpers

	static class Res {
		int code;
		byte[] bytes;
		String cookie = "";

		String body() {
			return new String(bytes, StandardCharsets.UTF_8);
		}

		JsonElement json() {
			return JsonParser.parseString(body());
		}
	}

	static class Person {
		int id;
		String cookie, e;
	}

	/** A new account, logged in. */
	static Person person(String nick, int sex) throws IOException {
		String a = "u" + Long.toString(System.nanoTime(), 36);
		register(a, "pw", sex);
		Res login = call("POST", "i/user/login", "name=" + a + "&passwd=pw&type=1", null);
		Person p = new Person();
		p.id = login.json().getAsJsonObject().get("id").getAsInt();
		p.cookie = login.cookie;
		p.e = login.cookie.replaceAll(".*\\be=([^;]+).*", "$1");
		call("PUT", "i/user/update", "nickName=" + enc(nick), p.cookie);
		return p;
	}

	static Res register(String account, String pwd, int sex) throws IOException {
		String[][] fields = { { "a", account }, { "p", pwd }, { "n", "nick" }, { "s", "" + sex }, { "b", "1990-05-07" } };
		return upload("i/user/register", fields, "me.jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
	}

	static int relation(Person viewer, Person of) throws IOException {
		return call("GET", "i/user/info/" + of.id, null, viewer.cookie).json().getAsJsonObject().get("relation").getAsInt();
	}

	static JsonObject nearby(Person p, int count, int lastId, double lat, double lng, int sex, int type) throws IOException {
		return call("GET", "i/position/nearby/" + count + "/" + lastId + "/" + lat + "/" + lng + "/" + sex + "/" + type, null,
				p == null ? null : p.cookie).json().getAsJsonObject();
	}

	static JsonObject poll(Person p, String form) {
		try {
			return call("POST", "i/message/instant", form, p.cookie).json().getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String kinds(JsonArray messages) {
		List<Integer> k = new ArrayList<>();
		for (JsonElement m : messages) {
			k.add(m.getAsJsonObject().get("k").getAsInt());
		}
		return k.toString().replace(" ", "");
	}

	static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A request as HttpClient sends it: form values in the body of POST and PUT, the session as a cookie. */
	static Res call(String method, String url, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		Res r = new Res();
		r.code = c.getResponseCode();
		try (InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream()) {
			r.bytes = in == null ? new byte[0] : in.readAllBytes();
		}
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String v : h.getValue()) {
					r.cookie += v.split(";")[0] + "; ";
				}
			}
		}
		return r;
	}

	/** A multipart POST over a raw socket, as SocketHttpRequester sends it; the reply must say its Content-Length. */
	static Res upload(String path, String[][] fields, String fileName, byte[] file) throws IOException {
		String boundary = "----t" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] f : fields) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream out = s.getOutputStream();
			out.write(("POST /" + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nContent-Type: multipart/form-data; boundary="
					+ boundary + "\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.writeTo(out);
			InputStream in = s.getInputStream();
			Res r = new Res();
			r.code = Integer.parseInt(line(in).split(" ")[1]);
			int length = -1;
			for (String h; !(h = line(in)).isEmpty();) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			assertNotNull("Content-Length", length >= 0 ? length : null);
			r.bytes = in.readNBytes(length);
			return r;
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}
}
