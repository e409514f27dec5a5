/*
 * Checks the toAdException extension on the ad SDK's AdError and LoadAdError. Each known code maps
 * to its constant name, and an unknown code becomes UNKNOWN_ERROR_ plus the number. The message
 * joins domain, code, name and message. No-fill codes 3 and 9 are retryable, and network error 2
 * is not.
 */
package ads.manager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Plain JVM: the mapping needs no Android (nor an app whose start would be cut short). */
class AdErrorMapperTest {
    @Test
    fun sdkCodesGetTheirNamesAndOnlyNoFillIsRetryable() {
        val names = mapOf(
            0 to "ERROR_CODE_INTERNAL_ERROR", 1 to "ERROR_CODE_INVALID_REQUEST", 2 to "ERROR_CODE_NETWORK_ERROR",
            3 to "ERROR_CODE_NO_FILL", 8 to "ERROR_CODE_APP_ID_MISSING", 9 to "ERROR_CODE_MEDIATION_NO_FILL",
            10 to "ERROR_CODE_REQUEST_ID_MISMATCH", 5 to "UNKNOWN_ERROR_5"
        )
        // Both error types go through the same mapping, so every code is checked on each.
        names.forEach { (code, name) ->
            assertEquals(name, AdError(code, "m", "d").toAdException().errorCode)
            assertEquals(name, LoadAdError(code, "m", "d").toAdException().errorCode)
        }
        assertEquals("d, code: 3, codeName: ERROR_CODE_NO_FILL, message: m", AdError(3, "m", "d").toAdException().message)
        assertTrue(LoadAdError(3, "m", "d").toAdException().isRetryableError)
        assertTrue(LoadAdError(9, "m", "d").toAdException().isRetryableError)
        assertFalse(LoadAdError(2, "m", "d").toAdException().isRetryableError)
    }
}
