/*
 * Base exception that carries an integer code alongside the message, and subclasses may override
 * the code.
 */
package com.valtavo.logic.core.exception

open class BaseException(open val code: Int, override val message: String?) : Exception(
    message
)
