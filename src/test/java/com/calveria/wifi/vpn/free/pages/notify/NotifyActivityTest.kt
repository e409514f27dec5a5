/*
 * Follows a notice from home to the notice list and back. A notice with a fresh id is added to the
 * front of the server's notices.json so it starts unread, and an activity handling https views is
 * registered so the notice's link can be started. The home badge gives the unread count, which
 * must equal the visible unread dots in the list. Opening the new notice shows its dialog, the
 * dialog's button starts its link and one dot goes away. Back on home the badge must drop by one,
 * and a final call checks that marking a notice with a null id completes.
 */
package com.calveria.wifi.vpn.free.pages.notify

import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.service.ServiceContainer
import app.usecase2.MarkNotifyReadUseCase
import com.calveria.wifi.vpn.free.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Device
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotifyActivityTest {
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    @Test
    fun noticesShowUnreadMarksAndOpeningOneReadsItLowersTheBadgeAndOpensItsLink() {
        // A notice new to this run (read marks are kept in the app's database), with a link.
        val id = "n${System.nanoTime()}"
        // Edited in place; the new notice is inserted as the first entry of the notice array.
        val notices = File(device.server.dataDir, "notices.json")
        notices.writeText(notices.readText().replace("\"notice\": [", "\"notice\": [{\"notice_id\": \"$id\", \"title\": \"Summer offer\", " +
            "\"content\": \"Half price\", \"notice_url\": \"https://example.com/offer\", \"button\": \"Open\", \"attribute\": \"discounts\"},"))
        // Without an activity for https view intents the link could not be started, so
        // nextStartedActivity would have nothing to report.
        device.install("com.android.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val home = device.openHome()
        val badge = home.get().findViewById<TextView>(R.id.tv_notify_size)
        assertTrue(device.runUntil { badge.text.isNotEmpty() })
        val unread = badge.text.toString().toInt()

        home.get().findViewById<View>(R.id.linear_notification).performClick()
        home.pause()
        val page = device.follow(home.get())!!.also { home.stop() }
        val rv = page.get().findViewById<RecyclerView>(R.id.recyclerview_notify)
        // Both the adapter count and the bound children must reach four before dots are counted,
        // otherwise rows not yet laid out would be missed.
        assertTrue(device.runUntil { (rv.adapter?.itemCount ?: 0) == 4 && rv.childCount == 4 })
        fun rows() = (0 until rv.childCount).map { rv.getChildAt(it) }
        // An unread notice is a row whose img_is_read view is visible.
        fun dots() = rows().count { it.findViewById<View>(R.id.img_is_read).visibility == View.VISIBLE }
        assertEquals(unread, dots())
        val row = rows().first { it.findViewById<TextView>(R.id.tv_notify_type).text == "Summer offer" }
        // The discounts attribute selects the discount icon, compared by the drawable's resource
        // id.
        assertEquals(R.drawable.ic_discount_notify, shadowOf(row.findViewById<ImageView>(R.id.im_notify_type).drawable).createdFromResId)

        row.performClick()
        device.run(500)
        val dialog = ShadowDialog.getLatestDialog()
        // Device.screen lists the dialog's texts in order, with image views and buttons shown in
        // brackets.
        assertEquals(listOf("[img_close]", "Summer offer", "Half price", "[Open]"), Device.screen(dialog.window!!.decorView))
        dialog.findViewById<View>(R.id.btn_skip_url).performClick()
        assertEquals("https://example.com/offer", shadowOf(page.get()).nextStartedActivity.dataString)
        assertEquals(unread - 1, dots())

        // Pause the page, restart and resume home, then stop the page: the order of a back
        // navigation, so home's resume reloads the badge.
        page.pause(); home.restart().resume(); page.stop()
        assertTrue(device.runUntil { badge.text.toString() == (unread - 1).toString() })

        // a notice without a number marks nothing, and the call ends
        var ended = false
        // Passes null as the id and waits for the completion callback, so a missing id must end
        // the stream rather than leave it hanging.
        ServiceContainer.instance.markNotifyReadUseCase.execute(MarkNotifyReadUseCase.RequestValues(null)).subscribe({}, {}, { ended = true })
        assertTrue(device.runUntil(5000) { ended })
    }
}
