/*
 * Checks SdkEnvManager.applyTesterConfig, which returns a pair of tester flag and end stamp. A
 * tester JSON stores the stamp and domain hosts in MMKV, null reports the stored state unchanged,
 * and a JSON without the tester flag removes those keys.
 */
package app.res

import com.valtavo.logic.core.application.LetsBaseApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkEnvManagerTest {
    /**
     * A getter, so each use reads LetsBaseApplication.mmkv afresh.
     */
    private val store get() = LetsBaseApplication.mmkv

    @Test
    fun testerConfigIsStoredThenClearedWhenNoLongerTester() {
        val tester = JSONObject("""{"is_tester":1,"test_end_timestamp":1900000000,
            "domain":{"snihost":["a.example"],"init":"init.example","general":"general.example"}}""")
        assertEquals(Pair(true, 1900000000L), SdkEnvManager.applyTesterConfig(tester))
        assertEquals("[\"a.example\"]", store.decodeString("sdkEnvApiSniHost", ""))
        assertEquals("init.example", store.decodeString("sdkEnvApiInit", ""))
        assertEquals("general.example", store.decodeString("sdkEnvApiGeneral", ""))
        // Null answers from storage: still (true, 1900000000) from the call above.
        assertEquals(Pair(true, 1900000000L), SdkEnvManager.applyTesterConfig(null))

        assertEquals(Pair(false, 0L), SdkEnvManager.applyTesterConfig(JSONObject("{}")))
        // All four keys must be gone, not just emptied.
        listOf("sdkEnvTestEndStamp", "sdkEnvApiSniHost", "sdkEnvApiInit", "sdkEnvApiGeneral").forEach { assertFalse(store.containsKey(it)) }
        // After the wipe, null reads back (false, 0).
        assertEquals(Pair(false, 0L), SdkEnvManager.applyTesterConfig(null))
    }
}
