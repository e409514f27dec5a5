/*
 * Robolectric tests of the rating dialog that appears on disconnect from home after an hour of
 * total connection. A five-star tap must close it, thank the user, log one Link_Review event and
 * ask Play for a review. A low rating must keep submit disabled until a reason is picked, then log
 * the rating, reason and comment. Events are read back from the FirebaseAnalytics log tag.
 */
package ui.rating.feedback

import android.app.Activity
import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.network.ProxyServiceManager
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class RatingTipDialogTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Device, server
     * and hosted ProxyService.
     */
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    /** After an hour connected in all, a disconnect from home asks for a rating (once a day). */
    private fun ratingAfterDisconnect(): Pair<Activity, Dialog> {
        val home = device.openHome().get()
        home.findViewById<View>(R.id.btn_connect_vpn).performClick()
        assertTrue(device.runUntil(20000) { ProxyServiceManager.instance.getVpnState().state == 2 })
        // A dialog shown on connect is dismissed, so the next check sees only the dialog opened by
        // the disconnect.
        ShadowDialog.getLatestDialog()?.dismiss()
        // Writes the hour of total connection time as 3600 directly, instead of staying connected
        // that long.
        LetsBaseApplication.MK.encode("StartServiceConnTimeTotal", 3600L)
        home.findViewById<View>(R.id.btn_disconnect_vpn).performClick()
        assertTrue(device.runUntil { ShadowDialog.getLatestDialog() is RatingTipDialog })
        return home to ShadowDialog.getLatestDialog()
    }

    /** A tap on the [stars]-th star. */
    private fun rate(dialog: Dialog, stars: Int) = dialog.findViewById<View>(R.id.rating_bar).let {
        // Taps the middle of the chosen star. For example, with width 500 and 2 stars, x = 500 ×
        // 1.5 / 5 = 150, inside the second fifth (100 to 200). Only ACTION_UP is dispatched.
        it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, it.width * (stars - 0.5f) / 5, 5f, 0))
    }

    /**
     * Depends on logEvent calls appearing in the log under the FirebaseAnalytics tag.
     */
    private fun recorded() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent Link_Review") }

    @Test
    fun fiveStarsAsksPlayForTheInAppReview() {
        val (home, dialog) = ratingAfterDisconnect()
        rate(dialog, 5)
        device.run(1000)
        assertFalse(dialog.isShowing)
        assertTrue(Device.screen(home.window.decorView).contains("Thank you for your feedback!"))
        // single() fails when no event or more than one was logged.
        assertTrue(recorded().single().contains("Rating=5"))
        // Play's review service is asked; this device has no Play Store, which the library answers with an error.
        assertTrue(device.runUntil { ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview (com.calveria.wifi.vpn.free)") } })
    }

    @Test
    fun lowRatingNeedsAReasonAndRecordsReasonAndComment() {
        val (_, dialog) = ratingAfterDisconnect()
        rate(dialog, 2)
        device.run(300)
        val submit = dialog.findViewById<View>(R.id.right_btn)
        // A low rating leaves submit disabled until a reason is chosen.
        assertFalse(submit.isEnabled)
        val reasons = dialog.findViewById<RecyclerView>(R.id.reason_type_recycler_view)
        // Picks the fifth row, which the event later reports as other=1. The RecyclerView must
        // have laid out at least five children.
        reasons.getChildAt(4).findViewById<View>(R.id.layout_reason_type).performClick()
        device.run(300)
        assertTrue(submit.isEnabled)
        reasons.getChildAt(4).findViewById<EditText>(R.id.reason_edit_text).setText("Slow at night")
        submit.performClick()
        device.run(300)
        assertFalse(dialog.isShowing)
        val event = recorded().single()
        // The event text is the failure message, so a mismatch shows what was logged.
        assertTrue(event, event.contains("Rating=2") && event.contains("other=1") && event.contains("Remark=Slow at night"))
    }
}
