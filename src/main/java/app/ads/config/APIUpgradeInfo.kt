package app.ads.config

import org.json.JSONObject

data class APIUpgradeInfo(var message: String = "", var button: String = "", var toBrowserUrl: String = "") {
    companion object UpgradeParser {
        /**
         * This never returns null. Absent keys leave each field as an empty string.
         */
        fun parse(jsonObject: JSONObject): APIUpgradeInfo {
            val ui = APIUpgradeInfo()
            ui.message = jsonObject.optString("desc")
            ui.button = jsonObject.optString("button")
            ui.toBrowserUrl = jsonObject.optString("url")
            return ui
        }
    }
}
