/*
 * Builds a version 1 xiehou.db holding only the face table and its index, closes it, then opens
 * the same file through XiehouDatabase. It checks that the version is raised to DATABASE_VERSION
 * without failing.
 */
package com.evrotia.base.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XiehouDatabaseTest {

	@Test
	public void version1FileOpensAfterUpgrade() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("xiehou.db", Context.MODE_PRIVATE, null);
		old.execSQL(XiehouContent.FaceTable.getCreateSQL());
		old.execSQL(XiehouContent.FaceTable.getCreateIndexSQL());
		old.setVersion(1);
		old.close();

		XiehouDatabase database = XiehouDatabase.getInstance(context);
		try {
			assertEquals(XiehouDatabase.DATABASE_VERSION, database.getDb(true).getVersion());
		} finally {
			// Closes even when the assert fails, so the database isn't left open for later tests.
			database.close();
		}
	}
}
