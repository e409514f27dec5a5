package app.ads.config

import org.json.JSONException
import org.json.JSONObject

data class AdsConfig(
    var adMob: AdsConfigAdMOB? = null,
    val connection: AdsConfigConnection? = null
) {
    companion object {
        fun parse(jsonObject: JSONObject): AdsConfig? {
            val string = "ads"
            val connection = AdsConfigConnection.parse(jsonObject)
            var admob: AdsConfigAdMOB? = null
            if (jsonObject.has(string)) {
                try {
                    val jsonObjectFn = jsonObject.getJSONObject(string)
                    admob = AdsConfigAdMOB.parse(jsonObjectFn)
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
