/*
 * Hosts the home screen as one HomeFragment and, when the activity starts after the app was in the
 * background, launches the hot guide through an activity-result contract. onStart uses the
 * foreground flag and the time since the previous start to decide whether to launch. A true result
 * makes the fragment run its post-register step.
 */
package com.calveria.wifi.vpn.free.pages.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.result.ActivityResultLauncher
import app.guide.HomeFragment
import app.guide.HotGuideContract
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.pages.home.HomeBaseActivity
import sdk.core.analytics.AnalyticsReporter
import app.helper.FragmentUtils
import app.helper.LogFile

class HomeActivity : HomeBaseActivity() {

    private var homeFragment: HomeFragment? = null
    private var lastStartTime = 0L

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        var fragment = supportFragmentManager
                .findFragmentById(R.id.fl_root_layout)
        homeFragment = fragment as? HomeFragment

        LogFile.log("load HomeFragment")

        if (homeFragment == null) {
            fragment = HomeFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.fl_root_layout)
            homeFragment = fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_shield
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }


    override fun onStart() {
        // Read before super.onStart() so it reflects the state from before this start is handled.
        val isForeground = LetsBaseApplication.isForeground
        super.onStart()
        val now = System.currentTimeMillis()
        val startInterval = now - lastStartTime
        LogFile.log("HomeActivity onStart isForeground=$isForeground startInterval=$startInterval")
        // Example: starts 200 ms apart give 200, which is within 300 ms, so no guide is shown. The
        // first start compares against 0, so its interval is the full clock value and never counts
        // as immediate.
        var isImmediateStart = startInterval <= 300L
        // Coming back from the background shows the hot guide
        if (!isForeground && !isImmediateStart) {
            overridePendingTransition(0, 0)
            activityResultLauncher.launch(null)
        }
        lastStartTime = System.currentTimeMillis()
    }

    override fun onActivityNewIntent(intent: Intent?) {
        super.onActivityNewIntent(intent)
        homeFragment?.setupWithIntent(intent)
    }

    /**
     * Registered in a property initializer, during construction, which is before the activity
     * starts, as registerForActivityResult requires. Results other than true do nothing.
     */
    private val activityResultLauncher: ActivityResultLauncher<Any?> = registerForActivityResult(
        HotGuideContract()
    ) { result ->
        if (result == true) {
            AnalyticsReporter.trackScreen("HomeFragment", HomeFragment::class.java.toString())
            homeFragment?.onAfterRegister()
        }
    }

}
