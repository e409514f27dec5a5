/*
 * Tests home's drawer entries, update check, notice badge and urgent bar, tester mode and image
 * dialog, driven by edits to the server's JSON files. Home is opened with its start dialog left
 * up, so each test dismisses or uses it. text, click and dialogText read the live views after
 * running the device. Edits made after opening reach the screen only through comeBack.
 */
package com.calveria.wifi.vpn.free.pages.home

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.helper.LogFile
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.calveria.wifi.vpn.free.pages.notify.NotifyActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import pl.droidsonroids.gif.GifDrawable
import testing.Device
import java.io.File

/** Home's drawer, notices, tester environment and image dialog, over the stand-in server's data. */
@RunWith(RobolectricTestRunner::class)
class HomeDrawerTest {
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    private fun home() = device.openHome(closeDialog = false)

    /** Back from the background: home's onStart loads the account (and so the tester state and image) again. */
    private fun comeBack(home: ActivityController<*>) = home.pause().stop().restart().resume().also { device.run(3000) }

    /**
     * Only a dialog still showing counts; a dismissed latest dialog gives null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun dialogText() = dialog()?.let { Device.screen(it.window!!.decorView) } ?: emptyList()
    private fun text(home: ActivityController<*>, id: Int) = home.get().findViewById<TextView>(id).text.toString()
    private fun click(home: ActivityController<*>, id: Int) = home.get().findViewById<View>(id).performClick().also { device.run(300) }
    /**
     * Reads name.json from the server's data, lets edit change the parsed object, then writes it
     * back.
     */
    private fun serverData(name: String, edit: (JSONObject) -> Unit) =
        File(device.server.dataDir, "$name.json").run { writeText(JSONObject(readText()).also(edit).toString()) }

    @Test
    fun drawerShowsUserIdAndOpensItsPages() {
        // A browser for https and a mail app are installed so the rate and support intents
        // resolve.
        device.install("org.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        device.install("org.mail", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        val home = home()
        dialog()?.dismiss()
        val gid = JSONObject(File(device.server.dataDir, "devices.json").readText()).getJSONObject("5f0e3c2a9b714d68").getString("gid")
        assertTrue(device.runUntil { text(home, R.id.user_gid) == "ID: $gid" })
        // Some entries start from home and others from the application, so both shadows are
        // checked, home's first.
        fun open(id: Int) = click(home, id).let { shadowOf(home.get()).nextStartedActivity ?: shadowOf(device.app).nextStartedActivity }
        assertEquals(NotifyActivity::class.java.name, open(R.id.linear_notification)?.component?.className)
        // Rate opens the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.calveria.wifi.vpn.free", open(R.id.rate_app)?.dataString)
        assertEquals(Intent.ACTION_SEND, open(R.id.customer_online)?.action)
        assertTrue(device.runUntil { LogFile.readLog().contains("load HomeFragment") })
        // Five taps on the toolbar open the log screen, which must then show the logged line.
        repeat(5) { home.get().findViewById<View>(R.id.home_toolbar).performClick() }
        val log = device.follow(home.get())!!.get()
        assertTrue(log is ShowLogMsgActivity)
        assertTrue(device.runUntil { log.findViewById<TextView>(R.id.showLog).text.contains("load HomeFragment") })
    }

    @Test
    fun logUploadAtTheServersLevelAndUpdateCheck() {
        // The server's log_level sets the upload label: "debug" shows as "[Debug]" in the drawer
        // and as "[debug]" in the confirm dialog.
        serverData("account") { it.put("log_level", "debug") }
        val home = home()
        dialog()?.dismiss()
        assertEquals("Upload log [Debug]", text(home, R.id.tv_up_log))
        click(home, R.id.upload_log)
        assertEquals("Upload log[debug]", dialogText().first())
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming sends exactly one file to the server's logs directory.
        assertTrue(device.runUntil { File(device.server.dataDir, "logs").list()?.size == 1 })
        assertTrue(device.runUntil { "Log uploaded" in Device.screen(home.get().window.decorView) })
        // A newer version: its tip takes the urgent notice's place until closed; the drawer's check shows it.
        assertFalse(home.get().findViewById<View>(R.id.linear_top_notify).isShown)
        click(home, R.id.close_update_tip)
        assertTrue(home.get().findViewById<View>(R.id.linear_top_notify).isShown)
        click(home, R.id.check_update)
        assertEquals(listOf("Version 1.1.0", "Faster line switching and bug fixes.", "Later", "Update"), dialogText())
    }

    @Test
    fun noticesBadgeAndUrgentBarFollowTheServer() {
        // Server version 1.0.0 offers nothing newer, so the drawer's check reports the latest
        // version.
        serverData("upgrade") { it.put("version", "1.0.0") }
        val home = home()
        dialog()?.dismiss()
        // The server lists three notices; opening the urgent one drops the badge to 2.
        assertTrue(device.runUntil { text(home, R.id.tv_notify_size) == "3" })
        assertTrue(device.runUntil { "Some US lines restart tonight for a few minutes." in Device.screen(home.get().window.decorView) })
        click(home, R.id.linear_top_notify)
        assertEquals("Scheduled maintenance", dialogText()[1])
        assertTrue(device.runUntil { text(home, R.id.tv_notify_size) == "2" })
        dialog()!!.dismiss()
        click(home, R.id.check_update)
        assertTrue(device.runUntil { "You are using the latest version." in Device.screen(home.get().window.decorView) })
    }

    @Test
    fun testerEnvironmentIsSetAndCleared() {
        serverData("account") {
            // An end stamp one hour ahead makes the tip count down from 00:59, and the empty
            // dialog_image leaves the tester notice as the only dialog.
            it.put("dialog_image", "").put("is_tester", 1).put("tester_version", 1).put("test_end_timestamp", System.currentTimeMillis() / 1000 + 3600)
            it.getJSONObject("domain").put("snihost", JSONArray().put("sni.example.com"))
        }
        val home = home()
        assertTrue(device.runUntil { "Debug mode on" in dialogText() })
        dialog()!!.dismiss()
        assertTrue(text(home, R.id.tv_sdk_env_tip).startsWith("Remote debugging: 00:59:"))
        // Dropping is_tester and coming back turns debug mode off and hides the tip.
        serverData("account") { it.put("is_tester", 0) }
        comeBack(home)
        assertTrue(device.runUntil { "Debug mode off" in dialogText() })
        assertFalse(home.get().findViewById<View>(R.id.tv_sdk_env_tip).isShown)
    }

    @Test
    fun imageDialogShowsTheServersPictureStillOrGif() {
        val home = home()
        // The server's default dialog image shows as a still bitmap.
        val still = dialog()!!.findViewById<ImageView>(R.id.img_sources).drawable
        assertTrue(still is BitmapDrawable && still !is GifDrawable)
        dialog()!!.findViewById<View>(R.id.img_close).performClick()
        serverData("dialogs") {
            // A "gif" entry named promo; pointing the account's dialog_image at it makes the
            // dialog show a GifDrawable after comeBack.
            it.put("promo", JSONObject().put("type", "gif").put("url", "https://support.example.com/promo")
                .put("base64_image", "R0lGODlhAgABAIAAAAAAAP///yH5BAEAAAAALAAAAAACAAEAAAICRAoAOw=="))
        }
        serverData("account") { it.put("dialog_image", "promo") }
        comeBack(home)
        assertTrue(device.runUntil { dialog()?.findViewById<ImageView>(R.id.img_sources)?.drawable is GifDrawable })
    }
}
