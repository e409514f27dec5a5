/*
 * Builds an UpgradeInfo from the desc, button and url fields of a JSON object, leaving "" for any
 * missing field and never returning null.
 */
package app.ads.config

import org.json.JSONObject

data class UpgradeInfo(var message: String = "", var button: String = "", var toBrowserUrl: String = "") {
    companion object parser {
        fun parseFromJson(jsonObject: JSONObject): UpgradeInfo {
            val ui = UpgradeInfo()
            ui.message = jsonObject.optString("desc")
            ui.button = jsonObject.optString("button")
            ui.toBrowserUrl = jsonObject.optString("url")
            return ui
        }
    }
}
