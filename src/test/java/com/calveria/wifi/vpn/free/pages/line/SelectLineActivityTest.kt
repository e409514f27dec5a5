/*
 * Drives the line-selection screen end to end under Robolectric through the Device helper, whose
 * server serves nodes.json from its data directory. publishLines rewrites that file so the app
 * sees a newer line list. openLines then signs in, optionally connects, and follows the intent
 * from the home drawer to the line list, waiting until five rows are bound. The row helpers read
 * only the RecyclerView's attached children. Tests then pick rows, refresh or switch mode, and
 * check what home, the page or the bound proxy service reports.
 */
package com.calveria.wifi.vpn.free.pages.line

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.ProxyServiceManager
import app.res.IProxyService
import com.calveria.wifi.vpn.free.R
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
import testing.Device
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectLineActivityTest {
    /**
     * A fresh device is built for every test, and tearDown stops it after each one.
     */
    private val device = Device()
    /**
     * publishLines edits this file in place, so a later edit builds on the text the earlier one
     * left.
     */
    private val nodes = File(device.server.dataDir, "nodes.json")
    /**
     * Set by openLines and kept so a test can restart the home screen after the line list has
     * finished.
     */
    private lateinit var home: ActivityController<out Activity>

    @After
    fun tearDown() = device.stop()

    /** The server's lines, newer than any the app's database kept from an earlier run. */
    private fun publishLines(version: Long, extra: String = "") =
        nodes.writeText(nodes.readText().replace(Regex("\"version\": \"\\d+\""), "\"version\": \"$version\"").replace("\"list\": [", "\"list\": [$extra"))

    /** Logs in through the splash, connects if asked, then opens the line list from the home drawer. */
    private fun openLines(connect: Boolean = false): Activity {
        // The clock is used as the version, so each call outranks the one before it; the refresh
        // test adds one millisecond so its second publish is larger even within the same
        // millisecond.
        publishLines(System.currentTimeMillis())
        home = device.openHome()
        if (connect) {
            home.get().findViewById<View>(R.id.btn_connect_vpn).performClick()
            // Waits up to 20 s for the manager to report state 2, the value the later tests read
            // as connected.
            assertTrue(device.runUntil(20000) { ProxyServiceManager.instance.getVpnState().state == 2 })
            // Connecting may leave a dialog open; the ?. call dismisses it when there is one and
            // does nothing otherwise.
            ShadowDialog.getLatestDialog()?.dismiss()
        }
        home.get().findViewById<View>(R.id.select_line).performClick()
        // Home is paused before the next page is followed and stopped once that page exists, so
        // the first test can restart and resume it later.
        home.pause()
        val lines = device.follow(home.get())!!.also { home.stop() }.get()
        // Four countries plus the auto-select row make five rows, so waiting for five means the
        // list has loaded from the server.
        assertTrue(device.runUntil { rows(lines).size == 5 })
        return lines
    }

    /**
     * Only children attached to the RecyclerView are returned, so these helpers assume every row
     * is laid out on screen.
     */
    private fun rows(lines: Activity) = lines.findViewById<RecyclerView>(R.id.select_line_rv).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun name(row: View) = row.findViewById<TextView>(R.id.country_line_name).text.toString()
    private fun row(lines: Activity, name: String) = rows(lines).first { name(it) == name }
    /**
     * Names of rows whose current-line check box is ticked; a single entry is expected while one
     * line is selected.
     */
    private fun checked(lines: Activity) = rows(lines).filter { it.findViewById<CheckBox>(R.id.check_current_line).isChecked }.map { name(it) }

    /**
     * Only the auto-select row's position is fixed, so the remaining names are sorted before
     * comparing; flags are compared by the drawable's resource id.
     */
    @Test
    fun linesGroupedByCountryAutoFirstAndThePickIsShownOnHome() {
        val lines = openLines()
        val names = rows(lines).map { name(it) }
        assertEquals(listOf("Auto select (fastest server)", "Germany", "Japan", "Singapore", "United States"), names.take(1) + names.drop(1).sorted())
        val flags = rows(lines).associate { name(it) to shadowOf(it.findViewById<ImageView>(R.id.national_flag).drawable).createdFromResId }
        assertEquals(R.drawable.flag_auto_select_line, flags["Auto select (fastest server)"])
        assertEquals(R.drawable.flag_jp, flags["Japan"])
        // Before any pick, the auto-select row is the one marked current.
        assertEquals(listOf("Auto select (fastest server)"), checked(lines))

        row(lines, "Japan").performClick()
        // Runs the device for 300 ms so the selection change is rebound into the rows before the
        // check boxes are read.
        device.run(300)
        assertEquals(listOf("Japan"), checked(lines))
        val toolbar = lines.findViewById<Toolbar>(R.id.select_line_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The toolbar's navigation button is its only ImageButton child, and clicking it must
        // finish the list.
        assertTrue(lines.isFinishing)
        // openLines stopped home, so it is restarted and resumed to redraw its current-line label
        // from the pick.
        home.restart().resume()
        device.run(500)
        assertEquals("Location: Japan", home.get().findViewById<TextView>(R.id.current_line).text.toString())
    }

    @Test
    fun pickAndGlobalModeWhileConnectedReachTheConnection() {
        val lines = openLines(connect = true)
        row(lines, "Japan").performClick()
        device.run(1000)
        assertTrue(Device.screen(lines.window.decorView).contains("Location changed to Japan"))
        // Binds the running service directly and wraps the binder in the stub's interface, so the
        // test reads what the engine holds rather than what the page shows.
        val vpn = IProxyService.ProxyServiceStub.asInterface(device.service!!.get().onBind(Intent()))
        assertTrue(device.runUntil { vpn.linkInfo.contains("192.0.2.20") })
        assertEquals(2, ProxyServiceManager.instance.getVpnState().state)
        // Global mode from the stream-mode bar goes to the running engine too (isSmartStreamMode reports its smart mode).
        lines.findViewById<View>(R.id.layout_stream_mode_full_mask).performClick()
        assertTrue(Device.screen(lines.window.decorView).contains("Global mode: all traffic goes through the VPN"))
        assertTrue(device.runUntil { !vpn.isSmartStreamMode })
        // Stops the connection at the end and waits for state 4, the value reached after the stop.
        device.await(ProxyServiceManager.instance.stopVPNServiceAsync())
        assertTrue(device.runUntil { ProxyServiceManager.instance.getVpnState().state == 4 })
    }

    /**
     * A second publish adds a French node at the front of the list, and the fragment's refresh
     * listener is called directly in place of a swipe gesture.
     */
    @Test
    fun pullToRefreshReloadsAndRowsAddedByItCanBePicked() {
        val lines = openLines()
        // The extra millisecond keeps this version above the one openLines has just published.
        publishLines(System.currentTimeMillis() + 1, "{\"hostname\": \"n6\", \"country\": \"fr\", \"status\": \"active\", \"ip\": \"203.0.113.60\", \"status_flag\": 1},")
        ((lines as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fl_root_layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(device.runUntil { rows(lines).size == 6 })
        // The refresh spinner must be cleared once the reload has finished.
        assertFalse(lines.findViewById<SwipeRefreshLayout>(R.id.select_line_refresh).isRefreshing)
        assertTrue(rows(lines).any { name(it) == "France" })
        // The last bound row is picked, whichever country sorts there, to show that rows added by
        // a refresh can be selected.
        val last = rows(lines).last()
        val lastName = name(last).also { last.performClick() }
        device.run(300)
        assertEquals(listOf(lastName), checked(lines))
    }
}
