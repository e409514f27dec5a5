/*
 * An ad failure carrying a string error code; isRetryableError is true only for the two no-fill
 * codes and the internal code built by createVpnStatusChangeException.
 */
package com.valtavo.logic.core.ads

open class ADException(val errorCode: String, message: String) : Exception(message) {
    val isRetryableError: Boolean get() =
        when (errorCode) {
            "ERROR_CODE_NO_FILL",
            "ERROR_CODE_MEDIATION_NO_FILL",
            INNER_ERROR_CONNECTION,
            -> true
            else -> false
        }

    companion object {
        //vpn状态改变引起的错误
        val INNER_ERROR_CONNECTION = "INNER_ERROR_CONNECTION"

        fun createVpnStatusChangeException() = ADException(INNER_ERROR_CONNECTION, "failed cause by vpn status change")
    }
}
