package app.ads.config

import org.json.JSONException
import org.json.JSONObject

data class AdsConfig(
    var adMob: AdsConfigAdMOB? = null,
    val connection: AdsConfigConnection? = null
) {
    companion object {
        fun parse(jsonObject: JSONObject): AdsConfig? {
            val key = "ads"
            val connection = AdsConfigConnection.parse(jsonObject)
            var admob: AdsConfigAdMOB? = null
            if (jsonObject.has(key)) {
                try {
                    admob = AdsConfigAdMOB.parse(jsonObject.getJSONObject(key))
                } catch (e: JSONException) {
                    // A non-object "ads" value discards the whole config, even a valid connection
                    // section; a missing "ads" only leaves adMob null.
                    return null
                }
            }
            return AdsConfig(admob, connection)
        }
    }
}
