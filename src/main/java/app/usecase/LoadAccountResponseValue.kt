/*
 * Result of an account load: the raw response message, the parsed account, SNI host array, dialog
 * info and the remoteApi flag.
 */
package app.usecase

import app.ads.config.Account
import app.ads.config.DialogInfo
import org.json.JSONArray
import org.json.JSONObject

data class LoadAccountResponseValue(
    var responseMsg: JSONObject? = null,
    var userInfo: Account,
    val imgKey: String?,
    val snihost: JSONArray? = null,
    var logLevel: String? = null,
    var apiDialogInfo: DialogInfo?,
    var remoteApi:Boolean
)
