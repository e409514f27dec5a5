/*
 * Hosts the log message fragment in the root container of the shared activity layout.
 */
package com.calveria.wifi.vpn.free.pages.log

import android.os.Bundle
import app.helper.FragmentUtils
import app.helper.LogFile
import app.ui.log.ShowLogMsgFragment
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class ShowLogMsgActivity : BaseSwipeBackActivity() {

    private var showLogMsgFragment: ShowLogMsgFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_main_shield

    override fun initContent(savedInstanceState: Bundle?) {
        // Reuses the fragment the fragment manager restored after recreation and adds a new one
        // only when none of this type is found.
        showLogMsgFragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? ShowLogMsgFragment
        LogFile.log("load ShowLogMsgFragment")
        if (showLogMsgFragment == null) {
            showLogMsgFragment = ShowLogMsgFragment()
            FragmentUtils.addFragment(supportFragmentManager, showLogMsgFragment!!, R.id.fl_root_layout)
        }
    }
}
