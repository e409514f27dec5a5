package com.valtavo.logic.core.ads

import android.view.View
import android.widget.Button
import com.calveria.wifi.vpn.free.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device

@RunWith(RobolectricTestRunner::class)
class NativeAdsViewTest {
    @Test
    fun skipButtonTellsTheListener() {
        // the app's start (ad SDK init included) is let finish: its singletons outlive this test
        val device = Device()
        device.stop()
        val view = NativeAdsView(device.app)
        assertEquals(View.GONE, view.visibility)
        var skipped = 0
        view.setOnSkipADListener(object : NativeAdsView.SkipAdListener { override fun onSkip() { skipped++ } })
        view.findViewById<Button>(R.id.ad_skip_button).performClick()
        assertEquals(1, skipped)
    }
}
