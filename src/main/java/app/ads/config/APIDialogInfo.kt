package app.ads.config

import android.util.Pair
import app.helper.JsonArrays
import org.json.JSONException
import org.json.JSONObject

data class APIDialogInfo(var mType: Int, var mContent: String, var mButtonList: List<Pair<String, String>>) {
    companion object DialogParser {
        fun parse(jsonObject: JSONObject): APIDialogInfo? {
            // A missing "dialog" key returns null without throwing.
            if(!jsonObject.has("dialog")) {
                return null
            }
            try {
                // This throws JSONException when "dialog" is not an object. The exception is
                // caught below, and parse returns null.
                val dialogObj = jsonObject.getJSONObject("dialog")

                // Missing fields default to an empty string, icon 0, and an empty button list.
                val content = dialogObj.optString("desc")
                val type = dialogObj.optInt("icon")
                val buttonArr = dialogObj.optJSONArray("buttons")
                val buttons = mutableListOf<Pair<String, String>>()
                if(buttonArr != null) {
                    val iterator = JsonArrays.iterate(buttonArr)
                    if(iterator != null) {
                        for(obj in iterator) {
                            val text = obj.optString("text")
                            val url = obj.optString("url")
                            buttons.add(Pair(text, url))
                        }
                    }
                }
                return APIDialogInfo(type, content, buttons)
            } catch (e: JSONException) {
            }
            return null
        }
    }
}
