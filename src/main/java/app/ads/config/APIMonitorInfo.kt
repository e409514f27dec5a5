/*
 * Reads an API performance summary from JSON into MonitorInfo and sends it as an "API_Performance"
 * analytics event. The counts sit under count.ip (idle, checking, available, disabled) and
 * count.host, and the scan totals under scan.ip and scan.sni; endpoint, result and took are read
 * from the top level. report() copies each field into EventParams under its own key and passes the
 * event to AnalyticsTracker with the value 3.
 */
package app.ads.config

import org.json.JSONException
import org.json.JSONObject
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams

data class MonitorInfo(val endpoint: String, val listIdle: Long, val listChecking: Long, val listAvailable: Long, val listDisabled: Long, val listHost: Long, val scanIp: Long, val scanHost: Long, val result: String, val time: Long) {
    companion object parser {
        fun parseFromJson(jsonObject: JSONObject): MonitorInfo? {
            try {
                val endpoint = jsonObject.optString("endpoint")
                val count = jsonObject.optJSONObject("count")
                val ip = count?.optJSONObject("ip")
                // If count or count.ip is missing, the safe calls yield null and the constructor
                // call turns that into 0. For example {"took":120} gives 0 for every count, "" for
                // endpoint and result, and 120 for time.
                val listIdle = ip?.optLong("idle")
                val listChecking = ip?.optLong("checking")
                val listAvailable = ip?.optLong("available")
                val listDisabled = ip?.optLong("disabled")
                val listHost = count?.optLong("host")
                val scan = jsonObject.optJSONObject("scan")
                val scanIp = scan?.optLong("ip")
                val scanHost = scan?.optLong("sni")
                val result = jsonObject.optString("result")
                val time = jsonObject.optLong("took")
                return MonitorInfo(endpoint, listIdle ?: 0, listChecking ?: 0, listAvailable ?: 0, listDisabled ?: 0, listHost ?: 0, scanIp ?: 0, scanHost ?: 0, result, time)
            } catch (e: JSONException) {
            }
            return null
        }
    }

    fun report() {
        val event = EventParams()
        event.put("Endpoint", endpoint)
        event.put("List_Idle", listIdle)
        event.put("List_Checking", listChecking)
        event.put("List_Available", listAvailable)
        event.put("List_Disabled", listDisabled)
        event.put("List_Host", listHost)
        event.put("Scan_IP", scanIp)
        event.put("Scan_Host", scanHost)
        event.put("Result", result)
        event.put("Time", time)
        AnalyticsTracker.trackEvent(event, 3, "API_Performance")
    }
}
