/*
 * Drives GuideActivity from launch against the test server: a normal start, a login that cannot
 * reach the server, a required upgrade, and a login the server refuses. dialog and next poll the
 * device until an alert shows or the guide starts another activity. Outcomes are read from the
 * server's files, the logs, the screen text and the started intents.
 */
package com.calveria.wifi.vpn.free.pages.guide

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.calveria.wifi.vpn.free.pages.home.HomeActivity
import falconapi.ApiAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testing.Device
import java.io.File

/** The cold start: the guide logs the device in on the server, shows the cold ad and opens home; its error dialogs. */
@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    /**
     * Waits for any showing dialog, then casts the latest one, so a dialog that is not an
     * AlertDialog fails with ClassCastException.
     */
    private fun dialog() = device.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        .let { ShadowDialog.getLatestDialog() as AlertDialog }

    /** The app's start (its init, then the launcher); Kotlin objects outlive a test, so its init is waited for. */
    private fun guide() = device.launch(GuideActivity::class.java)

    private fun next(guide: GuideActivity) = device.runUntil { shadowOf(guide).peekNextStartedActivity() != null }

    @Test
    fun firstStartLogsInShowsColdAdAndOpensHome() {
        val guide = guide().get()
        assertTrue(next(guide))
        // The server's devices.json must now hold the key this device is recorded under.
        assertTrue(File(device.server.dataDir, "devices.json").readText().contains("5f0e3c2a9b714d68"))
        assertTrue(ShadowLog.getLogsForTag("MobileAds").any { it.msg.contains("over GuideActivity") })
        val home = device.follow(guide)!!.get()
        assertTrue(home is HomeActivity)
        assertTrue(device.runUntil { "[Connect]" in Device.screen(home.window.decorView) })
    }

    @Test
    fun loginErrorShowsRetryDialogAndRetrySucceeds() {
        // Port 1 on the loopback address gives the login nothing to connect to, so it fails.
        System.setProperty(ApiAgent.HOST_PROPERTY, "127.0.0.1:1")
        val guide = guide().get()
        val dialog = dialog()
        assertEquals("Login failed", Device.screen(dialog.window!!.decorView).first())
        // The host is pointed back at the test server before Retry, so the second try logs in.
        System.setProperty(ApiAgent.HOST_PROPERTY, device.server.address)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(next(guide))
    }

    @Test
    fun upgradeRequiredShowsUpgradeDialog() {
        val file = File(device.server.dataDir, "upgrade.json")
        // The literal replace needs the file's exact "min_version": "" spelling; any other spacing
        // leaves the file unchanged.
        file.writeText(file.readText().replace("\"min_version\": \"\"", "\"min_version\": \"99.0\""))
        guide()
        assertEquals(listOf("Notice", "This version is no longer supported. Please update.", "[Update]"),
            Device.screen(dialog().window!!.decorView))
    }

    @Test
    fun refusedLoginShowsTheServersReasonAndOffersSupport() {
        device.install("org.mail", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        // An empty Android id makes the server refuse with "client_id is required"; the mail app
        // installed above lets the support button resolve ACTION_SEND.
        Settings.Secure.putString(device.app.contentResolver, Settings.Secure.ANDROID_ID, "")
        val guide = guide().get()
        val dialog = dialog()
        assertTrue("client_id is required" in Device.screen(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(guide).nextStartedActivity?.action)
        // Support opens the mail intent and leaves the dialog up.
        assertTrue(dialog.isShowing)
    }
}
