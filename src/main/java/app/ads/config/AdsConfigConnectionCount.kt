/*
 * Reads "tcp" and "udp" limits from a "count" object nested in the given JSON, and each missing
 * limit becomes 0. An absent "count" returns null, and so does a non-object one.
 */
package app.ads.config

import org.json.JSONException
import org.json.JSONObject

data class AdsConfigConnectionCount(
    val tcplimit: Long,
    val udplimit: Long
) {
    companion object {
        fun parse(jsonObject: JSONObject): AdsConfigConnectionCount? {
            val key = "count"
            if (!jsonObject.has(key)) {
                return null
            }
            try {
                val countJson = jsonObject.getJSONObject(key)
                val tcpLimit = countJson.optLong("tcp")
                val udpLimit = countJson.optLong("udp")
                return AdsConfigConnectionCount(tcpLimit, udpLimit)
            } catch (e: JSONException) {
                return null
            }
        }
    }
}
