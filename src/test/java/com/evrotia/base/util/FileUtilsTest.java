/*
 * Forces FileUtils.SdCardExist on and points at a file in a folder that does not exist; readFile
 * must return an empty string and writeFile false. The flag is static, so the finally block puts
 * it back for later tests.
 */
package com.evrotia.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void fileInMissingFolderReadsEmptyAndFailsToWrite() {
		boolean mounted = FileUtils.SdCardExist;
		FileUtils.SdCardExist = true;
		try {
			String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/a.txt").getPath();
			assertEquals("", FileUtils.readFile(path));
			assertFalse(FileUtils.writeFile(path, "text"));
		} finally {
			FileUtils.SdCardExist = mounted;
		}
	}
}
