/*
 * Reports each stage of an ad request as an analytics event and measures ad loads with a Firebase
 * Performance trace. Every event carries the ad scene's configKey, the current VPN connection
 * status name and the ad ID; the three later-stage events also add a caller-supplied millisecond
 * stamp and the selected line area. A trace returned by startAdTrace is finished by handing it to
 * stopAdTrace or stopAdTraceWithError, which attach a Result attribute and stop it.
 */
package ads.manager

import app.ads.config.AdScene
import app.network.ProxyServiceManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.ads.ADException
import com.valtavo.logic.core.application.LetsBaseApplication
import java.util.Locale
import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams

object AdTracker {

    /**
     * Sent before any outcome exists, so it has no Time, Target or Result fields.
     */
    fun trackRequestSent(adsShowTypes: AdScene, adId: String) {
        val eventParams = EventParams().apply {
            put("Position", adsShowTypes.configKey)
            put("Connection", ProxyServiceManager.instance.vpnStatusMessage.currentStatus().eventName())
            put("ADID", adId)
        }
        // All four track methods pass the same flag value 2 or 1; only the parameters and event
        // name differ.
        AnalyticsTracker.trackEvent(eventParams, 2 or 1, "ad_request_sent")
    }

    /**
     * Always logs ad_request_successful, even when an exception is passed; Result is that
     * exception's errorCode, otherwise SUCCESS.
     */
    fun trackRequestSuccess(
        stampMillis: Long,
        adsShowTypes: AdScene,
        adId: String,
        e: ADException?
    ) {
        val eventParams = EventParams().apply {
            put("Time", stampMillis)
            put("Position", adsShowTypes.configKey)
            put("Connection", ProxyServiceManager.instance.vpnStatusMessage.currentStatus().eventName())
            put("Target", ProxyServiceManager.instance.selectedLineArea)
            put("ADID", adId)
            put("Result", e?.errorCode ?: "SUCCESS")
        }
        AnalyticsTracker.trackEvent(eventParams, 2 or 1, "ad_request_successful")
    }

    /**
     * Carries the same fields as trackRequestFailed except Result.
     */
    fun trackRequestBroken(stampMillis: Long, adsShowTypes: AdScene, adId: String) {
        val eventParams = EventParams().apply {
            put("Time", stampMillis)
            put("Position", adsShowTypes.configKey)
            put("Connection", ProxyServiceManager.instance.vpnStatusMessage.currentStatus().eventName())
            put("Target", ProxyServiceManager.instance.selectedLineArea)
            put("ADID", adId)
        }
        AnalyticsTracker.trackEvent(eventParams, 2 or 1, "ad_request_broken")
    }

    fun trackRequestFailed(stampMillis: Long, adsShowTypes: AdScene, adId: String, e: ADException?) {
        val eventParams = EventParams().apply {
            put("Time", stampMillis)
            put("Position", adsShowTypes.configKey)
            put("Connection", ProxyServiceManager.instance.vpnStatusMessage.currentStatus().eventName())
            put("Target", ProxyServiceManager.instance.selectedLineArea)
            put("ADID", adId)
            // When e is null the Result key is left out entirely, unlike trackRequestSuccess,
            // which falls back to SUCCESS.
            e?.let { put("Result", it.errorCode) }
        }
        AnalyticsTracker.trackEvent(eventParams, 2 or 1, "ad_request_failed")
    }

    /**
     * The trace is started before any attributes are added. UserCountry is the decodeString result
     * for user_current_country with "-" as the default. Both countries are upper-cased with the
     * device default locale. Connection uses traceName() here, whereas the events use eventName().
     */
    fun startAdTrace(adsShowTypes: AdScene): Trace {
        val userCountry = LetsBaseApplication.MK.decodeString("user_current_country", "-")

        return Firebase.performance.newTrace("AD-Load").apply {
            start()

            putAttribute("Advertising", adsShowTypes.configKey)
            putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
            putAttribute("NodeCountry", ProxyServiceManager.instance.selectedLineArea.uppercase(Locale.getDefault()))
            putAttribute("Connection", ProxyServiceManager.instance.vpnStatusMessage.currentStatus().traceName())
        }
    }

    /**
     * A null trace makes this a no-op. stampMillis is added to the Gain metric, and Result becomes
     * UNKNOWN when e is null.
     */
    fun stopAdTrace(
        stampMillis: Long,
        e : ADException?,
        adTrace: Trace?
    ) {
        adTrace?.let {
            adTrace.incrementMetric("Gain", stampMillis)
            adTrace.putAttribute("Result", e?.errorCode ?: "UNKNOWN")
            AnalyticsReporter.stopFirebaseTrace(adTrace)
        }
    }

    /**
     * Like stopAdTrace but records no Gain metric; a null trace is ignored.
     */
    fun stopAdTraceWithError(e: ADException?, adTrace: Trace?) {
        adTrace?.let {
            adTrace.putAttribute("Result", e?.errorCode ?: "UNKNOWN")
            AnalyticsReporter.stopFirebaseTrace(it)
        }
    }
}
