package com.evrotia.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrotia.base.error.HttpException;

import org.junit.Test;

public class ResponseTest {

	@Test
	public void bodyConversions() throws Exception {
		assertEquals(7, new Response(200, "{\"id\":7}").asJSONObject().getInt("id"));
		assertEquals(2, new Response(200, "[1,{}]").asJSONArray().length());
		assertTrue(new Response(200, "true").asBoolean());
		assertFalse(new Response(200, "false").asBoolean());
		assertEquals("", new Response(204, "").asString());
	}

	@Test
	public void bodyNotJsonThrowsHttpException() {
		try {
			new Response(200, "<html>").asJSONObject();
			fail();
		} catch (HttpException e) {
			assertEquals(0, e.getStatusCode());
		}
	}
}
