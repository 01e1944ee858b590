/*
 * Sets up the global Universal Image Loader singleton and keeps a rounded-corner display option
 * set as a static default, then displays images with it. It also decodes local image files at a
 * reduced sample size. initImageLoader must run before the two-argument loadImage, because that
 * overload reads defaultRoundedLoadingOption, which only initImageLoader assigns.
 */
package com.selrito.android.commonlib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * Set only by initImageLoader and used by loadImage(ImageView, String).
     */
    private static DisplayImageOptions defaultRoundedLoadingOption;

    public static void initImageLoader(Context context, int resLoading, int roundedCorners) {
        defaultRoundedLoadingOption = initImageLoaderDisplayImageOptions(context, resLoading, roundedCorners);
    }

    /**
     * This applies the configuration to the shared ImageLoader instance as a side effect and
     * returns the display options. The roundedCorners argument is a dimension resource id, not a
     * pixel value.
     */
    public static DisplayImageOptions initImageLoaderDisplayImageOptions(Context context, int resLoading, int roundedCorners) {
        // The disk cache lives under the app's internal files directory, in imageloader/Cache.
        File cacheDir = new File(context.getFilesDir() + "/imageloader/Cache");
        // 创建配置ImageLoader，设置为全局的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)// 线程池内加载的数量
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .build();// 开始构建

        // Every later displayImage call on the singleton uses this configuration: 3 threads, a 5
        // MB memory cache, MD5-named disk files, and LIFO order so the newest requests load first.
        ImageLoader.getInstance().init(config);
        // The same drawable is shown while loading, on failure and for an empty URI. The corner
        // radius is resolved to pixels from the dimension resource. RGB_565 uses 2 bytes per pixel
        // instead of 4.
        DisplayImageOptions roundedOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(resLoading)
                .showImageOnFail(resLoading)
                .showImageForEmptyUri(resLoading).resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(roundedCorners)))
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return roundedOption;
    }

    public static void loadImage(ImageView imageView, String path) {
        loadImage(imageView, path, defaultRoundedLoadingOption);
    }

    public static void loadImage(ImageView imageView, String path, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * The target size is the full size of the activity's default display, in pixels.
     */
    public static Bitmap getScaledBitmap(String path, Activity activity) {
        // 读取尺寸
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return getScaledBitmap(path, size.x, size.y);
    }

    /**
     * Decodes the file twice: the first pass only reads its dimensions, and the second decodes
     * pixels with the computed sample size. For example, a 4000x3000 file with a 1080x1920 target
     * exceeds the width. The file is wider than tall, so heightScale 3000/1920 = 1.5625 rounds to
     * inSampleSize 2.
     */
    public static Bitmap getScaledBitmap(String path, int destWidth, int destHeight) {
        // 读入数据尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;

        // 正式算出实际的压缩数
        int inSampleSize = 1;

        // If the file already fits in both dimensions, inSampleSize stays 1 and the image decodes
        // at full size.
        if (srcHeight > destHeight || srcWidth > destWidth) {
            float heightScale = srcHeight / destHeight;
            float widthScale = srcWidth / destWidth;

            if (srcWidth > srcHeight) {
                inSampleSize = Math.round(heightScale);
            } else {
                inSampleSize = Math.round(widthScale);
            }
        }

        // A fresh Options object is used so that inJustDecodeBounds is false and real pixels are
        // decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(path, options);
    }
}
