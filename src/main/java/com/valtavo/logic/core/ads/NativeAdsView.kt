/*
 * Builds an ad container that inflates its layout on construction, starts hidden, and passes
 * clicks on its skip button to whichever listener is set at that moment.
 */
package com.valtavo.logic.core.ads

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.calveria.wifi.vpn.free.R.id as IdRes
import com.calveria.wifi.vpn.free.R.layout as LayoutRes

class NativeAdsView : LinearLayout {
    interface SkipAdListener {
        fun onSkip()
    }

    @JvmField
    var skipListener: SkipAdListener? = null

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    @SuppressLint("InflateParams")
    fun inflateLayout(context: Context) {
        val layoutInflater =  context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // region 初始化LayoutInflater并载入你的布局
        val view = layoutInflater.inflate(LayoutRes.ad_native_layout, null)
        // endregion

        // region 控制广告的显示/隐藏
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Inflating with a null parent drops the root's layout params, so they are set here to
        // fill this view.
        view.layoutParams = layoutParams
        addView(view)
        // Stays hidden until a caller makes it visible.
        visibility = View.GONE
        // endregion

        // region 关闭广告按钮
        findViewById<Button>(IdRes.ad_skip_button)
            .setOnClickListener {
                // The listener is read at click time, so one set after construction still receives
                // the skip.
                skipListener?.onSkip()
            }
        // endregion
    }

    /**
     * Every constructor inflates the layout, so XML and code creation behave the same.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    fun setOnSkipADListener(onSkipADListener: SkipAdListener) {
        this.skipListener = onSkipADListener
    }
}
