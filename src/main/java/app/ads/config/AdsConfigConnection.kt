/*
 * Parses the "connection" object into a duration in minutes, an optional count section and a
 * lowercased list built from the "blocked" array. A missing duration becomes 0, and a bad "count"
 * only leaves count null. A non-object "connection" makes parse return null.
 */
package app.ads.config

import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

data class AdsConfigConnection(
    var duration: Long, // In minute
    val count: AdsConfigConnectionCount?,
    val restrictedCountries: List<String>
) {
    /**
     * For example, a duration of 5 gives 300.
     */
    val durationInSeconds: Long
        get() = duration * 60

    companion object {
        fun parse(jsonObject: JSONObject): AdsConfigConnection? {
            val key = "connection"
            if (!jsonObject.has(key)) {
                return null
            }
            try {
                val connectionJson = jsonObject.getJSONObject(key)
                val duration = connectionJson.optLong("duration")
                val count = AdsConfigConnectionCount.parse(connectionJson)
                val arr = connectionJson.optJSONArray("blocked")
                val blockedAppList = mutableListOf<String>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val pckName = arr.optString(i).lowercase(Locale.getDefault())
                        blockedAppList.add(pckName)
                    }
                }
                return AdsConfigConnection(duration, count, blockedAppList )
            } catch (e: JSONException) {
                return null
            }
        }

    }

}
