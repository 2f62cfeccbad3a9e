/*
 * Loads images by URL through two cache levels: a map of soft references in memory in front of
 * files named by a hash of the URL, which HTTP fills. get answers at once from memory. On a miss
 * it queues load on a three-thread pool, which downloads only if the file is missing, decodes it,
 * stores the bitmap in memory and posts the result to the main thread. ImageManager owns the disk
 * side: naming, downloading, compressed copies and clearing.
 */
package com.evrotia.base.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images by URL: get returns a bitmap already in memory, or null and loads it in the background,
 * from the file cache (FileUtils.TEMP_FILE) or else over HTTP into it, then calls back on the
 * main thread.
 */
public class LazyImageLoader {

	private static final String TAG = LazyImageLoader.class.getSimpleName();

	/**
	 * Told on the main thread when a load ends; bitmap is null if it failed.
	 */
	public interface ImageLoaderCallback {
		void refresh(String url, Bitmap bitmap);
	}

	/**
	 * Soft references let the runtime drop bitmaps when memory runs low; a cleared reference reads
	 * as a miss and causes a reload from the file. Worker threads write the map while the main
	 * thread reads it, so every access locks it.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * At most three loads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	/**
	 * Callbacks go to the main thread so that ImageLoaderCallback can touch views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ImageManager mImageManager = new ImageManager();

	public Bitmap get(String url, ImageLoaderCallback callback) {
		return get(url, callback, null);
	}

	/**
	 * As get(url, callback), decoding with the given options (null for the defaults).
	 */
	public Bitmap get(final String url, final ImageLoaderCallback callback, final BitmapFactory.Options options) {
		Bitmap bitmap = cached(url);
		if (bitmap != null) {
			return bitmap;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; load never throws and returns null on any failure.
				final Bitmap loaded = load(url, options);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.refresh(url, loaded);
					}
				});
			}
		});
		return null;
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	private Bitmap cached(String url) {
		synchronized (mCache) {
			SoftReference<Bitmap> reference = mCache.get(url);
			return reference != null ? reference.get() : null;
		}
	}

	private Bitmap load(String url, BitmapFactory.Options options) {
		try {
			File file = mImageManager.cacheFile(url);
			// An existing file is taken as complete, since download creates it only by renaming a
			// finished part file.
			if (!file.exists()) {
				mImageManager.download(url, file);
			}
			// A file that does not decode gives null and is not put in memory; the file stays on
			// disk.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null) {
				synchronized (mCache) {
					mCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
			return bitmap;
		} catch (Exception e) {
			YTLog.error(TAG, "load " + url, e);
			return null;
		}
	}

	/**
	 * The image files kept in FileUtils.TEMP_FILE.
	 */
	public class ImageManager {

		/**
		 * A JPEG copy of the image at the given quality, in the cache directory.
		 */
		public File compressImage(File file, int quality) throws IOException {
			// Decoded at full size with default options.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				throw new IOException("not an image: " + file);
			}
			// createTempFile picks a new name each time, so repeated calls leave separate files
			// until clearFile removes them.
			File compressed = File.createTempFile("compress", ".jpg", new File(FileUtils.TEMP_FILE));
			OutputStream out = new FileOutputStream(compressed);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
			return compressed;
		}

		/**
		 * Deletes the files (not the folders) in the cache directory and empties the memory cache.
		 */
		public void clearFile() {
			File[] files = new File(FileUtils.TEMP_FILE).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						// A failed delete is ignored.
						file.delete();
					}
				}
			}
			synchronized (mCache) {
				// Emptied as well, so later gets load again over the network instead of finding
				// only the files gone.
				mCache.clear();
			}
		}

		private File cacheFile(String url) throws Exception {
			// The name is the 128-bit MD5 digest of the URL's UTF-8 bytes as 32 lowercase hex
			// digits; %032x restores the leading zeros that BigInteger would drop.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(FileUtils.TEMP_FILE, String.format("%032x", new BigInteger(1, digest)));
		}

		/**
		 * Fetches url into file; a failed fetch leaves no file. Each fetch writes its own part file,
		 * so two loads of the same url at once do not spoil each other.
		 */
		private void download(String url, File file) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Created in the target's own directory so that renameTo stays within one file system.
			File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
			try {
				// getResponseCode sends the request; any status other than 200 fails the load
				// before anything is written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException(url + ": " + connection.getResponseCode());
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when copying fails, and before the rename.
					out.close();
					in.close();
				}
				if (!part.renameTo(file)) {
					throw new IOException("cannot keep " + file);
				}
			} finally {
				// After a successful rename the part file no longer exists, so this does nothing;
				// on any failure it removes the partial data.
				part.delete();
				connection.disconnect();
			}
		}
	}
}
