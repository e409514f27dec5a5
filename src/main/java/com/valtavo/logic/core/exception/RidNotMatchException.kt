/*
 * Exception whose code is the mismatched rid, always reported with the same fixed message.
 */
package com.valtavo.logic.core.exception

class RidNotMatchException(private val rid: Int) :
    BaseException(rid, "Rid Not Match") {
    override val code: Int
        get() = rid
}
