/*
 * Hosts the line selection fragment in the root container, sends the up button back to
 * HomeActivity in a fresh task, and hands later intents to the fragment.
 */
package com.calveria.wifi.vpn.free.pages.line

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.helper.FragmentUtils
import app.helper.LogFile
import app.lines.SelectLineFragment
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.home.HomeActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class SelectLineActivity : BaseSwipeBackActivity() {

    private var selectLineFragment: SelectLineFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_main_shield

    override fun initContent(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // first and only added when missing, which keeps a second copy out of the container.
        selectLineFragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? SelectLineFragment
        LogFile.log("load SelectLineFragment")
        if (selectLineFragment == null) {
            selectLineFragment = SelectLineFragment()
            FragmentUtils.addFragment(supportFragmentManager,
                selectLineFragment!!,
                R.id.fl_root_layout)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, HomeActivity::class.java)
                // Together these flags clear the current task, so HomeActivity starts as its only
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
        }
        // Base handling runs for every item, the home item included.
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntentReceived(intent: Intent) {
        super.onNewIntentReceived(intent)
        // If no fragment is held yet, the intent is dropped.
        selectLineFragment?.setupWithIntent(intent)
    }
}
