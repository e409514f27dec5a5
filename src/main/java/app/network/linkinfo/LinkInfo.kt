/*
 * Holds a link's location and remote details parsed from a JSON object.
 */
package app.network.linkinfo

import org.json.JSONObject

data class LinkInfo(
    val location: LinkInfoLocation? = null,
    val remote: LinkInfoRemote? = null,
) {
    companion object LinkInfoCompanion {
        fun parseFromJson(jsonObject: JSONObject): LinkInfo {
            // Whatever was parsed before a failure is kept
            var location: LinkInfoLocation? = null
            var remote: LinkInfoRemote? = null
            try {

                // A missing or non-object "location" or "remote" gives a null part, and missing
                // string fields become empty strings, so {"remote":{}} yields a remote with ip ""
                // and a null location.
                val locationJsonObject = jsonObject.optJSONObject("location")
                location = locationJsonObject?.run {
                    LinkInfoLocation(
                        optString("country"),
                        optString("ip"),
                    )
                }

                val remoteJsonObject = jsonObject.optJSONObject("remote")
                remote = remoteJsonObject?.run {
                    LinkInfoRemote(
                        optString("ip"),
                    )
                }
            } catch (e: Exception) {
            }
            // Never throws; either part may be null.
            return LinkInfo(location, remote)
        }
    }
}
