/*
 * Turns a throwable into a short label. BaseException codes -10, -20 and -30 give "client", other
 * codes below 300 give "status" and the rest give "http", so 404 gives "http 404" and -5 gives
 * "status -5".
 */
package app.util.error

import com.valtavo.logic.core.exception.BaseException

/**
 * 把异常转换为简短的错误描述：客户端错误码、状态码、HTTP 码或未知异常信息
 */
fun Throwable.describeError(): String {
    return if (this is BaseException) {
        when {
            code == -10 || code == -20 || code == -30 -> {
                "client $code"
            }
            code < 300 -> {
                "status $code"
            }
            else -> {
                "http $code"
            }
        }
    } else {
        "unknown: $message"
    }
}
