// Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar, not served): five stars set in whole steps by a touch (while clickable) or by setRating, each change told to the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 5;
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        // The library's own XML attributes (star count, rating, step size, drawables) are ignored
        // here, which always gives five stars at zero, whereas the library reads them from attrs.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
        for (int i = 0; i < NUM_STARS; i++) {
            addView(new ImageView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    private void changeRating(float value, boolean fromUser) {
        rating = Math.max(0f, Math.min(NUM_STARS, Math.round(value)));
        showStars();
        if (listener != null) listener.onRatingChange(this, rating, fromUser);
    }

    private void showStars() {
        for (int i = 0; i < NUM_STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < rating
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    /** A touch released over the n-th star gives n stars. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || getWidth() <= 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            changeRating((float) Math.ceil(event.getX() * NUM_STARS / getWidth()), true);
        }
        return true;
    }
}
