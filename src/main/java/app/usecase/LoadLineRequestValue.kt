/*
 * Carries a version string and whether LineDataSource loads the line remotely or from the cache.
 */
package app.usecase

import app.sentinel.RequestValue

data class LoadLineRequestValue(
    val version: String?,
    /**
     * 是否从远程加载；
     * 如果是false，从本地缓存加载。
     */
    override val isRefreshFromRemote: Boolean
) : RequestValue(isRefreshFromRemote)
