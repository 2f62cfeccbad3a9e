/*
 * Parses hand-written Weibo status JSON with SinaWeiboParser and WeiboUserTimelineParser. One test
 * checks that a retweeted status keeps its own text and thumbnail. The other checks that status
 * and user ids past the int range come back as exact longs from both parsers.
 */
package com.evrotia.base.parsers;

import static org.junit.Assert.assertEquals;

import com.evrotia.base.entity.SinaWeibo;
import com.evrotia.base.entity.WeiboUserTimeline;

import org.json.JSONObject;
import org.junit.Test;

public class WeiboParsersTest {

	@Test
	public void aRetweetKeepsItsTextAndItsPicture() throws Exception {
		SinaWeibo status = new SinaWeiboParser().parse(new JSONObject("{\"text\":\"转发\",\"retweeted_status\":"
				+ "{\"text\":\"珠江夜景\",\"thumbnail_pic\":\"http://ww1.sinaimg.cn/thumbnail/a.jpg\"}}"));

		assertEquals("珠江夜景", status.getRetweet().getText());
		assertEquals("http://ww1.sinaimg.cn/thumbnail/a.jpg", status.getRetweet().getThumbnailpic());
	}

	@Test
	public void idsBeyondTheIntRangeKeepTheirValue() throws Exception {
		// Both ids exceed Integer.MAX_VALUE, so any int step on the way would change them.
		String status = "{\"id\":3443627189402001,\"text\":\"早茶\",\"user\":{\"id\":2803301701}}";

		WeiboUserTimeline timeline = new WeiboUserTimelineParser().parse(new JSONObject("{\"statuses\":[" + status + "]}"));

		assertEquals(3443627189402001L, timeline.getStatuses().get(0).getId());
		assertEquals(2803301701L, timeline.getStatuses().get(0).getUser().getId());
		SinaWeibo weibo = new SinaWeiboParser().parse(new JSONObject(status));
		assertEquals(3443627189402001L, weibo.getId());
		assertEquals(2803301701L, weibo.getUser().getId());
	}
}
