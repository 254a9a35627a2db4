package com.app.music.player.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.appsuneed.free.music.player.R;
import com.bumptech.glide.g.b.g;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.b_2;

/**
 * Static helpers over one Glide call chain; all of them use cached results and the default cover.
 */
public final class ImageLoader {

    public static final void loadImage(Context context, ImageView imageView, String path) {
        g_2.b(context).a(path).a().a(b_2.RESULT).a(R.mipmap.default_cover).a(imageView);
    }

    public static final void loadBitmap(Context context, String path, g<Bitmap> bitmapTarget) {
        g_2.b(context).a(path).h().a().a(b_2.RESULT).a(bitmapTarget);
    }

    /**
     * The blur transform takes 25 and 4 as its parameters, passed here from the context.
     */
    public static final void loadBlurredImage(Context context, ImageView imageView, String path) {
        g_2.b(context).a(path).a().a(b_2.RESULT)
                .a(new com.bumptech.glide.load.g[]{new c.a.a.a.a_2(context, 25, 4)})
                .a(imageView);
    }
}
