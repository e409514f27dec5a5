// Stand-in for SimpleRatingBar's ScaleRatingBar (com.willy.ratingbar, not served): the BaseRatingBar stand-in as a layout can name it.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Nothing is animated here, whereas the library's ScaleRatingBar animates the stars when the
 * rating changes.
 */
public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
