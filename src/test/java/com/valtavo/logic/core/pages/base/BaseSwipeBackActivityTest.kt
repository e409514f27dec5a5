/*
 * Exercises BaseSwipeBackActivity through the log page: dialogs built from DialogInfo, and the
 * choice handleError makes between a dialog and a snackbar. logPage writes a line, waits for the
 * writer to flush it, launches the page and waits until the page shows the line, so setup is done
 * before any dialog appears. screen and dialogScreen turn the page or the latest dialog into its
 * list of visible texts for assertions.
 */
package com.valtavo.logic.core.pages.base

import android.content.Intent
import android.content.IntentFilter
import android.util.Pair
import android.widget.Button
import android.widget.TextView
import app.ads.config.DialogInfo
import app.ads.config.UpgradeInfo
import app.helper.LogFile
import app.ui.fragment.ActionCallback
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.valtavo.logic.core.exception.APIUpgradeException
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.exception.RidNotMatchException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class BaseSwipeBackActivityTest {
    private val device = Device()

    @After
    fun stop() = device.stop()

    /** The log screen once app init has let its setup run: layout set, fragment added and bound, the log read back. */
    private fun logPage(): ShowLogMsgActivity {
        LogFile.log("page line")
        // The writer thread appends the line; the page reads the file once.
        assertTrue(device.runUntil { LogFile.readLog().contains("page line") })
        val page = device.launch(ShowLogMsgActivity::class.java).get()
        assertTrue(device.runUntil { page.findViewById<TextView>(R.id.showLog)?.text?.contains("page line") == true })
        return page
    }

    private fun screen(page: BaseSwipeBackActivity) = Device.screen(page.window.decorView)
    private fun dialogScreen() = Device.screen(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun serverDialogShowsItsTextAndItsButtonsOpenTheirLinks() {
        val page = logPage()
        device.install("browser.example", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // Buttons are given as label and link pairs; the pair with an empty link becomes a Close
        // button, listed before Details on screen.
        page.showApiResponseDialog(DialogInfo(2, "Service notice", listOf(Pair("Details", "https://help.example/a"), Pair("Close", ""))))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Service notice", "[Close]", "[Details]"), dialogScreen())
        // The right button is Details: it dismisses the dialog and starts a view intent on its
        // link.
        dialog.findViewById<Button>(R.id.right_button).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("https://help.example/a", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun handleErrorPicksDialogOrSnackbarByError() {
        val page = logPage()
        // An upgrade error is shown as a dialog with the upgrade text and button label, and
        // handleError reports it handled.
        assertTrue(page.handleError(APIUpgradeException(UpgradeInfo("Please update now", "Go", "https://x.example")), false, null, null))
        assertTrue(dialogScreen().containsAll(listOf("Please update now", "[Go]")))
        val upgradeDialog = ShadowDialog.getLatestDialog().also { it.dismiss() }

        // A rid mismatch is also reported handled but shows no new dialog, so the latest one is
        // still the dismissed upgrade dialog.
        assertTrue(page.handleError(RidNotMatchException(5), true, null, null))
        assertSame(upgradeDialog, ShadowDialog.getLatestDialog())

        // -12: Error dialog; Retry resets the ip lists, then calls back.
        var retried = false
        val retry = object : ActionCallback { override fun onAction() { retried = true } }
        // A true return means this error was handled by the Error dialog rather than a snackbar.
        assertTrue(page.handleError(BaseException(-12, "Blocked network"), true, null, retry))
        assertTrue(dialogScreen().containsAll(listOf("Error", "Blocked network", "Contact support", "Retry")))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.right_btn).performClick()
        assertTrue(device.runUntil(5000) { retried })
        assertTrue(device.runUntil { LogFile.readLog().contains("resetIpListAsync finish") })
        // Support sends an e-mail to the support address.
        device.install("mail.example", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        // The same error is raised again for a fresh dialog, whose left button starts a send
        // intent to the support address.
        page.handleError(BaseException(-12, "Blocked network"), true, null, retry)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.left_btn).performClick()
        val mail = shadowOf(page).nextStartedActivity
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // Other errors: a snackbar with the message, else the caller's text, else the code.
        assertFalse(page.handleError(BaseException(7, "Quota"), false, null, null))
        assertFalse(screen(page).contains("Quota"))
        page.handleError(BaseException(7, "Quota"), true, "Later", null)
        // An empty message falls back to the caller's text.
        page.handleError(BaseException(8, ""), true, "Try later", null)
        // With no message and no caller text, the code goes into a generic server error text, here
        // with 9.
        page.handleError(BaseException(9, null), true, null, null)
        // Errors that are not BaseException show their own message.
        page.handleError(IllegalStateException("Broken"), true, null, null)
        assertTrue(screen(page).containsAll(listOf("Quota", "Try later", "Server error (9), please try again later", "Broken")))
    }
}
