/*
 * Hosts the guide screen as one GuideFragment in the root container and forwards each new intent
 * to that fragment. It closes itself at once when it is only brought to the front of an existing
 * task.
 */
package com.calveria.wifi.vpn.free.pages.guide

import android.content.Intent
import android.os.Bundle
import app.splash.guide.GuideFragment
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.helper.FragmentUtils
import app.helper.UiUtils

class GuideActivity : BaseSwipeBackActivity() {
    private var guideFragment: GuideFragment? = null

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // A guide brought to the front of an existing task is closed right away
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        UiUtils.setTranslucentStatus(this)
        // An existing fragment in the container is reused, as after the activity is recreated, so
        // a second GuideFragment is not added on top of it.
        var fragment = supportFragmentManager
                .findFragmentById(R.id.fl_root_layout)

        guideFragment = fragment as? GuideFragment

        if (guideFragment == null) {
            fragment = GuideFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.fl_root_layout)
            guideFragment = fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_shield
    }

    override fun onActivityNewIntent(intent: Intent?) {
        super.onActivityNewIntent(intent)
        guideFragment?.setupWithIntent(intent)
    }
}
