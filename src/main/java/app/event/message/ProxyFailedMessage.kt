/*
 * Bus message tagged ON_PROXY_DEAL_FAILED carrying a status string, an integer failure code and
 * the failure JSON.
 */
package app.event.message

import org.json.JSONObject

class ProxyFailedMessage : BaseMessage {
    val status: String
    val failCode: Int
    val failJson: JSONObject

    constructor(status: String, code: Int, failJson: JSONObject) : super(MessageType.ON_PROXY_DEAL_FAILED, "") {
        this.status = status
        failCode = code
        this.failJson = failJson
    }
}
