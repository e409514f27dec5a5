package com.calveria.wifi.vpn.free.pages.log

import android.view.View
import android.widget.TextView
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.guide.GuideActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class ShowLogMsgActivityTest {
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    @Test
    fun fiveQuickTapsOnTheHomeToolbarShowTheAppLog() {
        device.awaitAppStart()
        val guide = device.launch(GuideActivity::class.java).get()
        device.runUntil { shadowOf(guide).peekNextStartedActivity() != null }
        val home = device.follow(guide)!!.get()
        device.run(1000)
        ShadowDialog.getLatestDialog()?.dismiss()
        repeat(5) { home.findViewById<View>(R.id.home_toolbar).performClick() }
        val page = device.follow(home)!!.get()
        assertTrue(page is ShowLogMsgActivity)
        val log = page.findViewById<TextView>(R.id.showLog)
        // The encrypted log file, read back as text: this run's lines, from the app's start on.
        assertTrue(device.runUntil { log.text.contains("#initMainProcess ] [MSG] Current VersionName 1.0.0") })
    }
}
