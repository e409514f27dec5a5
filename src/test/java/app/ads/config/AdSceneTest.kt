/*
 * Checks two AdScene rules. getLoadTimeout reads per-position seconds, with a default, from a JSON
 * document in MMKV. Boost scenes name themselves as fallback only while the boost step is below 3.
 */
package app.ads.config

import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device

@RunWith(RobolectricTestRunner::class)
class AdSceneTest {
    // the app stores Remote Config's ad_timeout ({"default":8}) as it starts, which Device waits for
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    @Test
    fun loadTimeoutComesFromTheConfigJson() {
        assertEquals(8L, AdScene.LINK_AFTER.getLoadTimeout())
        LetsBaseApplication.mmkv.encode("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG", """{"default":5,"position":{"link-after":0,"main-boost":3}}""")
        // A value of 0 for link-after reads as no limit, and positions not listed take the default
        // of 5.
        assertEquals(Long.MAX_VALUE, AdScene.LINK_AFTER.getLoadTimeout())
        assertEquals(3L, AdScene.MAIN_BOOST.getLoadTimeout())
        assertEquals(5L, AdScene.OPEN_HOT_UNLINK.getLoadTimeout())
        // After unparsable JSON the timeout is 8 again instead of an error.
        LetsBaseApplication.mmkv.encode("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG", "{")
        assertEquals(8L, AdScene.OPEN_HOT_UNLINK.getLoadTimeout())
    }

    @Test
    fun boostScenesRefillThemselvesForTheFirstThreeBoosts() {
        // ProxyServiceManager counts the finished boost ads in CURRENT_BOOST_STEP
        LetsBaseApplication.MK.encode("CURRENT_BOOST_STEP", 2)
        assertEquals(AdScene.MAIN_BOOST, AdScene.MAIN_BOOST.fallback)
        assertEquals(AdScene.MAIN_BOOST_X, AdScene.MAIN_BOOST_X.fallback)
        LetsBaseApplication.MK.encode("CURRENT_BOOST_STEP", 3)
        // At step 3 the boost scenes have no fallback, while LINK_EXTEND still refills itself.
        assertNull(AdScene.MAIN_BOOST.fallback)
        assertNull(AdScene.MAIN_BOOST_X.fallback)
        assertEquals(AdScene.LINK_EXTEND, AdScene.LINK_EXTEND.fallback)
    }
}
