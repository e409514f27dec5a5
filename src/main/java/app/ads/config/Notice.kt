/*
 * Holds one notice record and builds it from a JSON object through Factory.parse, copying selected
 * keys into the mutable fields; hadRead is never set by parse and stays false until a caller
 * changes it.
 */
package app.ads.config

import org.json.JSONObject

data class Notice(
    var number: String = "",
    var title: String? = null,
    var content: String? = null,
    var url: String? = null,
    var button: String? = null,
    var attribute: String? = null,
    var isUrgency: Boolean = false,
    var hadRead: Boolean = false
) {

    companion object Factory {
        fun parse(jsonObject: JSONObject): Notice {
            return Notice().apply {
                // org.json optString returns an empty string for a missing key, so after parsing,
                // title, content, url, button and attribute are "" rather than null when the JSON
                // lacks them.
                this.isUrgency = jsonObject.optBoolean("is_urgency")
                // The "notice_id" key fills number; the "attribute" key (the type) fills attribute.
                this.number = jsonObject.optString("notice_id")
                this.button = jsonObject.optString("button")
                this.title = jsonObject.optString("title")
                this.url = jsonObject.optString("notice_url")
                this.content = jsonObject.optString("content")
                this.attribute = jsonObject.optString("attribute")
            }

        }
    }


    override fun toString(): String {
        return "Notify(number=$number, title=$title, content=$content, url=$url, button=$button, attribute=$attribute, isUrgency=$isUrgency, hadRead=$hadRead)"
    }

}
