/*
 * Checks that asJSONObject on a 200 response whose body is not JSON throws HttpException with
 * status code 0.
 */
package com.evrotia.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evrotia.base.error.HttpException;

import org.junit.Test;

public class ResponseTest {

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
