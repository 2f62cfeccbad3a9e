/*
 * Bitmap and size helpers: dip to pixels by the display's density, scaling by drawing into a new
 * ARGB_8888 bitmap, and rasterising any Drawable.
 */
package com.evrotia.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evrotia.base.XiehouApplication;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

	/**
	 * Pixels for a length in dip on this display, plus 0.5 so that truncating it rounds.
	 */
	public static float dip2px(int dip) {
		// E.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so an int cast yields 5, not 4;
		// XiehouApplication.mContext must be set.
		return dip * XiehouApplication.mContext.getResources().getDisplayMetrics().density + 0.5f;
	}

	/**
	 * A new bitmap of the given size holding the image scaled; the source stays as it was and may
	 * be recycled.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The null source rect takes the whole image and stretches it to fill the target, so the
		// aspect ratio is not kept; the filter flag smooths scaling.
		new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return resized;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn at their intrinsic size; one without an intrinsic size reports
		// -1, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
