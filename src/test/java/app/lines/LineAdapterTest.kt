/*
 * Binds every row of LineAdapter over a list of (area code, node set) pairs and checks names,
 * flags and checkboxes. The listener records each tap as code@position and passes it back to
 * selectItem. The check follows the area saved under user_select_line_area. setCheckedStates with
 * an empty map clears the per-row states so that the saved area decides again.
 */
package app.lines

import android.widget.FrameLayout
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Device

@RunWith(RobolectricTestRunner::class)
class LineAdapterTest {
    // The app starts with each test; without the server its start fails and leaves the next test's login stuck.
    private val device = Device()
    private val context = device.app
    /**
     * Area 00 is shown as the automatic line, and zz is a code with no known country.
     */
    private val lines = mutableListOf<Pair<String, Set<String>>>("00" to setOf("a", "b"), "us" to setOf("a"), "uk" to setOf("b"), "zz" to setOf("c"))
    private val picked = ArrayList<String>()
    private val adapter = LineAdapter(context, lines).apply {
        setOnLineSelectListener(object : LineAdapter.OnLineSelectListener {
            override fun onLineSelected(line: Pair<String, Set<String>>, position: Int, isChecked: Boolean) {
                picked += "${line.first}@$position"
                // Passes the tap back so the adapter changes which row is checked.
                selectItem(position, isChecked)
            }
        })
    }

    @After
    fun tearDown() = device.stop()

    /**
     * Creates and binds one holder per item, each in a fresh parent, as if every row were laid
     * out.
     */
    private fun bindAll() = (0 until adapter.itemCount).map { adapter.onCreateViewHolder(FrameLayout(context), 0).apply { adapter.onBindViewHolder(this, it) } }

    @Test
    fun rowsNameAndFlagTheCountryCodeWithUnknownCodesAsUnknown() {
        val rows = bindAll()
        assertEquals(listOf("Auto select (fastest server)", "United States", "United Kingdom", "Unknown"), rows.map { it.nameView.text.toString() })
        assertEquals(listOf(R.drawable.flag_auto_select_line, R.drawable.flag_us, R.drawable.flag_gb, R.drawable.flag_un),
            rows.map { shadowOf(it.flagView.drawable).createdFromResId })
    }

    @Test
    fun savedAreaIsCheckedTheCheckedRowIgnoresTapsAndTheCheckFollowsTheAreaAfterARefresh() {
        LetsBaseApplication.getPreferences().putString("user_select_line_area", "uk")
        var rows = bindAll()
        assertEquals(listOf(false, false, true, false), rows.map { it.checkBox.isChecked })
        // A tap on the already checked uk row reports nothing. A tap on us reports us@1 and moves
        // the check there.
        rows[2].cardView.performClick()
        rows[1].cardView.performClick()
        assertEquals(listOf("us@1"), picked)
        assertEquals(listOf(false, true, false, false), bindAll().map { it.checkBox.isChecked })

        // A refresh as SelectLineFragment does it: new order, one more row, states cleared; the saved area is checked again.
        LetsBaseApplication.getPreferences().putString("user_select_line_area", "us")
        lines.clear(); lines += listOf("00" to setOf("a"), "fr" to setOf("d"), "us" to setOf("a"), "uk" to setOf("b"), "jp" to setOf("e"))
        // The empty map drops the checks from before the refresh, so the saved area, now us at
        // position 2, is checked.
        adapter.setCheckedStates(HashMap())
        rows = bindAll()
        assertEquals(listOf(false, false, true, false, false), rows.map { it.checkBox.isChecked })
        // jp at position 4 is one of the rows the refresh added, and its tap is reported with the
        // new position.
        rows[4].cardView.performClick()
        assertEquals(listOf("us@1", "jp@4"), picked)
    }
}
