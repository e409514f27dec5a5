// Stand-in for TopSnackbar (com.topshow, not served): a message bar laid over the top of the given view's window content, with an optional icon action; it hides itself after its duration.
package com.topshow.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class TopSnackbar {
    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final LinearLayout content;
    private final TextView textView;
    private int duration;
    private final Runnable hide = this::dismiss;

    private TopSnackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view = new SnackbarLayout(context);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(0xFF323232);
        content.setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setId(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        content.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        view.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static TopSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        TopSnackbar snackbar = new TopSnackbar(parent);
        snackbar.textView.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    /** The window's content frame above the view, else the nearest FrameLayout. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (ViewGroup) view;
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public TopSnackbar setAction(Drawable icon, View.OnClickListener listener) {
        ImageView action = new ImageView(content.getContext());
        action.setImageDrawable(icon);
        action.setOnClickListener(listener);
        content.addView(action, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        view.removeCallbacks(hide);
        if (duration != BaseTransientBottomBar.LENGTH_INDEFINITE) {
            view.postDelayed(hide, duration > 0 ? duration
                    : duration == BaseTransientBottomBar.LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        view.removeCallbacks(hide);
        parent.removeView(view);
    }

    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
