package app.helper

import org.json.JSONArray
import org.json.JSONObject

/**
 * The objects of a JSON array, in order; entries that are not objects are skipped.
 */
fun JSONArray.iterate(): Iterable<JSONObject> =
    (0 until length()).mapNotNull { optJSONObject(it) }
