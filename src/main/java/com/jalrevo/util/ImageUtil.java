/*
 * Loads a drawable resource id into an ImageView through Glide. The public load builds a request
 * with the private load, then into applies a scale transform and starts the load; this entry point
 * always asks for center-crop.
 */
package com.jalrevo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageUtil {

    public static void load(Context context, int imageUrlId, ImageView view) {
        into(load(context, imageUrlId), view, 0);
    }

    /**
     * A Fragment is checked before Context because a Fragment is not a Context. Any other object
     * yields null, which into treats as nothing to load.
     */
    private static RequestBuilder<Drawable> load(Object context, Object imageUrlId) {
        RequestManager requestManager = null;
        if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        }

        if (requestManager != null) {
            return requestManager.load(imageUrlId);
        }
        return null;
    }

    /**
     * @param requestBuilder
     * @param imageView
     * @param type           -1:CenterInside 0:CenterCrop 3:CircleCrop
     */
    private static void into(RequestBuilder<Drawable> requestBuilder, ImageView imageView, int type) {
        if (requestBuilder == null) return;
        // Types other than -1, 0 and 3 apply no transform, and the image loads as Glide's defaults
        // leave it.
        switch (type) {
            case -1:
                requestBuilder.centerInside();
                break;
            case 0:
                requestBuilder.centerCrop();
                break;
            case 3:
                requestBuilder.circleCrop();
                break;
        }

        requestBuilder.into(imageView);
    }
}
