/*
 * Turns the "dialog" object of a JSON response into a DialogInfo holding an icon type, a
 * description and ordered (text, url) button pairs. parseFromJson returns null when the key is
 * absent or its value is not a JSON object.
 */
package app.ads.config

import android.util.Pair
import app.helper.iterate
import org.json.JSONException
import org.json.JSONObject

data class DialogInfo(var type: Int, var content: String, var buttons: List<Pair<String, String>>) {
    companion object parser {
        fun parseFromJson(jsonObject: JSONObject): DialogInfo? {
            if(!jsonObject.has("dialog")) {
                return null
            }
            try {
                val dialogObj = jsonObject.getJSONObject("dialog")

                // optString and optInt fall back to "" and 0, so a dialog that lacks desc or icon
                // still parses; a button without text or url gets "" for that part.
                val content = dialogObj.optString("desc")
                val type = dialogObj.optInt("icon")
                val buttonArr = dialogObj.optJSONArray("buttons")
                val buttons = mutableListOf<Pair<String, String>>()
                if(buttonArr != null) {
                    val iterator = buttonArr.iterate()
                    if(iterator != null) {
                        for(obj in iterator) {
                            val text = obj.optString("text")
                            val url = obj.optString("url")
                            buttons.add(Pair(text, url))
                        }
                    }
                }
                return DialogInfo(type, content, buttons)
            } catch (e: JSONException) {
            }
            return null
        }
    }
}
