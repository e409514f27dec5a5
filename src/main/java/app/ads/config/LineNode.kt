/*
 * Holds one node's ip and country, which parse reads from a JSON object without throwing on
 * missing keys.
 */
package app.ads.config

import org.json.JSONObject

data class LineNode(var ip: String = "",  var country: String = "") {

    companion object {
        fun parse(jsonObject: JSONObject): LineNode {
            val ip = jsonObject.optString("ip")
            val country = jsonObject.optString("country")
            return LineNode(ip, country)
        }
    }
}
