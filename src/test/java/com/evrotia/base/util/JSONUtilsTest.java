/*
 * Round-trips entities through JSONUtils and their toJson. A User with a double, a list of image
 * URLs and a birthday must read back to the same JSON and values. A MessageRequest must write its
 * Group as a JSON array and an empty m array, and leave chatInfo out.
 */
package com.evrotia.base.util;

import static org.junit.Assert.assertEquals;

import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.MessageRequest;
import com.evrotia.base.entity.User;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class JSONUtilsTest {

	@Test
	public void cachedUserReadsBack() throws Exception {
		User user = new User();
		user.setId(5);
		user.setNickName("邂逅");
		user.setLat(23.5);
		user.setImages(Arrays.asList("http://h/1.jpg", "http://h/2.jpg"));
		user.setBirthday(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-04-05").getTime());

		User back = new JSONUtils<User>().toJson(user.toJson(), User.class);

		assertEquals(user.toJson(), back.toJson());
		assertEquals(user.getBirthday(), back.getBirthday());
		assertEquals(Arrays.asList("http://h/1.jpg", "http://h/2.jpg"), back.getImages());
	}

	@Test
	public void requestKeepsExposedFieldsAndGroupsAsArrays() throws Exception {
		MessageRequest request = new MessageRequest();
		request.t = new Group<Integer>(Arrays.asList(3, 4));
		request.chatInfo = new com.evrotia.base.entity.ChatUserInfo.ChatInfo();

		JSONObject json = new JSONObject(request.toJson());

		assertEquals("[3,4]", json.getJSONArray("t").toString());
		assertEquals(0, json.getJSONArray("m").length());
		assertEquals(false, json.has("chatInfo"));
		// With no target class the numbers come back as Double, hence 3.0 and 5.0.
		List<Double> ids = new JSONUtils<Double>().toJson("[3,5]");
		assertEquals(Arrays.asList(3.0, 5.0), ids);
	}
}
