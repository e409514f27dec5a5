/*
 * Result of a login: the raw JSON response, status code, account, login tip, country, and an
 * optional dialog to show.
 */
package app.usecase

import app.ads.config.Account
import app.ads.config.DialogInfo
import org.json.JSONObject

data class LoginResponseValue(
    /**
     * 请求结果
     */
    val responseMsg: JSONObject?,

    /**
     * 状态码
     */
    val statusCode: Int,
    /**
     * 账户信息
     */
    val account: Account,
    /**
     * 登录提示。
     */
    val loginTip: String,
    /**
     * 弹窗信息。
     */
    val apiDialogInfo: DialogInfo?,
    val country: String
)
