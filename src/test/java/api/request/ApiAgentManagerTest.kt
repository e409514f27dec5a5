/*
 * Publishes five Remote Config values, has ApiAgentManager pull them, and checks that each reaches
 * its consumer. The show_intercom and global_mode flags land on the application, ad_timeout sets
 * per-scene load timeouts, ad_block_connect sets the link-after preference, and ip_api supplies
 * the SNI host. The device is stopped in finally, so a failed assertion still stops it.
 */
package api.request

import app.ads.config.AdScene
import app.service.ServiceContainer
import app.usecase2.UpdateInfoUseCase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device

@RunWith(RobolectricTestRunner::class)
class ApiAgentManagerTest {
    @Test
    fun remoteConfigValuesAreApplied() {
        val device = Device()
        FirebaseRemoteConfig.published.putAll(mapOf(
            "show_intercom" to """{"show":true}""",
            "global_mode" to """{"global_mode":true}""",
            "ad_timeout" to """{"default":5,"position":{"link-after":0}}""",
            "ad_block_connect" to """{"link-after":true}""",
            "ip_api" to """{"snihost":["sni.example"],"init":["127.0.0.1"],"purchase":["127.0.0.1"],"general":["127.0.0.1"]}"""))
        try {
            val manager = ApiAgentManager.getInstance()
            assertTrue(device.await(manager.updateConfigFromFirebaseAsync()))
            val app = LetsBaseApplication.instance
            assertTrue(app.shouldShowIntercomMessage())
            assertTrue(app.isGlobalStreamMode)
            assertEquals(5L, AdScene.MAIN_BOOST.getLoadTimeout())
            // A position timeout of 0 reads as no limit, Long.MAX_VALUE, while MAIN_BOOST takes
            // the default of 5.
            assertEquals(Long.MAX_VALUE, AdScene.LINK_AFTER.getLoadTimeout())
            assertTrue(LetsBaseApplication.getPrefs().getBoolean("IS_LINK_AFTER_AD_CAN_STOP_VPN", false))
            assertEquals("sni.example", device.await(manager.getSniAsync()))
            // An update check then runs with the new ip_api hosts in place. Finishing without
            // error is the assertion.
            device.await(ServiceContainer.instance.updateInfoUseCase.execute(UpdateInfoUseCase.RequestValues()))
        } finally {
            device.stop()
        }
    }
}
