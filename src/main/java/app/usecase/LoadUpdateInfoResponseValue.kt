package app.usecase

import app.ads.config.DialogInfo
import com.valtavo.logic.core.data.bean.UpdateInfo

/**
 * 获取升级信息。
 */
data class LoadUpdateInfoResponseValue constructor(
    /**
     * 请求结果
     */
    val info: UpdateInfo,
    /**
     * 弹窗消息。
     */
    val apiDialogInfo: DialogInfo?
)
