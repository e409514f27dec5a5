/*
 * Wraps the list of notices read from the "notice" array of a JSON object, parsing each element
 * with Notice.parse.
 */
package app.ads.config

import app.helper.iterate
import org.json.JSONObject

data class NoticeData(var notices: List<Notice>? = null) {

    companion object factory {
        fun parseFromJson(jsonObject: JSONObject): NoticeData {
            val list = ArrayList<Notice>()
            val origins = jsonObject.optJSONArray("notice")
            // A missing "notice" array leaves the list empty, so notices is never null after
            // parsing.
            origins?.let {
                it.iterate()?.forEach { json ->
                    list.add(Notice.parse(json))
                }
            }
            return NoticeData(list)
        }
    }

    override fun toString(): String {
        return "NotifyData(notifies=$notices)"
    }
}
