/*
 * Activity result contract that opens HotGuideActivity without a transition animation and ignores
 * its input. It turns the activity's reply into a nullable Boolean.
 */
package app.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.calveria.wifi.vpn.free.pages.guide.HotGuideActivity
import androidx.activity.result.contract.ActivityResultContract

class HotGuideContract : ActivityResultContract<Any?, Boolean?>() {
    override fun createIntent(context: Context, input: Any?): Intent {
        val intent = Intent(context, HotGuideActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean? {
        val res = intent?.getBooleanExtra("result", false)
        // Returns null when the result is not OK or there is no intent. An OK result without the
        // "result" extra gives false, the getBooleanExtra default.
        return if (resultCode == Activity.RESULT_OK && res != null) {
            res
        } else null
    }


}
