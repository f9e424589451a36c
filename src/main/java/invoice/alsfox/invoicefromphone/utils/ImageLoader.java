/*
 * Static wrappers around Glide that load an image into an ImageView, building a new request from
 * the given context on each call. The overloads differ by source (URL string, drawable resource id
 * or Bitmap) and by caching: NONE with skipMemoryCache(true) forces a fresh load, while ALL with
 * skipMemoryCache(false) reuses cached results. The radius variants add rounded corners. The
 * private constructor prevents instances.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载工具类
 */

public class ImageLoader {

    private ImageLoader() {}

    /**
     * 加载图片，不使用缓存
     */
    public static void loadImage(Context context, String url, ImageView target) {
        // Skipping both caches means every call reloads the URL, so changed content at the same
        // address is always shown.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(target);
    }

    /**
     * 加载图片
     */

    public static void loadImage(Context context, int resId, ImageView target) {

        // The same resource serves as placeholder and error image, so the view shows it while
        // loading and also if loading fails.
        Glide.with(context)

                .load(resId)
                .error(resId)
                .placeholder(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(target);
    }


    /**
     * 加载图片
     */
    public static void loadImage(Context context, Bitmap bm, ImageView target) {
        Glide.with(context)
                .load(bm)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(target);
    }

    /**
     * 加载图片
     */
    public static void loadImageSimple(Context context, String url, ImageView target) {
        // No options are set, so Glide's default caching applies.
        Glide.with(context)
                .load(url)
                .into(target);
    }

    /**
     * 加载图片，使用缓存
     */
    public static void loadImageByCache(Context context, String url, ImageView target) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(target);
    }


    /**
     * GLide加载带圆角的图片
     */
    public static void loadImage(Context context, String url, ImageView target, float radius) {
        // The request decodes to a bitmap in ARGB_8888, which keeps an alpha channel for the
        // cut-out corners. The float radius is truncated to whole pixels, so 8.9 becomes 8.
        Glide.with(context)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners((int)radius)))
                .into(target);

    }

    /**
     * 加载 gif
     */
    public static void loadGifImage(Context context, int resId, ImageView target, float radius) {
        // There is no asBitmap() call here, so the resource is not forced to a static bitmap
        // before the rounded-corner transform.
        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners((int)radius)))
                .into(target);
    }


    /**
     * 加载带圆角的图片
     */
    public static void loadImage(Context context, Bitmap bm, ImageView target, float radius) {
        Glide.with(context)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(bm)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners((int)radius)))
                .into(target);
    }

    /**
     * 加载带圆角的图片
     */
    public static void loadImage(Context context, int resId, ImageView target, float radius) {
        // Unlike the other rounded variants, this one applies CornerTransform with the context and
        // the unrounded float radius instead of RoundedCorners.
        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new CornerTransform(context, radius))
                .into(target);
    }
}
