/*
 * Decodes a bitmap from a file, stream, byte array or resource, then resizes it through ImageUtils
 * before returning it. Every method follows the same path: decode the full image, derive a target
 * width and height from ImageUtils.dip2px of the decoded size, resize, remember the result in the
 * shared soft reference, then recycle the decoded source. Any failure returns null: an
 * OutOfMemoryError triggers a garbage-collection request, and other exceptions are printed.
 */
package com.evrotia.base.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapFactoryUtil {
	/**
	 * Static and shared by all decode methods; each successful resize overwrites it, so it only
	 * ever points at the most recent result and may be cleared by the collector at any time.
	 */
	public static SoftReference<Bitmap> softReference = null;

	public static Bitmap decodeFile(String pathName) {
		Bitmap scaledBitmap = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			if (bitmap != null) {
				// Subtracting 0.5 before the int cast truncates the converted size; e.g. a dip2px
				// result of 150.7 becomes 150.2 and then 150.
				int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
				int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
				scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
				if (scaledBitmap != null) {
					softReference = new SoftReference<Bitmap>(scaledBitmap);
				}
				// The full-size decode is recycled once resizing has run; only scaledBitmap is
				// returned to the caller.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, a collection is requested and scaledBitmap stays null, so the
			// caller receives null.
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	public static Bitmap decodeStream(InputStream is, Rect outPadding,
			BitmapFactory.Options opts) {
		Bitmap scaledBitmap = null;
		try {
			// Unlike decodeFile, there is no null check here: when decoding yields null, getWidth
			// throws, the exception is caught below and null is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	/**
	 * Same flow as the overload above, using BitmapFactory defaults with no padding or options.
	 */
	public static Bitmap decodeStream(InputStream is) {
		Bitmap scaledBitmap = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length,
			String isLocalPath) {
		Bitmap scaledBitmap = null;
		try {
			// The String parameter plays no part in decoding; this behaves like the three-argument
			// overload.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length,
			BitmapFactory.Options opts) {
		Bitmap scaledBitmap = null;
		try {
			// The caller's options are passed straight to BitmapFactory; whatever size they
			// produce is what dip2px then converts.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length,
					opts);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		Bitmap scaledBitmap = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}

	public static Bitmap decodeResource(Resources res, int id) {
		Bitmap scaledBitmap = null;
		try {
			// Resource decoding may already scale for screen density inside BitmapFactory; the
			// dip2px step is applied on top of that decoded size.
			Bitmap bitmap = BitmapFactory.decodeResource(res, id);
			int width = (int) (ImageUtils.dip2px(bitmap.getWidth()) - 0.5f);
			int height = (int) (ImageUtils.dip2px(bitmap.getHeight()) - 0.5f);
			scaledBitmap = ImageUtils.resizeImage(bitmap, width, height);
			if (scaledBitmap != null) {
				softReference = new SoftReference<Bitmap>(scaledBitmap);
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return scaledBitmap;
	}
}
