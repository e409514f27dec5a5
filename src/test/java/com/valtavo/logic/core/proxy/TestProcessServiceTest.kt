/*
 * Robolectric tests of TestProcessService and StartVPNServiceActivity: the service's lifeLoop
 * threads must open the start activity with the right flags, and they must end when the service is
 * destroyed. The activity must start the VPN only once Remote Config's manual_disconnect_sdk value
 * is "manualconnect". Each test gets its own VpnSession, whose device runs the app. tearDown
 * removes the published key, reactivates Remote Config and closes the session, so the next test
 * sees no value.
 */
package com.valtavo.logic.core.proxy

import android.content.Intent
import app.network.VpnSession
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valtavo.logic.core.pages.StartVPNServiceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestProcessServiceTest {
    private val vpn = VpnSession()
    private val device = vpn.device

    @After
    fun tearDown() {
        FirebaseRemoteConfig.published.remove("manual_disconnect_sdk")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        vpn.close()
    }

    /**
     * Finds the live threads whose current stack has a lifeLoop frame, so a loop is counted only
     * while it is inside that method.
     */
    private fun loops() = Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.methodName == "lifeLoop" } }

    @Test
    fun launchesTheStartActivityAfterItsTicks() {
        Robolectric.buildService(TestProcessService::class.java).create().startCommand(0, 1)
        // Its loop ticks every 2 s (real time); the tenth tick opens the activity.
        var started: Intent? = null
        // started keeps the first intent because nextStartedActivity consumes it. runUntil calls
        // the lambda once more to form its result, and without the latch that extra call would see
        // null and report false.
        assertTrue(device.runUntil(120000) { started = started ?: shadowOf(device.app).nextStartedActivity; started != null })
        assertEquals(StartVPNServiceActivity::class.java.name, started!!.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(flags, started!!.flags and flags)
    }

    @Test
    fun loopsEndWithTheService() {
        // Loops already running before this service are subtracted, so only the ones it starts are
        // counted.
        val earlier = loops()
        // Two start commands must give two loops, one per command.
        val service = Robolectric.buildService(TestProcessService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        assertTrue(device.runUntil { (loops() - earlier).size == 2 })
        service.destroy()
        // Destroying the service must end both loops.
        assertTrue(device.runUntil { (loops() - earlier).isEmpty() })
    }

    @Test
    fun startActivityStartsTheVpnWhenRemoteConfigSaysManualConnect() {
        vpn.signIn()
        // With no Remote Config value, the activity still finishes at once but reports no VPN
        // status.
        assertTrue(device.launch(StartVPNServiceActivity::class.java).get().isFinishing)
        assertEquals(emptyList<Int>(), vpn.statuses)

        FirebaseRemoteConfig.published["manual_disconnect_sdk"] = "manualconnect"
        // fetchAndActivate makes the value published above the active one, which the next launch
        // reads.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        assertTrue(device.launch(StartVPNServiceActivity::class.java).get().isFinishing)
        assertEquals(1, vpn.statuses.firstOrNull())
        assertEquals("button", vpn.manager.getConnectAction())
        assertTrue(device.runUntil { vpn.manager.getState() == 2 })
    }
}
