/*
 * Chooses a working directory once at class load and offers helpers to read and write small text
 * files, save bitmaps as JPEG, total a directory's size and format byte counts. When external
 * storage is mounted, the directory is "xiehou/file/" on it and is created if missing; otherwise
 * it is the parent of the app's files directory. The text read and write helpers do nothing unless
 * external storage was mounted at load time, while the image writers always write into the chosen
 * directory.
 */
package com.evrotia.base.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.logging.YTLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
	/**
	 * Set once in the static block from the storage state at class load; later mounting or
	 * unmounting is not seen.
	 */
	public static boolean SdCardExist = true;
	private static final String TAG = FileUtils.class.getSimpleName();
	/** 临时file */
	public static String TEMP_FILE;

	static {
		SdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (SdCardExist) {
			TEMP_FILE = Environment.getExternalStorageDirectory()
					+ File.separator + "xiehou/file" + File.separator;
			File tempFileDir = new File(TEMP_FILE);
			if (!tempFileDir.exists())
				tempFileDir.mkdirs();
		} else {
			// The fallback path is the app's data directory, the parent of getFilesDir(), and ends
			// with a separator, like the external path.
			TEMP_FILE = XiehouApplication.mContext.getFilesDir().getParent()
					+ File.separator;
		}
		YTLog.log(TAG, "TEMP_FILE:" + TEMP_FILE);
	}

	/**
	 * 读取文件
	 */
	public static String readFile(String path) {
		// Only the first line of the file is returned. An empty file gives "", and a missing file
		// is first created empty. A file that cannot be opened gives "" as well.
		String strContent = "";
		if (SdCardExist) {
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				try {
					// The created file is empty, so the read below then yields "".
					dirFile.createNewFile();
				} catch (IOException e) {
					YTLog.error(TAG, "readFile()  ex:" + e);
				}
			}
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(path)));
			} catch (FileNotFoundException e1) {
				YTLog.error(TAG, "readFile()  ex:" + e1);
				return strContent;
			}
			try {
				String line = br.readLine();
				if (line != null)
					strContent = line;
			} catch (IOException e) {
				YTLog.error(TAG, "readFile()  ex:" + e);
			}

			try {
				br.close();
			} catch (IOException e) {
				YTLog.error(TAG, "readFile()  ex:" + e);
			}
		}
		return strContent;
	}

	/**
	 * 写文件
	 */
	public static boolean writeFile(String path, String content) {
		// The result is false when the card is not mounted or the file cannot be opened. Write
		// errors are logged but not returned.
		boolean success = false;
		if (SdCardExist) {
			OutputStreamWriter osw = null;
			try {
				osw = new OutputStreamWriter(new FileOutputStream(path));
			} catch (FileNotFoundException e1) {
				YTLog.error(TAG, "writeFile()  ex:" + e1);
				return success;
			}
			try {
				osw.write(content, 0, content.length());
			} catch (IOException e) {
				YTLog.error(TAG, "writeFile()  ex:" + e);
			}
			try {
				osw.flush();
			} catch (IOException e) {
				YTLog.error(TAG, "writeFile()  ex:" + e);
			}
			try {
				osw.close();
			} catch (IOException e) {
				YTLog.error(TAG, "writeFile()  ex:" + e);
			}

			success = true;
		}
		return success;
	}

	/**
	 * Saves as JPEG at quality 80 under TEMP_FILE, replacing any file with the same name, and
	 * returns the full path. Flush runs only when compress reports success; the finally block
	 * closes the stream either way, and open or write errors propagate as IOException.
	 */
	public static String writeImageFile(Bitmap bm, String name)
			throws IOException {
		final String fname = TEMP_FILE + File.separator + name;
		File myCaptureFile = new File(fname);
		OutputStream bos;

		bos = new FileOutputStream(myCaptureFile);
		try {
			if (bm.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
				bos.flush();
			}
		} finally {
			bos.close();
		}
		return fname;
	}

	/**
	 * The name comes from buildFileName, which resolves to the second, so two saves within the
	 * same second write the same path and the later one replaces the earlier.
	 */
	public static String writeImageFile(Bitmap bm) throws IOException {
		final String fname = buildFileName();
		File myCaptureFile = new File(fname);
		OutputStream bos;

		bos = new FileOutputStream(myCaptureFile);
		try {
			if (bm.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
				bos.flush();
			}
		} finally {
			bos.close();
		}
		return fname;
	}

	public static String buildFileName() {
		Date now = new Date();
		// The name is fourteen digits, year down to seconds, followed by ".jpg", placed directly
		// under TEMP_FILE.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
		return (TEMP_FILE + formater.format(now) + ".jpg");
	}

	/**
	 * Recursively sums file lengths under the directory; each subdirectory's own length() is added
	 * as well as its contents. A null argument or a plain file gives 0.
	 */
	public static long calculateDirectorySize(File directory) {
		long result = 0;

		if (directory != null && directory.isDirectory()) {
			File[] fileList = directory.listFiles();
			int size = fileList.length;

			for (int i = 0; i < size; i++) {
				if (fileList[i].isFile()) {
					result += fileList[i].length();
				} else if (fileList[i].isDirectory()) {
					result += fileList[i].length();
					result += calculateDirectorySize(fileList[i]);
				}
			}
		}
		return result;

	}

	public static String formatFileSize(long filesize) {
		String strAfterFormat = null;
		int sub_string = 0;
		// The thresholds are 2^30, 2^20 and 2^10 bytes. The value is cut, not rounded, to two
		// decimals: 1536 bytes gives 1.5, padded to "1.5000", the dot is at index 1, so
		// substring(0, 4) is "1.50" and the result "1.50KB".
		if (filesize >= 1073741824) {
			sub_string = String.valueOf((float) filesize / 1073741824)
					.indexOf(".");
			float temp = (float) filesize / 1073741824;
			strAfterFormat = (temp + "000").substring(0, sub_string + 3)
					+ "GB";
		} else if (filesize >= 1048576) {
			sub_string = String.valueOf((float) filesize / 1048576).indexOf(
					".");
			float temp = (float) filesize / 1048576;
			strAfterFormat = (temp + "000").substring(0, sub_string + 3)
					+ "MB";
		} else if (filesize >= 1024) {
			sub_string = String.valueOf((float) filesize / 1024).indexOf(".");
			float temp = (float) filesize / 1024;
			strAfterFormat = (temp + "000").substring(0, sub_string + 3)
					+ "KB";
		} else if (filesize < 1024)
			strAfterFormat = Long.toString(filesize) + "B";
		return strAfterFormat;
	}
}
