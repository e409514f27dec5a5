package app.usecase

import app.sentinel.RequestValue

/**
 * 公告主页请求参数
 */
data class GetNotifyDataRequestValue(
    override val isRefreshFromRemote: Boolean
) : RequestValue(isRefreshFromRemote)
