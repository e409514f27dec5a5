/*
 * Builds and dispatches analytics events. trackEvent stamps the map with the current time, runs
 * dispatchEvent on the io scheduler and returns the same map at once. dispatchEvent copies the
 * caller's params, merges the nested map keyed by the flag, and adds User and Device ids when they
 * are nonzero. It also keeps a synchronized count of ad requests in flight. Finally it uses the
 * flag to choose between no logging, debug logging only, or a Firebase Analytics event.
 */
package sdk.core.analytics

import android.os.Build
import android.os.Bundle
import app.helper.LogKt
import app.helper.logMessage
import com.google.firebase.analytics.FirebaseAnalytics
import com.valtavo.logic.core.application.LetsBaseApplication
import java.util.HashMap
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

object AnalyticsTracker {
/**
 * ad_request_sent raises this count, success or failure lowers it, and ad_request_broken leaves it
 * unchanged; for example, two sends and one success leave 1.
 */
var adFetchCount = 0

fun dispatchEvent(
    callerParams: EventParams,
    flag: Int,
    key: String,
): EventParams {
    // Merges and id fields go into this working copy only, so the caller's map, which is what gets
    // returned, is not changed by them.
    val eventParams = EventParams().apply { putAll(callerParams) }
    // The nested map whose key equals the flag overrides top-level entries with the same name; for
    // example, flag 3 with nestedMaps[3] = {Position: "b"} turns Position "a" into "b".
    if (callerParams.nestedMaps.containsKey(flag)) {
        callerParams.nestedMaps[flag]?.let { eventParams.putAll(it) }
    }

    // A zero id is treated as unset, so the field is left out.
    if (LetsBaseApplication.getInstance().rid != 0L) {
        eventParams["User"] = LetsBaseApplication.getInstance().rid
    }
    if (LetsBaseApplication.getInstance().gid != 0L) {
        eventParams["Device"] = LetsBaseApplication.getInstance().gid
    }

    if (key == "ad_request_sent") {
        synchronized(this) { adFetchCount++ }
        logMessage("DI", " debug DI dletsad >>> ad fetch number = $adFetchCount")
    } else if (key == "ad_request_successful" || key == "ad_request_failed") {
        synchronized(this) { adFetchCount-- }
        logMessage("DI", "debug DI dletsad >>> ad fetch number = $adFetchCount")
    }

    // log ad
    if (key == "ad_request_sent" || key == "ad_request_successful" || key == "ad_request_failed" ||
        key == "ad_request_broken" || key == "ad_show_successful" || key == "ad_show_failed" ||
        key == "ad_earning"
    ) {
        logMessage(
            "DI",
            "debug DI dletsad >>>>>>>>: key=$key Position=${eventParams["Position"]} Connection=${eventParams["Connection"]} Target=${eventParams["Target"]}",
        )
    }

    LogKt.log()
    when (flag) {
        0 -> {
            // no log
        }

        1 -> {
            logMessage("DI", "debug DI trackEvent AppsFlyerLib key = $key value=${JSONObject(eventParams)}")
        }

        2 -> {
            // Outside the main process the method returns before the string map is built.
            if (!LetsBaseApplication.getInstance().isMainProcess) {
                return callerParams
            }
            // Every value is flattened to a string, then a fixed User_Source and the device brand
            // are added; this map is only logged.
            val analyticsParams = HashMap<String, String>()
            eventParams.entries.forEach { entry ->
                when (entry.value) {
                    is String -> analyticsParams[entry.key] = entry.value as String
                    else -> analyticsParams[entry.key] = entry.value.toString()
                }
            }
            analyticsParams["User_Source"] = "free"

            analyticsParams["Brand"] = Build.BRAND

            logMessage("DI", "debug DI trackEvent Analytics key = $key value=${JSONObject(analyticsParams)}")
        }

        3 -> {
            val params = Bundle()
            eventParams.entries.forEach { entry ->
                when {
                    // User and Device ids are always sent as strings, while other Long values keep
                    // their type.
                    entry.key == "User" || entry.key == "Device" -> params.putString(entry.key, entry.value.toString())
                    entry.value is String -> params.putString(entry.key, entry.value as String)
                    entry.value is Long -> params.putLong(entry.key, entry.value as Long)
                    entry.value is Int -> params.putInt(entry.key, entry.value as Int)
                    entry.value is Double -> params.putDouble(entry.key, entry.value as Double)
                    entry.value is Boolean -> params.putBoolean(entry.key, entry.value as Boolean)
                    else -> params.putString(entry.key, entry.value.toString())
                }
            }
            logMessage("DI", "debug DI trackEvent letsfirebase key = $key value=${JSONObject(eventParams)}")
            FirebaseAnalytics.getInstance(LetsBaseApplication.getInstance()).logEvent(key, params)
        }

        else -> {
        }
    }
    // Returns the caller's map, not the merged copy.
    return callerParams
}

fun trackEvent(
    eventParams: EventParams,
    flag: Int,
    key: String,
): EventParams {
    // Stamp is written into the caller's map before dispatch, so it appears both in the dispatched
    // copy and in the returned map.
    eventParams["Stamp"] = System.currentTimeMillis()
    // Dispatch runs on an io thread, and the caller gets eventParams back at once.
    Observable.create<Boolean> { trackEventOnSubscribe(eventParams, flag, key, it) }
        .subscribeOn(Schedulers.io())
        .subscribe(::onTrackSuccess, ::onTrackError)
    return eventParams
}

private fun trackEventOnSubscribe(
    eventParams: EventParams,
    flag: Int,
    key: String,
    emitter: ObservableEmitter<Boolean>,
) {
    dispatchEvent(eventParams, flag, key)
    emitter.onNext(true)
}

private fun onTrackSuccess(b: Boolean) {
}

private fun onTrackError(e: Throwable) {
}
}
