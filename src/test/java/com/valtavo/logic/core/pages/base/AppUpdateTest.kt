/*
 * Checks what the update dialog's confirm button does when the server offers a newer version.
 * updateDialog runs the page's update check and waits for the dialog to show. With a store app
 * installed, the button opens the store listing for the app's package. Without one, it enqueues
 * the APK with DownloadManager and records the id in DownloadState. A download-complete broadcast
 * for that id then starts the installer on the file-provider path and clears the stored id.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import app.helper.DownloadState
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testing.Device

/** The server (stand-in data: 1.1.0, the app is 1.0.0) offers a newer version. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val device = Device()

    @After
    fun stop() = device.stop()

    /**
     * The check completes asynchronously, so the helper waits until the latest dialog is showing
     * before returning it.
     */
    private fun updateDialog(page: BaseSwipeBackActivity): Dialog {
        page.execUpdateCheck()
        assertTrue(device.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    private fun page() = device.launch(ShowLogMsgActivity::class.java).get()

    @Test
    fun updateWithAStoreLinkOpensTheStore() {
        // Registers a store package that handles https views, so the button targets it.
        device.install("com.android.vending", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val page = page()
        updateDialog(page).findViewById<TextView>(R.id.right_btn).performClick()
        val store = shadowOf(page).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.calveria.wifi.vpn.free", store.dataString)
    }

    @Test
    fun updateWithAnApkLinkDownloadsItAndInstallsItWhenDone() {
        val page = page()
        val manager = page.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Another download first: a device's ids start at 1, the shadow's at 0, which DownloadState reads as none.
        val other = manager.enqueue(DownloadManager.Request(Uri.parse("https://other.example/file.zip")))
        updateDialog(page).findViewById<TextView>(R.id.right_btn).performClick()
        assertEquals("Downloading the update…", ShadowToast.getTextOfLatestToast())
        // This stored id is the one that a completion broadcast must match before anything is
        // installed.
        val id = DownloadState.instance.getDownloadId()
        val request = shadowOf(manager).getRequest(id)
        assertEquals("https://download.example.com/app-1.1.0.apk", shadowOf(request).uri.toString())

        // Sends the completion broadcast, then drains the main looper so the app's receiver runs
        // before the assertions.
        fun complete(downloadId: Long) {
            device.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
            ShadowLooper.idleMainLooper()
        }
        // Marks the update's request successful, so the download counts as finished when its id
        // arrives.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        // A completion for another id must neither start an install nor clear the stored id.
        complete(other)
        assertNull(shadowOf(device.app).nextStartedActivity)
        assertEquals(id, DownloadState.instance.getDownloadId())

        complete(id)
        val install = shadowOf(device.app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.calveria.wifi.vpn.free.fileprovider/apk_downloads/FreeVPN_1.1.0.apk", install.dataString)
        // After the install the stored id is reset to 0, which DownloadState reads as no download,
        // so repeating the broadcast starts nothing.
        assertEquals(0L, DownloadState.instance.getDownloadId())
        complete(id)
        assertNull(shadowOf(device.app).nextStartedActivity)
    }
}
