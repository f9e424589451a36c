// Stand-in for LoopView's wheel view (LoopView is not served by the registries): a plain wheel
// picker with the members the app's three wheel dialogs call, written for this project.
package com.weigan.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The selected item sits in the centre between two divider lines,
 * in the centre text colour; the items above and below it are drawn in the outer text colour,
 * fading towards the edges. The wheel does not loop: it stops at the first and the last item.
 * <p>
 * Dragging moves the wheel (a fling carries it further); a tap on an item brings that item to the
 * centre. When such a move comes to rest on another item the listener is told its index.
 * {@link #setCurrentPosition(int)} and {@link #setItems(List)} move the wheel at once and do not
 * call the listener.
 */
public class LoopView extends View {

    /** Rows the wheel is tall when its height is wrap_content. */
    private static final int VISIBLE_ITEMS = 7;
    /** Height of one row, in text sizes. */
    private static final float ROW_HEIGHT = 2.2f;
    private static final float DEFAULT_TEXT_SIZE_DP = 16f;
    private static final float HORIZONTAL_MARGIN_DP = 16f;
    private static final int DIVIDER_COLOR = 0xFFD5D5D5;
    /** How far a fling carries on: the release speed times this many seconds. */
    private static final float FLING_SECONDS = 0.25f;
    private static final long MAX_SETTLE_MILLIS = 800;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private List<String> items = new ArrayList<>();
    private float textSize;
    private int centerTextColor = Color.BLACK;
    private int outerTextColor = Color.GRAY;
    private OnItemSelectedListener listener;

    /** The item index at the centre; fractional while the wheel is dragged or settling. */
    private float position;
    /** The index the wheel last came to rest on; the listener hears only of a different one. */
    private int restingIndex;

    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = DEFAULT_TEXT_SIZE_DP * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(density);
    }

    /**
     * Replaces the items. The wheel keeps its index, moved to the last item if the new list is
     * shorter.
     */
    public void setItems(List<String> items) {
        stopSettling();
        this.items = new ArrayList<>(items);
        position = clamp(Math.round(position));
        restingIndex = getSelectedItem();
        requestLayout();
        invalidate();
    }

    /**
     * The text size in dp.
     */
    public void setTextSize(float size) {
        textSize = size * density;
        requestLayout();
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setOuterTextColor(int color) {
        outerTextColor = color;
        invalidate();
    }

    /**
     * Puts the item at this index in the centre at once (clamped to the items).
     */
    public void setCurrentPosition(int position) {
        stopSettling();
        this.position = clamp(position);
        restingIndex = getSelectedItem();
        invalidate();
    }

    /**
     * The index of the item in the centre, always within the items (0 when there are none).
     */
    public int getSelectedItem() {
        return Math.round(position);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int width = (int) Math.ceil(widest + 2 * HORIZONTAL_MARGIN_DP * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        float halfHeight = (bottom - top) / 2f;

        canvas.drawLine(left, centerY - row / 2f, right, centerY - row / 2f, dividerPaint);
        canvas.drawLine(left, centerY + row / 2f, right, centerY + row / 2f, dividerPaint);

        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int reach = (int) Math.ceil(halfHeight / row) + 1;
        int first = Math.max(0, (int) Math.floor(position) - reach);
        int last = Math.min(items.size() - 1, (int) Math.ceil(position) + reach);
        for (int i = first; i <= last; i++) {
            float dy = (i - position) * row;
            if (Math.abs(dy) > halfHeight + row / 2f) {
                continue;
            }
            if (Math.abs(dy) < row / 2f) {
                textPaint.setColor(centerTextColor);
            } else {
                textPaint.setColor(outerTextColor);
                float fade = 1f - 0.7f * Math.min(1f, Math.abs(dy) / halfHeight);
                textPaint.setAlpha((int) (Color.alpha(outerTextColor) * fade));
            }
            canvas.drawText(items.get(i), centerX, centerY + dy + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                downY = y;
                lastY = y;
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(y - downY) > touchSlop) {
                        dragging = true;
                        lastY = y;
                    }
                } else {
                    position = clamp(position + (lastY - y) / rowHeight());
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float carry = -velocityTracker.getYVelocity() * FLING_SECONDS / rowHeight();
                    settleTo(Math.round(clamp(position + carry)));
                } else {
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    settleTo(Math.round(clamp(position + (y - centerY) / rowHeight())));
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(getSelectedItem());
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the wheel to rest on the item at target, then tells the listener if that is not the
     * item it last rested on. A settle cut short by a new touch tells nothing; the next one does.
     */
    private void settleTo(int target) {
        stopSettling();
        dragging = false;
        if (position == target) {
            rest(target);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(Math.min(MAX_SETTLE_MILLIS, 150 + (long) (40 * Math.abs(target - position))));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animation) {
                    settleAnimator = null;
                }
                if (!cancelled) {
                    rest(target);
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
    }

    private void rest(int index) {
        position = index;
        invalidate();
        if (index != restingIndex) {
            restingIndex = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float rowHeight() {
        return textSize * ROW_HEIGHT;
    }

    private float clamp(float index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(items.size() - 1, index));
    }
}
