package invoice.alsfox.invoicefromphone.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 签名板
 * Finished strokes are kept in a transparent board bitmap the size of the view; the stroke being
 * drawn is kept in a Path until the finger lifts. Exports are PNG, so the transparency survives.
 */
public class LinePathView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mBoardBitmap;
    private Canvas mBoardCanvas;
    private float mLastX;
    private float mLastY;
    /**
     * True once a stroke has been drawn since creation or the last clear().
     */
    private boolean isDraw = false;
    /**
     * False while a stored signature is shown over the board: touches are ignored.
     */
    private boolean mDrawable = true;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Keeps what was already drawn when the view is resized.
        if (mBoardBitmap != null) {
            canvas.drawBitmap(mBoardBitmap, 0, 0, null);
        }
        mBoardBitmap = bitmap;
        mBoardCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBoardBitmap != null) {
            canvas.drawBitmap(mBoardBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawable || mBoardCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                // Keeps a scrolling parent from taking over the stroke.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the midpoints for a smooth line.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                isDraw = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mBoardCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                mBoardCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 清除画板
     */
    public void clear() {
        if (mBoardBitmap != null) {
            mBoardBitmap.eraseColor(Color.TRANSPARENT);
        }
        mPath.reset();
        isDraw = false;
        invalidate();
    }

    /**
     * 是否有签名
     */
    public boolean isDraw() {
        return isDraw;
    }

    /**
     * 设置是否可以签名
     */
    public void setDrawable(boolean drawable) {
        mDrawable = drawable;
    }

    /**
     * 签名转PNG字节
     *
     * @param clearBlank true: only the inked area plus blank px on each side; false: the whole board
     * @param blank      padding kept around the ink, in px
     */
    public byte[] bitmapToByte(boolean clearBlank, int blank) {
        Bitmap bitmap = mBoardBitmap;
        if (clearBlank) {
            bitmap = clearBlank(mBoardBitmap, blank);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * 去掉签名周围的空白，保留blank像素的边距。没有笔迹时返回原图
     */
    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (Color.alpha(row[x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
