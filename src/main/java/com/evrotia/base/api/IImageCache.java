/*
 * Interface constant, so the placeholder bitmap is built once, when the interface is initialized,
 * and shared by every caller.
 */
package com.evrotia.base.api;

import android.graphics.Bitmap;

/**
 * Images the loader cannot give are shown as mDefaultBitmap, a plain grey square.
 */
public interface IImageCache {

	Bitmap mDefaultBitmap = Bitmap.createScaledBitmap(
			Bitmap.createBitmap(new int[] { 0xFFCCCCCC }, 1, 1, Bitmap.Config.ARGB_8888), 64, 64, false);
}
