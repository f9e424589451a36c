// Stand-in for SimpleRatingBar's BaseRatingBar (the library is not served by the registries): a
// five-star rating view with the members the app's rating dialog calls, written for this project.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Five stars rated in whole steps from 0 to 5, starting at 0. Stars up to the rating are drawn
 * filled, the others grey. Tapping a star rates up to it, and tapping the star of the current
 * rating clears the rating to 0; sliding a finger along the bar follows it star by star. Each
 * change made by the user is reported to the listener.
 */
public class BaseRatingBar extends View {

    /**
     * Told of every change of the rating.
     */
    public interface OnRatingChangeListener {
        /**
         * @param ratingBar the bar whose rating changed
         * @param rating    the new rating, a whole number from 0 to 5
         * @param fromUser  true when the change came from the user's touch
         */
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 5;
    private static final float STAR_SIZE_DP = 36f;
    private static final float STAR_MARGIN_DP = 4f;
    /** Inner radius of the star's points, as a part of the outer radius. */
    private static final float INNER_RADIUS = 0.4f;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFD8D8D8;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float density;
    private final int touchSlop;

    private int rating;
    private OnRatingChangeListener listener;

    private float downX;
    private int ratingAtDown;
    private boolean sliding;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setColor(EMPTY_COLOR);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float slot = (STAR_SIZE_DP + 2 * STAR_MARGIN_DP) * density;
        int width = (int) Math.ceil(NUM_STARS * slot) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(slot) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(0f, Math.min(slot, contentHeight) / 2f - STAR_MARGIN_DP * density);
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float centerX = getPaddingLeft() + slot * (i + 0.5f);
            buildStar(centerX, centerY, radius);
            canvas.drawPath(starPath, i < rating ? filledPaint : emptyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                ratingAtDown = rating;
                sliding = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && Math.abs(x - downX) > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    changeByUser(starAt(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (sliding) {
                    changeByUser(starAt(x));
                } else {
                    int star = Math.max(1, starAt(x));
                    changeByUser(star == ratingAtDown ? 0 : star);
                }
                return true;
            default:
                return true;
        }
    }

    private void changeByUser(int newRating) {
        if (newRating == rating) {
            return;
        }
        rating = newRating;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating, true);
        }
    }

    /**
     * The number of the star under x, 1 to 5, or 0 left of the first star.
     */
    private int starAt(float x) {
        int star = (int) Math.ceil((x - getPaddingLeft()) / slotWidth());
        return Math.max(0, Math.min(NUM_STARS, star));
    }

    private float slotWidth() {
        return Math.max(1f, (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUM_STARS);
    }

    /**
     * Sets starPath to a five-pointed star with one point upwards.
     */
    private void buildStar(float centerX, float centerY, float radius) {
        starPath.reset();
        for (int i = 0; i < 2 * NUM_STARS; i++) {
            double angle = Math.PI * i / NUM_STARS - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * INNER_RADIUS;
            float px = centerX + (float) (r * Math.cos(angle));
            float py = centerY + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }
}
