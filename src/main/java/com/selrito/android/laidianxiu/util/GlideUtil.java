/*
 * Loads images from a resource id or URL into an ImageView through Glide. A numeric type code
 * picks the crop or transformation and decides whether a placeholder is shown. Every public
 * overload builds the request with the private load and then styles and starts it with into.
 * Animation is off unless the caller asks for it.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.glide.BlurTransformation;
import com.selrito.android.laidianxiu.glide.RoundedCornersTransformation;

public class GlideUtil {

    /**
     * Shared transformation instances are reused by every request instead of being built per call.
     */
    private static RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(10, 0);
    private static BlurTransformation blurTransformation = new BlurTransformation();
    private static CenterCrop centerCropTransformation = new CenterCrop();

    public static void load(Context context, int resourceId, ImageView imageView, int type){
        into(load(context, resourceId, false), imageView, type);
    }

    public static void load(Context context, int resourceId, ImageView imageView, int type, boolean allowAnimation){
        into(load(context, resourceId, allowAnimation), imageView, type);
    }

    public static void load(Context context, String url, ImageView imageView, int type){
        into(load(context, url, false), imageView, type);
    }

    public static void load(Context context, String url, ImageView imageView, int type, boolean allowAnimation){
        into(load(context, url, allowAnimation), imageView, type);
    }

    /**
     * Only a Fragment or Context can start a request. Anything else yields null, which into treats
     * as nothing to load.
     */
    private static RequestBuilder<Drawable> load(Object object, Object info, boolean allowAnimation){
        RequestManager glide = null;
        if(object instanceof Fragment) {
            glide = Glide.with((Fragment) object);
        } else if(object instanceof Context) {
            glide = Glide.with((Context) object);
        }
        if(glide == null) {
            return null;
        }
        if(!allowAnimation) {
            // an animated image is decoded as its still first frame
            return glide.load(info).dontAnimate();
        }
        return glide.load(info);
    }

    private static void into(RequestBuilder<Drawable> builder, ImageView imageView, int type){

        if(builder == null) return;

        // Type codes: -1 center-inside, 0 center-crop, 1 center-crop plus rounded corners, 2
        // center-crop plus blur, 3 circle crop. Any other value loads with no transformation.
        switch (type){
            case -1:
                builder.centerInside();
                break;
            case 0:
                builder.centerCrop();
                break;
            case 1:
                builder.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(centerCropTransformation, roundedCornersTransformation)));
                break;
            case 2:
                builder.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(centerCropTransformation, blurTransformation)));
                break;
            case 3:
                builder.circleCrop();
                break;
        }

        // Every type except -1 and 3 shows the loading placeholder, including unknown type codes.
        if (type != -1 && type != 3) {
            builder.placeholder(R.drawable.default_loading_image);
        }

        builder.into(imageView);
    }
}
