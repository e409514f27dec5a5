/*
 * Converts Google Mobile Ads AdError and LoadAdError values into ADException. Each numeric code is
 * turned into a fixed name, and that name is passed as the first constructor argument. The domain,
 * code, name and message are folded into the exception text. Both extension functions share the
 * same code table.
 */
package ads.manager

import com.valtavo.logic.core.ads.ADException
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError

fun AdError.toAdException(): ADException {
    val errorCodeName = when(code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_$code"
    }
    // For example, code 3 with domain D and message M gives the name ERROR_CODE_NO_FILL and the
    // text "D, code: 3, codeName: ERROR_CODE_NO_FILL, message: M".
    return ADException(
        errorCodeName,
        "$domain, code: $code, codeName: $errorCodeName, message: $message"
    )
}

fun LoadAdError.toAdException(): ADException {
    // Same mapping as the AdError variant. An unlisted code such as 4 becomes "UNKNOWN_ERROR_4".
    val errorCodeName = when(code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_$code"
    }
    return ADException(
        errorCodeName,
        "$domain, code: $code, codeName: $errorCodeName message: $message"
    )
}
