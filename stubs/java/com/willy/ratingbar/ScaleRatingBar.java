// Stand-in for SimpleRatingBar's ScaleRatingBar (the library is not served by the registries):
// the class the rating dialog's layout names, written for this project.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The five-star bar of {@link BaseRatingBar}, under the name the layout uses. The rating, the
 * drawing and the touch handling are all BaseRatingBar's.
 */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
