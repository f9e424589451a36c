/*
 * Smooth scroller for RecyclerView that brings the target item to the start edge, top or left,
 * instead of stopping once it is merely visible.
 */
package invoice.alsfox.invoicefromphone.weight;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START; // 关键点 ，SNAP_TO_ANY ,并不会使其移动到顶端
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START; // 关键点 ，SNAP_TO_ANY
    }

}
