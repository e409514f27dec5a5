/*
 * Runs the VPN service through a VpnSession, which bundles the proxy manager, the device, the
 * app's preference store and records of posted messages and status changes. Each test signs in and
 * connects, then changes time, the network or the service and checks state, logs and
 * notifications. sleep makes time pass by moving the timer stamp back instead of waiting. Each
 * test closes the session afterwards.
 */
package com.valtavo.logic.core.proxy

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.event.message.TimeLeftMessage
import app.helper.LogFile
import app.network.VpnSession
import app.notify.permission.AliveNotification
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.util.NetworkListenerHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ProxyServiceTest {
    private val vpn = VpnSession()
    /**
     * Shortcuts into the session: manager reports state and session time, device runs the loopers.
     */
    private val manager = vpn.manager
    private val device = vpn.device

    @After
    fun tearDown() = vpn.close()

    /**
     * The device sleeps [seconds]: the service's timer counts the time since the stamp of its last tick in full. The stamp
     * is set again if a tick wrote its own over it (a fresh stamp while [until] does not hold yet).
     */
    private fun sleep(seconds: Long, until: () -> Boolean) = device.runUntil {
        // A stamp less than 3 s old was just written by a tick, so it is moved back by the sleep
        // length; an older stamp has already been moved and is left alone, so each sleep is
        // counted once.
        val fresh = vpn.prefs.decodeLong(timerStamp, 0L) > System.currentTimeMillis() - 3000
        // The condition is checked first, and false is returned until it holds, so runUntil keeps
        // looping.
        until() || false.also { if (fresh) vpn.prefs.encode(timerStamp, System.currentTimeMillis() - seconds * 1000) }
    }

    /**
     * The key under which the service stores the time of its timer's last tick.
     */
    private val timerStamp = "VPN_TIMER_TASK_RUN_TIME_STAMP" // the service keeps it in the app's store

    @Test
    fun freeSessionTimeLimit() {
        vpn.signIn()
        assertTrue(vpn.connect())
        // The ad config gives 60 minutes; each second is counted down and posted.
        assertTrue(device.runUntil { vpn.posted.filterIsInstance<TimeLeftMessage>().any { it.timeLeft in 3590..3599 } })
        assertTrue(manager.sessionTime in 3580..3600)
        // Sleeping 3100 of the 3600 s leaves about 500, so the session time falls to 600 or less.
        assertTrue(sleep(3100) { manager.sessionTime <= 600 })
        assertTrue(device.runUntil { vpn.notificationTitle(AliveNotification.NOTIFICATION_ID) == vpn.string(R.string.Notification_title_alive_extend) })
        // An extend ad adds another session length.
        manager.getProxyService()!!.extendTimeLeft(3600)
        // 3600 is added to what is left, so the total goes above 3600.
        assertTrue(manager.sessionTime > 3600)
        // Sleeping through all the remaining time plus 5 s ends the session: state 4 and no bound
        // service.
        assertTrue(sleep(manager.sessionTime + 5) { manager.getState() == 4 && manager.getProxyService() == null })
        // Each status from 1 to 4 is recorded exactly once, in order, over the session.
        assertEquals(listOf(1, 2, 3, 4), vpn.statuses)
    }

    @Test
    fun speedIsCappedOnceTheDefaultBoostAfterConnectEnds() {
        vpn.signIn()
        assertTrue(vpn.connect())
        // The engine logs the limits it is given: none in the first 60 s, then the ad config's caps.
        fun given(limits: String) = LogFile.readLog().contains("wsP: limits $limits")
        // The first limits logged are zero for both protocols, and the caps must not appear yet.
        assertTrue(device.runUntil { given("tcp=0 udp=0") } && !given("tcp=128 udp=64"))
        // After 61 s the 60-second boost is over, so the config's caps of 128 and 64 must be
        // logged.
        assertTrue(sleep(61) { given("tcp=128 udp=64") })
    }

    @Test
    fun networkChangeWhileConnectedSendsTheEngineANewConfig() {
        vpn.signIn()
        assertTrue(vpn.connect())
        // One link success after connecting; a second one marks the new deal made on Wi-Fi.
        assertTrue(device.runUntil { vpn.events("Link_Success") == 1 })
        // Wi-Fi comes up and becomes the default network.
        val cm = shadowOf(device.app.getSystemService(ConnectivityManager::class.java))
        // The shadow is switched to a connected Wi-Fi network, and the active network is given
        // Wi-Fi transport.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        cm.setNetworkCapabilities(device.app.getSystemService(ConnectivityManager::class.java).activeNetwork,
            NetworkCapabilities().addTransportType(NetworkCapabilities.TRANSPORT_WIFI))
        // The engine makes a new deal on the new config.
        assertTrue(device.runUntil { vpn.events("Link_Success") == 2 })
        // The session stays in state 2 across the network change.
        assertEquals(2, manager.getState())
    }

    @Test
    fun secondNetworkChangeDuringAReloadIsNotLost() {
        val helper = NetworkListenerHelper.getInstance()
        // Reads the helper's private fields by reflection, made accessible first.
        fun field(name: String) = NetworkListenerHelper::class.java.getDeclaredField(name).apply { isAccessible = true }
        val reloading = field("isReloading")
        // The helper's callback is told of each new default network, as the system does (it outlives the test's app).
        val callback = field("networkCallback").get(helper) as ConnectivityManager.NetworkCallback
        val cm = device.app.getSystemService(ConnectivityManager::class.java)
        fun switchTo(type: Int, transport: Int) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true))
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, NetworkCapabilities().addTransportType(transport))
            callback.onAvailable(cm.activeNetwork!!)
        }
        // The service has read the network it starts on (mobile). Wi-Fi's reload reads it 500 ms later; mobile comes back meanwhile.
        assertTrue(device.runUntil { !reloading.getBoolean(helper) })
        switchTo(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI)
        // While isReloading is set, the Wi-Fi reload is still pending, and the switch back to
        // mobile happens inside that window.
        assertTrue(device.runUntil { reloading.getBoolean(helper) })
        switchTo(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR)
        // Mobile Net must be logged after WiFi Net, so the second change was handled after the
        // first rather than dropped.
        assertTrue(device.runUntil { "Mobile Net" in LogFile.readLog().substringAfter("WiFi Net", "") })
    }

    @Test
    fun startConfigThatCannotBeBuiltIsReportedAsAFailure() {
        vpn.signIn()
        assertTrue(vpn.connect())
        // A node list that is not a JSON object.
        manager.getProxyService()!!.startProxy(true, "[]", "", "", "00", "1", false, false)
        assertTrue(device.runUntil { "onStartProxyResult: update=false Result=false" in LogFile.readLog() })
    }

    @Test
    fun revokeStopsTheEngine() {
        vpn.signIn()
        assertTrue(vpn.connect())
        device.service!!.get().onRevoke() // the user gives the VPN to another app
        // Revoking must stop the engine and unbind the service, passing through the same four
        // statuses as a normal end.
        assertTrue(device.runUntil { manager.getState() == 4 && manager.getProxyService() == null })
        assertEquals(listOf(1, 2, 3, 4), vpn.statuses)
    }
}
