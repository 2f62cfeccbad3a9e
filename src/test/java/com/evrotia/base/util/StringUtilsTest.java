/*
 * Checks that convertDate reads a 12:30 time as hour 12 on the 24-hour clock, and that formatFace
 * copies a face name holding a backslash or dollar sign literally into the sprite class.
 */
package com.evrotia.base.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void noonTimestampParsesAsNoon() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(StringUtils.convertDate("2012-05-01 12:30:00"));
		assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void faceNameWithDollarOrBackslashIsKept() {
		assertEquals("<b class=\"sprite-a\\b$\" ></b>", StringUtils.formatFace("[/a\\b$]"));
	}
}
