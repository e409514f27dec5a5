/*
 * Tests home's VPN behaviour through the real activities: returning from the background, the
 * connect button with its permission prompt, rewarded boost and extend ads, engine failure tips
 * and deep links. Each test opens home through device.openHome and acts by clicks, results fed
 * back with receiveResult, or messages posted on the bus. It then polls with runUntil for the
 * shared manager's state and the screen text.
 */
package com.calveria.wifi.vpn.free.pages.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.event.message.ProxyFailedMessage
import app.network.ProxyServiceManager
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.guide.HotGuideActivity
import com.calveria.wifi.vpn.free.pages.line.SelectLineActivity
import com.valtavo.logic.core.application.LetsBaseApplication
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import testing.Device
import java.io.File

/** The home screen's VPN jobs, reached as a user does: guide, login, home. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val device = Device()
    private val vpn = ProxyServiceManager.instance

    @After
    fun tearDown() = device.stop()

    private fun home() = device.openHome()

    private fun screen(activity: Activity) = Device.screen(activity.window.decorView)
    /**
     * Every click is followed by 300 of device time so the resulting dialogs and activities are in
     * place before checking.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { device.run(300) }
    /**
     * An empty list when no dialog is showing, so a test can assert that none appeared.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { Device.screen(it.window!!.decorView) } ?: emptyList()
    /**
     * Needs both state 2 and the "Connected" text, so the screen has caught up with the manager.
     */
    private fun connected(activity: Activity) = device.runUntil { vpn.getVpnState().state == 2 && "Connected" in screen(activity) }

    @Test
    fun comingBackShowsHotGuideAndReturnsHome() {
        val home = home()
        // Cycling home through the background makes it ask for HotGuideActivity for a result; the
        // test launches that activity with the requested intent itself.
        home.pause().stop()
        home.restart().resume()
        val ask = shadowOf(home.get()).nextStartedActivityForResult
        val hot = device.launch(HotGuideActivity::class.java, ask.intent).get()
        assertTrue(device.runUntil { hot.isFinishing })
        assertTrue(ShadowLog.getLogsForTag("MobileAds").any { it.msg.contains("over HotGuideActivity") })
        assertEquals(Activity.RESULT_OK, shadowOf(hot).resultCode)
        assertTrue(shadowOf(hot).resultIntent.getBooleanExtra("result", false))
    }

    @Test
    fun mainButtonAsksPermissionConnectsAndSecondPressDisconnects() {
        File(device.server.dataDir, "upgrade.json").writeText(JSONObject().put("version", "1.0.0").toString())
        val home = home().get()
        // A non-null prepare intent makes VpnService.prepare report that consent is still needed,
        // so the click starts the system prompt.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.action.PREPARE"))
        click(home, R.id.btn_connect_vpn)
        // Refused once: the tip asks again.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("VPN permission needed", dialogText().first())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        device.run(300)
        val ask = shadowOf(home).nextStartedActivityForResult
        assertEquals("android.net.vpn.action.PREPARE", ask.intent.action)
        // Null from prepare means consent is given, so the approved result can go on to connect.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(connected(home))
        assertTrue(device.runUntil { screen(home).any { it.matches(Regex("Location: Auto \\(.+\\)")) } })
        assertTrue(device.runUntil { screen(home).any { it.matches(Regex("Time left: 00:5\\d:\\d\\d")) } })
        // After an hour of use in all, a disconnect asks for a rating (once a day).
        LetsBaseApplication.MK.encode("StartServiceConnTimeTotal", 3600L)
        click(home, R.id.btn_disconnect_vpn)
        assertTrue(device.runUntil { vpn.getVpnState().state == 4 && "[Connect]" in screen(home) })
        assertTrue("Location: Auto select" in screen(home))
        // The rating dialog is recognised by its rating_bar view being shown.
        assertTrue(device.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rating_bar)?.isShown == true })
    }

    @Test
    fun boostAndExtendWatchARewardedAd() {
        val home = home().get()
        click(home, R.id.btn_connect_vpn)
        assertTrue(connected(home))
        fun boostText() = home.findViewById<TextView>(R.id.tv_vpn_boost_status).text.toString()
        fun watch(id: Int) = click(home, id).also {
            // The rewarded offer is the last showing dialog with a right_btn; clicking it plays
            // the ad.
            ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.right_btn) != null }.findViewById<View>(R.id.right_btn).performClick()
        }
        // The link-boost ad after connecting takes the first step; each ad watched takes one more; the third is the maximum.
        device.runUntil(5000) { boostText() == "Speed: boosted 1/3" }
        // At most three ads; the loop stops once the manager reports isBoost, so it passes however
        // many steps the link boost took.
        for (ad in 1..3) {
            if (vpn.isBoost) break
            val before = boostText()
            watch(R.id.layout_boost_operation)
            assertTrue(device.runUntil { boostText() != before })
        }
        assertTrue(vpn.isBoost && boostText() == "Speed: maximum")
        watch(R.id.layout_extend_operation)
        // Extending adds an hour: the countdown moves from 00:5x to 01:5x.
        assertTrue(device.runUntil { screen(home).any { it.matches(Regex("Time left: 01:5\\d:\\d\\d")) } })
    }

    @Test
    fun engineFailuresShowTheirTips() {
        val home = home().get()
        // Posts a ProxyFailedMessage with the given code and extension JSON, then runs 300 so home
        // can react.
        fun fail(code: Int, json: String = "{}") = EventBus.getDefault().post(ProxyFailedMessage("connect", code, JSONObject(json))).also { device.run(300) }
        fail(102)
        assertEquals(listOf("Account error", "Could not connect: your account has expired.", "[Close]"), dialogText())
        ShadowDialog.getLatestDialog().dismiss()
        // The tip depends on the offered version: 9.0.0 gets the out-of-date tip, while 0.9.0 in
        // the next call gets none.
        fail(110, """{"extension":{"upgrade":{"version":"9.0.0","url":"https://download.example.com/app-9.0.0.apk"}}}""")
        assertEquals("This version is out of date. Please download the new version.", dialogText()[1])
        ShadowDialog.getLatestDialog().dismiss()
        fail(110, """{"extension":{"upgrade":{"version":"0.9.0","url":"https://download.example.com/app-0.9.0.apk"}}}""")
        assertTrue(dialogText().isEmpty())
        // With a country chosen, code 107 shows the maintenance tip, whose positive button opens
        // SelectLineActivity.
        LetsBaseApplication.MK.encode("user_select_line_area", "de")
        fail(107)
        assertEquals("Server maintenance", dialogText().first())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        device.run(300)
        // The line picker is started from the application rather than from home, so the
        // application's shadow is asked.
        assertEquals(SelectLineActivity::class.java.name, shadowOf(device.app).nextStartedActivity?.component?.className)
    }

    /** A link as a browser sends it: the system resolves it to the screen and hands it to the running (singleTask) home. */
    private fun resolve(link: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity returns null when no manifest filter matches, and the !! then fails the
        // test.
        val target = device.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setClassName(target.packageName, target.name)
    }

    @Test
    fun deepLinkConnectsAndDisconnects() {
        val home = home()
        val connect = resolve("com.calveria.wifi.vpn.free://home?action=connect")
        assertEquals(HomeActivity::class.java.name, connect.component!!.className)
        // newIntent hands the link to the home already running.
        home.newIntent(connect)
        assertTrue(connected(home.get()))
        home.newIntent(resolve("com.calveria.wifi.vpn.free://home?action=disConnect"))
        assertTrue(device.runUntil { vpn.getVpnState().state == 4 })
        // The lines link is only resolved, not delivered: it must map to SelectLineActivity.
        assertEquals(SelectLineActivity::class.java.name, resolve("com.calveria.wifi.vpn.free://lines?open=true").component!!.className)
    }
}
