/*
 * Glide passes the loaded bitmap to transform. It ignores outWidth and outHeight and draws at the
 * source's own size, painting the source through a clamped BitmapShader into a rounded rectangle
 * on a pooled ARGB_8888 bitmap. equals, hashCode and updateDiskCacheKey all depend only on the ID
 * and the radius, so Glide caches one result per radius.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide 圆角变换
 * <p>
 * Draws the image clipped to a rounded rectangle. The radius is in px, like the
 * RoundedCorners the other ImageLoader overloads use, but kept as a float.
 */
public class CornerTransform extends BitmapTransformation {

    private static final String ID = "invoice.alsfox.invoicefromphone.utils.CornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float radius;

    /**
     * Only the radius is kept.
     */
    public CornerTransform(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The corners outside the rounded rectangle are left undrawn, so the bitmap must allow
        // transparency for them to show through.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Detaches the result from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Exact float comparison: radii of 8f and 8.0001f count as different transforms and get
        // separate cache entries.
        return o instanceof CornerTransform && ((CornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes the radius as 4 bytes, so radius 8f and radius 12f yield different disk cache
        // keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
