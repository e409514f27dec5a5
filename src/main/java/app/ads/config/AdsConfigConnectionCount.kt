package app.ads.config

import org.json.JSONException
import org.json.JSONObject

/**
 * Missing "tcp" or "udp" reads as 0. A non-object "count" returns null, leaving
 * AdsConfigConnection.count null.
 */
data class AdsConfigConnectionCount(
    val tcplimit: Long,
    val udplimit: Long
) {
    companion object {
        fun parse(jsonObject: JSONObject): AdsConfigConnectionCount? {
            val string = "count"
            if (!jsonObject.has(string)) {
                return null
            }
            try {
                val jsonObjectFn = jsonObject.getJSONObject(string)
                val tcpLimit = jsonObjectFn.optLong("tcp")
                val udpLimit = jsonObjectFn.optLong("udp")
                return AdsConfigConnectionCount(tcpLimit, udpLimit)
            } catch (e: JSONException) {
                return null
            }
        }
    }
}
