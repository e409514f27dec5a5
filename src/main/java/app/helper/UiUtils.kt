/*
 * Small view and window helpers: unit conversion, screen and status bar measurements, dialog
 * button styling, click ripple backgrounds and a translucent status bar flag. Each method stands
 * alone and branches on the OS level where the platform API differs.
 */
package app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.calveria.wifi.vpn.free.R.color as ColorResources
import com.calveria.wifi.vpn.free.R.drawable as DrawableRes
import com.calveria.wifi.vpn.free.R.style as StyleResources
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import java.util.HashMap

object UiUtils {
    private val colorsHashMap = HashMap<Int, Int>()

    // Convert dp to pixel

    fun dpToPx(context: Context,
               dp: Float): Float {
        val r = context.resources
        return dp * r.displayMetrics.density + 0.5f
    }

    @SuppressLint("PrivateApi")
    fun getStatusBarHeight(context: Activity): Int {
        var result = 0
        try {
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val heightEstime = clazz.getField("status_bar_height").get(`object`)
            if (heightEstime != null) {
                val heightvalue = Integer.parseInt(heightEstime.toString())
                result = context.resources.getDimensionPixelOffset(heightvalue)
            } else {
                val rectangel = Rect()
                val window = context.window
                window.decorView.getWindowVisibleDisplayFrame(rectangel)
                result = rectangel.top
            }
        } catch (e: Exception) {
            val rectangel = Rect()
            val window = context.window
            window.decorView.getWindowVisibleDisplayFrame(rectangel)
            result = rectangel.top
        }

        return result
    }

    fun getScreenWidth(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.widthPixels
    }

    fun styleDialogButtons(context: Context, dialog: AlertDialog) {
        // Buttons that getButton returns as null, for example ones the dialog does not have, are
        // skipped by the ?. calls below.
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

        // The single-argument setTextAppearance exists from M on; earlier releases need the
        // overload taking a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            positiveButton?.setTextAppearance(StyleResources.DialogButton)
            negativeButton?.setTextAppearance(StyleResources.DialogButton)
            neutralButton?.setTextAppearance(StyleResources.DialogButton)

        } else {
            positiveButton?.setTextAppearance(context, StyleResources.DialogButton)
            negativeButton?.setTextAppearance(context, StyleResources.DialogButton)
            neutralButton?.setTextAppearance(context, StyleResources.DialogButton)
        }
    }

    fun setRippleBackground(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Builds a ripple with no content and no mask layer, colored from the icon_bg_click
            // state list. Before Lollipop, a selector drawable is used instead.
            val colorStateList = AppCompatResources.getColorStateList(view.context, ColorResources.icon_bg_click)
            view.background = RippleDrawable(colorStateList, null, null)
        } else {
            view.background = ContextCompat.getDrawable(view.context, DrawableRes.icon_bg_selector)
        }
    }

    fun setTranslucentStatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            val layoutParams = window.attributes
            // The flag is ORed into the window's existing attribute flags, so flags already set
            // stay on.
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
    }
}
