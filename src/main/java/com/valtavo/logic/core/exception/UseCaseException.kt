/*
 * Exception for use-case failures that carries a code, a message and a retryable flag, which is
 * false by default.
 */
package com.valtavo.logic.core.exception

import org.json.JSONObject

class UseCaseException(
    override val code: Int,
    override val message: String?,
    json: JSONObject?,
    val retryable: Boolean = false
) : BaseException(code, message)
