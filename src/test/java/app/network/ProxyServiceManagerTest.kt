/*
 * Runs the connect, line-change, restriction and failure paths of ProxyServiceManager through
 * VpnSession. The session supplies the manager, the device and the sign-in, connect and disconnect
 * helpers. It also records states, posted messages, notification titles and tracked events. Tests
 * read outcomes from those records or from the service's link info JSON, and close the session
 * afterwards. A last test checks VpnLifeManager's error-symbol table.
 */
package app.network

import android.content.Intent
import ads.manager.AdsManager
import app.country.CountryLookup
import app.event.message.ProxyFailedMessage
import app.network.linkinfo.LinkInfo
import app.notify.permission.NotificationHelper
import com.calveria.wifi.vpn.free.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProxyServiceManagerTest {
    private val vpn = VpnSession()
    private val manager = vpn.manager
    private val device = vpn.device

    @After
    fun tearDown() = vpn.close()

    /** The node the engine uses, as its link info names it (by ip), and that node's country in the server's list. */
    private fun nodeInUse(): Pair<LinkInfo, String?> {
        // The link info names the remote node only by ip, so its country is looked up in the
        // server's nodes.json list. A null country means no node has that ip.
        val link = LinkInfo.parseFromJson(JSONObject(manager.getProxyService()!!.linkInfo!!))
        val nodes = JSONObject(File(device.server.dataDir, "nodes.json").readText()).getJSONArray("list")
        val country = (0 until nodes.length()).map { nodes.getJSONObject(it) }.firstOrNull { it.getString("ip") == link.remote?.ip }
        return link to country?.getString("country")
    }

    @Test
    fun connectsThenDisconnects() {
        vpn.signIn()
        assertTrue(vpn.connect())
        assertEquals(listOf(1, 2), vpn.statuses)
        // The engine's thread updates the notification after it reports the state.
        assertTrue(device.runUntil { vpn.notificationTitle(NotificationHelper.NOTIFICATION_ID) == vpn.string(R.string.Notification_title_connected) })
        // The deal names the user's location and the node in use; with the auto line, that node's country is the line's.
        val (link, nodeCountry) = nodeInUse()
        assertEquals("US", link.location?.country)
        assertEquals(nodeCountry, manager.getNodeCountry())
        // The auto-connect country preference holds the full name that CountryLookup gives for the
        // node's code.
        assertEquals(CountryLookup.getCountryName(nodeCountry!!), vpn.prefs.decodeString("net_line_auto_connect_country", ""))
        assertTrue(device.runUntil { vpn.events("Link_Success") == 1 })
        // Any non-zero value shows that the first successful connection was recorded.
        assertNotEquals(0L, vpn.prefs.decodeLong("first_connected_succeed_tip", 0L))

        // Kept so it can be compared with the service after disconnecting.
        val service = device.service!!.get()
        assertTrue(vpn.disconnect())
        assertEquals(listOf(1, 2, 3, 4), vpn.statuses)
        // The stopped service is let go, and its notification with it.
        assertNotSame(service, device.service!!.get())
        assertTrue(shadowOf(service).isForegroundStopped && shadowOf(service).notificationShouldRemoved)
        assertTrue(device.runUntil { vpn.events("Link_Closed") == 1 })
    }

    @Test
    fun anotherLineWhileConnectedUpdatesTheEngine() {
        vpn.signIn()
        assertTrue(vpn.connect())
        // As the line list does: the choice is stored, then the line is sent again.
        vpn.prefs.encode("user_select_line_area", "jp")
        manager.retryUpdate()
        // Only the engine's node changes. No new states are reported, so statuses stay [1, 2].
        assertTrue(device.runUntil { nodeInUse().second == "jp" })
        assertEquals("jp", manager.getNodeCountry())
        assertEquals(listOf(1, 2), vpn.statuses)
    }

    @Test
    fun restrictedCountryStopsTheEngine() {
        val account = File(device.server.dataDir, "account.json")
        // Adds us to the account's blocked list, the country that the link info reports in
        // connectsThenDisconnects.
        account.writeText(JSONObject(account.readText()).apply { getJSONObject("connection").put("blocked", JSONArray().put("us")) }.toString())
        try {
            vpn.signIn()
            manager.startVpnService("button")
            assertTrue(device.runUntil { manager.getState() == 4 && manager.getProxyService() == null })
            assertEquals(listOf(1, 2, 3, 4), vpn.statuses)
        } finally {
            // An empty ad config is stored at the end so this account's config does not carry into
            // later tests.
            AdsManager.getInstance().saveAdConfig("")
        }
    }

    @Test
    fun failedLinkAfterAdStopsTheVpnWhenConfigSaysSo() {
        vpn.signIn()
        // Lets a failed link-after ad stop the VPN.
        vpn.prefs.putBoolean("IS_LINK_AFTER_AD_CAN_STOP_VPN", true)
        // No screen is up, so the ad after the link can't show.
        manager.startVpnService("button")
        assertTrue(device.runUntil { manager.getState() == 4 && manager.getProxyService() == null })
        // The failure is posted once with code -88, and the states go 1, 3, 4 without reaching 2.
        assertEquals(-88, vpn.posted.filterIsInstance<ProxyFailedMessage>().single().failCode)
        assertEquals(listOf(1, 3, 4), vpn.statuses)
    }

    @Test
    fun tunnelFailureIsReported() {
        vpn.signIn()
        ShadowVpnService.setPrepareResult(Intent()) // the user's VPN consent is gone: no interface
        manager.startVpnService("button")
        assertTrue(device.runUntil { manager.getState() == 4 && manager.getProxyService() == null })
        assertEquals(listOf(1, 4), vpn.statuses)
        // Code 108 is also the code that the table below maps to Tun-Start-Failed, the result the
        // Connect trace records.
        assertEquals(108, vpn.posted.filterIsInstance<ProxyFailedMessage>().single().failCode)
        assertTrue(device.runUntil { vpn.events("Link_Error") == 1 && vpn.events("Tip_Error_Reboot") == 1 })
        assertTrue(ShadowLog.getLogsForTag("FirebasePerformance").any { it.msg.startsWith("trace Connect ") && "Result=Tun-Start-Failed" in it.msg })
    }

    @Test
    fun engineErrnosMapToSymbols() {
        // Codes 100 to 110 map in order to named symbols. Any other code, such as 7, becomes
        // Unknown-Symbol- followed by the number.
        assertEquals(
            listOf("Account-Dismatch", "Account-Failed", "Account-Expired", "Account-Timeout", "Badhandshake", "Download-Failed",
                "Protocol-Error", "No-Available-Server", "Tun-Start-Failed", "Dns-Channel-Failed", "Client-Upgrade", "Unknown-Symbol-7"),
            ((100..110) + 7).map(VpnLifeManager::getErrorSymbol)
        )
    }
}
