/*
 * Reports an ad load result code as an ADException with an empty message.
 */
package com.valtavo.logic.core.ads

class ADLoadResult(code: String) : ADException(code, "")
