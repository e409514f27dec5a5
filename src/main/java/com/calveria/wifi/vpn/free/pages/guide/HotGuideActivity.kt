/*
 * Hosts the hot guide screen as one HotGuideFragment in the root container and forwards each new
 * intent to it. Unlike the guide activity, it has no check for being brought to the front.
 */
package com.calveria.wifi.vpn.free.pages.guide

import android.content.Intent
import android.os.Bundle
import app.splash.guide.HotGuideFragment
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.helper.FragmentUtils
import app.helper.UiUtils

class HotGuideActivity : BaseSwipeBackActivity() {
    private var hotGuideFragment: HotGuideFragment? = null

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        UiUtils.setTranslucentStatus(this)
        var fragment = supportFragmentManager
                .findFragmentById(R.id.fl_root_layout)

        // A HotGuideFragment already in the container is reused; any other fragment type, or none
        // at all, leads to a fresh HotGuideFragment being added.
        hotGuideFragment = fragment as? HotGuideFragment

        if (hotGuideFragment == null) {
            fragment = HotGuideFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.fl_root_layout)
            hotGuideFragment = fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_shield
    }

    override fun onActivityNewIntent(intent: Intent?) {
        super.onActivityNewIntent(intent)
        hotGuideFragment?.setupWithIntent(intent)
    }

}
