/*
 * Draws a vertical column of index strings and turns touches into down, move and up callbacks that
 * carry the slot index and its string. onDraw and getTouchIndex split the padded height into the
 * same equal slots, so a touch reports the entry drawn under it. mTouchIndex is the state shared
 * between touch handling and drawing: touches set it on down and on a slot change, onDraw
 * highlights it, and it goes back to -1 on up, on cancel or when new data arrives.
 */
package invoice.alsfox.invoicefromphone.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import invoice.alsfox.invoicefromphone.R;

/**
 * 右侧字母索引栏
 * Draws its entries in equal vertical slots, top to bottom. Blank entries are padding: they take a
 * slot and draw nothing. Touches report the entry under the finger.
 */
public class SideBarView extends View {

    /**
     * setContentDataList stores the caller's list by reference and may set it to null, which
     * onDraw and onTouchEvent both check for.
     */
    private List<String> mContentDataList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNormalColor;
    private int mTouchColor;
    /**
     * Index of the entry under the finger, or -1 when not touched. It is drawn in the touch colour.
     */
    private int mTouchIndex = -1;
    private OnClickListener mOnClickListener;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalColor = context.getResources().getColor(R.color.color_gray_999999);
        mTouchColor = context.getResources().getColor(R.color.color_blue_3586FF);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * 设置索引内容，每项一个字母，空字符串占位
     */
    public void setContentDataList(List<String> list) {
        mContentDataList = list;
        // Cleared so that no entry of the new list starts out highlighted.
        mTouchIndex = -1;
        invalidate();
    }

    /**
     * Overload of View.setOnClickListener(View.OnClickListener) that takes the letter listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContentDataList == null || mContentDataList.size() == 0) return;
        // Example: a height of 520 with 10 px of top and bottom padding and 25 entries gives 500 /
        // 25 = 20 px per slot; getTouchIndex uses the same formula.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mContentDataList.size();
        // Centres the text horizontally between the left and right padding, which works with the
        // CENTER text alignment set in the constructor.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moves the baseline so the text is vertically centred in its slot.
        float baselineOffset = (fm.bottom - fm.top) / 2f - fm.bottom;
        for (int i = 0; i < mContentDataList.size(); i++) {
            String content = mContentDataList.get(i);
            if (content == null || content.isEmpty()) continue;
            mPaint.setColor(i == mTouchIndex ? mTouchColor : mNormalColor);
            mPaint.setFakeBoldText(i == mTouchIndex);
            // Slot 3 with 20 px slots and 10 px top padding is centred at 10 + 60 + 10 = 80;
            // baselineOffset then shifts the baseline so the glyph box sits on that centre.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2f + baselineOffset;
            canvas.drawText(content, x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContentDataList == null || mContentDataList.size() == 0) {
            return super.onTouchEvent(event);
        }
        // Computed for every action and clamped, so a finger dragged above or below the bar still
        // reports the first or last entry.
        int index = getTouchIndex(event.getY());
        // Blank placeholder entries are reported like letters, so listeners can receive an empty
        // or null string.
        String content = mContentDataList.get(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchIndex = index;
                invalidate();
                if (mOnClickListener != null) mOnClickListener.onItemDown(index, content);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only reports when the finger moves onto another entry.
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    invalidate();
                    if (mOnClickListener != null) mOnClickListener.onItemMove(index, content);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                // Up and cancel both report the entry under the last position, so a listener
                // cannot tell a cancelled gesture from a release.
                if (mOnClickListener != null) mOnClickListener.onItemUp(index, content);
                return true;
            default:
                // Other actions, such as a second pointer, are consumed without a callback.
                return true;
        }
    }

    /**
     * 根据触摸位置计算对应的索引，超出范围时取首尾
     */
    private int getTouchIndex(float y) {
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mContentDataList.size();
        // Before layout the slot height is 0 or negative, and index 0 avoids dividing by it.
        // Example: y = 75 with top padding 10 and 20 px slots gives (75 - 10) / 20 = 3.25, which
        // truncates to 3.
        int index = itemHeight <= 0 ? 0 : (int) ((y - getPaddingTop()) / itemHeight);
        if (index < 0) index = 0;
        if (index > mContentDataList.size() - 1) index = mContentDataList.size() - 1;
        return index;
    }

    /**
     * 字母索引的触摸监听
     */
    public interface OnClickListener {
        /**
         * Called once when a touch starts, with the entry under the finger.
         */
        void onItemDown(int position, String itemContent);

        /**
         * Called only when the finger crosses into a different slot, not on every move event.
         */
        void onItemMove(int position, String itemContent);

        void onItemUp(int position, String itemContent);
    }
}
