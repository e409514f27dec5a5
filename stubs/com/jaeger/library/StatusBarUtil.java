// Stand-in for StatusBarUtil (com.jaeger.statusbarutil:library), which no registry here serves.
package com.jaeger.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Colours the activity's status bar. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The exact colour is set here, whereas the library darkens it with its default alpha of
        // 112.
        window.setStatusBarColor(color);
    }
}
