/*
 * Glide transformation that returns FastBlur's result with a fixed radius of 25, whatever size is
 * requested. equals, hashCode and the disk cache key depend only on the class id and the radius.
 * Every instance therefore shares one cache entry per source.
 */
package com.selrito.android.laidianxiu.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the image through FastBlur.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.selrito.android.laidianxiu.glide.BlurTransformation";
    private static final int RADIUS = 25;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, and the pool is not used for the output.
        return FastBlur.blur(toTransform, RADIUS, false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + RADIUS).getBytes(Charset.forName("UTF-8")));
    }
}
