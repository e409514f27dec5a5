package app.usecase

import app.ads.config.DialogInfo

/**
 * 公告主页响应参数
 */
data class GetNotifyDataResponseValue constructor(
    /**
     * 公告主页响应参数
     */
    val notifyData: String,
    val apiDialogInfo: DialogInfo?
)
