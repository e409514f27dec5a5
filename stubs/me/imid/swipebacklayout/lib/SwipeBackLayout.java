// Stand-in for SwipeBackLayout (me.imid, not served): holds the activity's content; a drag from the tracked left edge slides it and, past a third of the width, finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private int edgeFlags = EDGE_LEFT;
    private boolean enable = true;
    private Activity activity;
    private View content;
    private float downX;
    private float downY;
    private boolean fromEdge;
    private final int edgeSize;
    private final int touchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only the left edge is handled, so flags without EDGE_LEFT turn the gesture off here, while
     * the library also tracks the right and bottom edges.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /** Moves the decor view's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || (edgeFlags & EDGE_LEFT) == 0 || content == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            fromEdge = downX <= edgeSize;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge) {
            float dx = ev.getX() - downX;
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || !fromEdge || content == null) return super.onTouchEvent(ev);
        float dx = Math.max(0f, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fromEdge = false;
                // Only the drag distance decides here, with no fling velocity, and a short drag
                // snaps back at once rather than sliding back as in the library.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0f);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
