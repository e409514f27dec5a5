/*
 * Reports each connection's life to analytics and to a Firebase Performance trace named "Connect".
 * onVPNConnectStart notes the start time and opens the trace; the first of onVPNConnectSuccess or
 * onVPNConnectFailed stops the trace with its result and clears it, and both measure time from the
 * same start. The connected flag set on success changes the "Action" that onVPNDisconnected
 * reports, and the first success ever is recorded once through a stored flag.
 */
package app.network

import app.helper.logMessage
import app.network.linkinfo.LinkInfo
import app.network.linkinfo.LinkInfoLocation
import app.country.ValueHolder
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.LetsBaseApplication
import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams
import java.util.Locale

object VpnLifeManager {
    /**
     * Set by onVPNConnectStart; success and failure measure elapsed milliseconds from it.
     */
    private var startTimeMillis = 0L
    /**
     * True from a success until the next disconnect.
     */
    private var connected = false
    /**
     * Null once stopped, so a later success or failure does not stop it again.
     */
    private var trace: Trace? = null

    fun onVPNConnectStart() {
        logMessage("DIProxyService", "ProxyService Life Manager DIProxyService onVPNConnectStart")
        startTimeMillis = System.currentTimeMillis()
        // Each start creates a new trace, which replaces any earlier one still held.
        trace = Firebase.performance.newTrace("Connect").also { it.start() }
        val params = EventParams()
        ProxyServiceManager.getInstance().getConnectAction()?.let { params.put("Action", it) }
        // The start event always carries a Time of 0.
        params.put("Time", 0)
        AnalyticsTracker.trackEvent(params, 3, "Link_Start")
    }

    fun onVPNConnectSuccess(linkInfo: LinkInfo?) {
        // Example: a start at 10 000 ms and a success at 12 500 ms give 2500.
        val connectUsedTime = System.currentTimeMillis() - startTimeMillis
        val userCountry = LetsBaseApplication.getPrefs().getString("user_current_country", "-")
        val nodeCountry = ProxyServiceManager.getInstance().getNodeCountry()
        logMessage("DIProxyService", "ProxyService Life Manager DIProxyService onVPNConnectSuccess: connectUsedTime=$connectUsedTime userCountry=$userCountry nodeCountry=$nodeCountry")
        connected = true
        trace?.let { t ->
            t.putMetric("Connected", connectUsedTime)
            t.putAttribute("Result", "Success")
            // Country codes are uppercased with the default locale.
            t.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
            t.putAttribute("NodeCountry", nodeCountry!!.uppercase(Locale.getDefault()))
            AnalyticsReporter.stopFirebaseTrace(t)
            trace = null
        }
        // The "Link" parameter holds the user's country and defaults to "00" here.
        val link = LetsBaseApplication.getPrefs().getString("user_current_country", "00")
        // The success is tracked twice: first with action, time, location country and Link, then
        // with Link alone.
        EventParams().apply {
            ProxyServiceManager.getInstance().getConnectAction()?.let { put("Action", it) }
            put("Time", connectUsedTime)
            linkInfo?.location?.country?.let { put("Local", it) }
            if (link != null) put("Link", link)
            AnalyticsTracker.trackEvent(this, 3, "Link_Success")
        }
        EventParams().apply {
            if (link != null) put("Link", link)
            AnalyticsTracker.trackEvent(this, 2, "Link_Success")
        }
        // Runs only while the stored flag is unset; the flag is set right after.
        if (!LetsBaseApplication.getPrefs().getBoolean("First_Conn_VPN_Success", false)) {
            EventParams().apply {
                // Time is measured from ValueHolder.value when that is set; otherwise the events
                // have no Time.
                ValueHolder.value?.let { put("Time", System.currentTimeMillis() - it) }
                AnalyticsTracker.trackEvent(this, 3, "Link_Success_First")
                AnalyticsTracker.trackEvent(this, 2, "Link_Success_First")
                AnalyticsTracker.trackEvent(this, 1, "af_Link_Success_First")
            }
            LetsBaseApplication.getPrefs().putBoolean("First_Conn_VPN_Success", true)
            // The time of the first success: from then on the splash ads are the *_UNLINK ones and the
            // account and upgrade requests carry the user's country.
            LetsBaseApplication.getPrefs().putLong("first_connected_succeed_tip", System.currentTimeMillis())
        }
    }

    fun onVPNDisconnected(location: LinkInfoLocation?) {
        logMessage("DIProxyService", "ProxyService Life Manager DIProxyService onVPNDisconnected")
        EventParams().apply {
            // Example: a start with action "click" that never succeeded reports "auto", and after
            // a success it reports "click"; with no action stored, no Action is sent.
            ProxyServiceManager.getInstance().getConnectAction()?.let { put("Action", if (!connected) "auto" else it) }
            location?.country?.let { put("Local", it) }
            AnalyticsTracker.trackEvent(this, 3, "Link_Closed")
        }
        // Reset so that the next connection starts as not yet successful.
        connected = false
    }

    fun onVPNConnectFailed(errno: Int) {
        val connectUsedTime = System.currentTimeMillis() - startTimeMillis
        val userCountry = LetsBaseApplication.getPrefs().getString("user_current_country", "-")
        val nodeCountry = ProxyServiceManager.getInstance().getNodeCountry()
        val errorSymbol = getErrorSymbol(errno)
        logMessage("DIProxyService", "ProxyService Life Manager DIProxyService onVPNConnectFailed: connectUsedTime=$connectUsedTime userCountry=$userCountry nodeCountry=$nodeCountry errno=$errno errorSymbol=$errorSymbol")
        trace?.let { t ->
            t.putAttribute("Result", errorSymbol)
            t.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
            t.putAttribute("NodeCountry", nodeCountry!!.uppercase(Locale.getDefault()))
            AnalyticsReporter.stopFirebaseTrace(t)
            trace = null
        }
        EventParams().apply {
            ProxyServiceManager.getInstance().getConnectAction()?.let { put("Action", it) }
            put("Time", connectUsedTime)
            // The raw errno goes to the event, and the symbol goes only to the trace.
            put("Result", errno.toString())
            AnalyticsTracker.trackEvent(this, 3, "Link_Error")
        }
    }

    /**
     * Example: 108 gives "Tun-Start-Failed", and 42 gives "Unknown-Symbol-42".
     */
    fun getErrorSymbol(errno: Int): String = when (errno) {
        100 -> "Account-Dismatch"
        101 -> "Account-Failed"
        102 -> "Account-Expired"
        103 -> "Account-Timeout"
        104 -> "Badhandshake"
        105 -> "Download-Failed"
        106 -> "Protocol-Error"
        107 -> "No-Available-Server"
        108 -> "Tun-Start-Failed"
        109 -> "Dns-Channel-Failed"
        110 -> "Client-Upgrade"
        else -> "Unknown-Symbol-$errno"
    }
}
