/*
 * Hosts the notification fragment in the root container of the shared activity layout.
 */
package com.calveria.wifi.vpn.free.pages.notify

import android.os.Bundle
import app.helper.FragmentUtils
import app.helper.LogFile
import app.ui.notify.NotifyFragment
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class NotifyActivity : BaseSwipeBackActivity() {

    private var notifyFragment: NotifyFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_main_shield

    override fun initContent(savedInstanceState: Bundle?) {
        // A restored fragment is reused; a new one is added only when none of this type is found
        // there, so recreation does not stack a second copy.
        notifyFragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? NotifyFragment
        LogFile.log("load NotifyFragment")
        if (notifyFragment == null) {
            notifyFragment = NotifyFragment()
            FragmentUtils.addFragment(supportFragmentManager, notifyFragment!!, R.id.fl_root_layout)
        }
    }
}
