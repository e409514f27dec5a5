/*
 * Sends the Btn_Link events to two analytics channels only while the First_Conn_VPN_Success
 * preference is unset or false.
 */
package app.guide

import app.country.ValueHolder
import com.valtavo.logic.core.application.LetsBaseApplication
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams

object FirstConnTracker {

    fun reportBtnLink() {
        if (!LetsBaseApplication.getPreferences().getBoolean("First_Conn_VPN_Success", false)) { // 是否首次连接
            val ep = EventParams()
            val startTime = ValueHolder.value
            if (startTime != null) {
                // Time is the milliseconds elapsed since ValueHolder's start value. When that
                // value is null, both events go out without Time.
                ep.put("Time", System.currentTimeMillis() - startTime)
            }
            AnalyticsTracker.trackEvent(ep, 3, "Btn_Link")
            AnalyticsTracker.trackEvent(ep, 1, "af_Btn_Link")
        }
    }

}
