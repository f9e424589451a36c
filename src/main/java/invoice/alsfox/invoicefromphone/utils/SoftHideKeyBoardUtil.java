package invoice.alsfox.invoicefromphone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 软键盘遮挡输入框的处理
 * <p>
 * The windows draw edge to edge, so adjustResize does not shrink the layout when the keyboard
 * opens. This resizes the content view to the visible part of the window instead: while the
 * keyboard is up, the content ends at the top of the keyboard (its bottom padding, the
 * navigation bar height, goes under the keyboard); when it closes, the original height comes back.
 */
public class SoftHideKeyBoardUtil {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final int mOriginalHeight;
    private int mVisibleBottomPrevious = -1;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mOriginalHeight = mLayoutParams.height;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int visibleBottom = r.bottom;
        if (visibleBottom == mVisibleBottomPrevious) {
            return;
        }
        mVisibleBottomPrevious = visibleBottom;
        int rootHeight = mChildOfContent.getRootView().getHeight();
        int newHeight;
        if (rootHeight - visibleBottom > rootHeight / 4) {
            // 键盘弹出
            int[] location = new int[2];
            mChildOfContent.getLocationOnScreen(location);
            newHeight = visibleBottom - location[1] + mChildOfContent.getPaddingBottom();
        } else {
            // 键盘收起
            newHeight = mOriginalHeight;
        }
        if (mLayoutParams.height != newHeight) {
            mLayoutParams.height = newHeight;
            mChildOfContent.requestLayout();
        }
    }
}
