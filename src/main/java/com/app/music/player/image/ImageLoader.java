/*
 * Wraps Glide for three ways of loading covers: into an ImageView with the default cover as
 * placeholder, as a Bitmap handed to a caller's target, and blurred into an ImageView. Each one
 * centre-crops the image and caches the transformed result on disk.
 */
package com.app.music.player.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.appsuneed.free.music.player.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.glide.transformations.BlurTransformation;

public final class ImageLoader {

    public static final void loadImage(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.mipmap.default_cover).into(imageView);
    }

    public static final void loadBitmap(Context context, String path, SimpleTarget<Bitmap> bitmapTarget) {
        Glide.with(context).load(path).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(bitmapTarget);
    }

    public static final void loadBlurredImage(Context context, ImageView imageView, String path) {
        // Blur radius 25, applied to the image after it is sampled down by a factor of 4.
        Glide.with(context).load(path).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new Transformation[]{new BlurTransformation(context, 25, 4)})
                .into(imageView);
    }
}
