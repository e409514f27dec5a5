/*
 * Result of a line load: the raw JSON body, the line info, and an optional dialog.
 */
package app.usecase

import app.ads.config.DialogInfo
import app.ads.config.LineBean
import org.json.JSONObject

data class LoadLineResponseValue(
    /**
     * 请求结果
     */
    val resultBodyJson: JSONObject?,
    /**
     * 线路信息
     */
    val lineBean: LineBean,

    /**
     * 弹窗消息。
     */
    val apiDialogInfo: DialogInfo?
)
