package app.usecase

import org.json.JSONObject

/**
 * Holds the JSON returned for a dialog image request.
 */
class DialogImgResponseValue(val json: JSONObject)
