/*
 * Loads images through the application's shared lazy image loader, either directly into an
 * ImageView or as a Drawable.
 */
package com.evrotia.base.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.IImageCache;
import com.evrotia.base.logging.YTLog;

public class SimpleImageLoader {


    private static final String TAG = SimpleImageLoader.class.getSimpleName();

    // 如果图片缓存中没有，需要异步加载时，须传递view对象进来，提高调度效率
    public static void display(Context context, ImageView imageView, String url) {
        // The tag records which URL the view currently wants. The callback applies a late bitmap
        // only while the tag still matches, so a reused view never gets an older image.
        imageView.setTag(url);
        Bitmap bitmap = XiehouApplication.mImageLoader.get(url, createImageViewCallback(imageView, url));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static LazyImageLoader.ImageLoaderCallback createImageViewCallback(final ImageView imageView, final String url) {
        return new LazyImageLoader.ImageLoaderCallback() {
            @Override
            public void refresh(String refurl, Bitmap bitmap) {
                if (refurl.equals(imageView.getTag())) {
                    YTLog.log(TAG, "ImageLoaderCallback refresh url:" + refurl
                            + " bitmap is null:" + (null == bitmap));
                    // A null bitmap from the loader shows IImageCache.mDefaultBitmap instead.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    else {
                        imageView.setImageBitmap(IImageCache.mDefaultBitmap);
                    }
                }
            }
        };
    }

    public static Drawable display(String url) {
        // Wraps whatever bitmap is available now, possibly null. Its callback does nothing, so a
        // later load never updates the returned Drawable.
        Bitmap bitmap = XiehouApplication.mImageLoader.get(url, createImageViewCallback(url));
        return new BitmapDrawable(bitmap);
    }

    public static LazyImageLoader.ImageLoaderCallback createImageViewCallback(final String url) {
        return new LazyImageLoader.ImageLoaderCallback() {
            @Override
            public void refresh(String refurl, Bitmap bitmap) {
            }
        };
    }
}
