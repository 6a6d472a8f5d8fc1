// Stand-in for com.willy.ratingbar.ScaleRatingBar: a plain Android RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Unlike the library's ScaleRatingBar, which is a LinearLayout-based view, this is a stock
 * RatingBar, so srb_ attributes do nothing.
 */
public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
