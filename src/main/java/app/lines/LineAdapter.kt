/*
 * RecyclerView adapter for lines, each a key paired with a set of strings. Each row shows a flag
 * and a country title, and row 0 is the auto-select entry. A position-to-checked map drives the
 * checkbox and the card background. Clicks go to the listener, and the fragment's listener calls
 * selectItem to move the single check mark. When nothing is checked, binding falls back to the
 * saved user_select_line_area key.
 */
package app.lines

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.country.CountryLookup
import app.ui.binding.ItemLineBinding
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * lines is read by position on every bind. SelectLineFragment clears and refills this same list,
 * then resets checkedStates to an empty map before notifying.
 */
class LineAdapter(val context: Context, private val lines: List<Pair<String, Set<String>>>) :
    RecyclerView.Adapter<LineAdapter.LineViewHolder>() {

    /**
     * Maps position to checked, and a missing entry counts as unchecked. After the first
     * getItemCount call it holds one false per position.
     */
    private var checkedStates: HashMap<Int, Boolean> = HashMap()
    private var listener: OnLineSelectListener? = null
    /**
     * Recomputed on every bind by scanning the whole map, and read only inside onBindViewHolder.
     */
    private var hasSelection = false


    fun setOnLineSelectListener(listener: OnLineSelectListener) {
        this.listener = listener
    }

    fun setCheckedStates(checkedStates: HashMap<Int, Boolean>) {
        this.checkedStates = checkedStates
    }

    override fun getItemCount(): Int {
        val size = lines.size
        // Filling the map here means a freshly reset map is rebuilt when RecyclerView asks for the
        // count, before any row is bound.
        initCheckStates(size)
        return size
    }

    private fun initCheckStates(size: Int) {
        // Only an empty map is filled, so existing selections survive. If the list grows without a
        // reset, the new positions get no entry.
        if (checkedStates.isEmpty()) {
            for (i in 0 until size) {
                checkedStates[i] = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val binding = ItemLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LineViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {

        val line = lines[position]

        // Row 0 is the auto-select row because of its position, whatever its key is.
        if (position == 0) {
            // Auto-Select
            holder.descView.visibility = View.GONE
            holder.nameView.text = context.getText(R.string.loc_title_auto)
            holder.flagView.setImageResource(R.drawable.flag_auto_select_line)
        } else {
            holder.descView.visibility = View.GONE
            // Display country flag
            val flagResId = CountryLookup.getFlagResId(line.first)
            holder.flagView.setImageResource(flagResId)
            val countryText: String = context.resources.getString(R.string.loc_title_country)
            val countryName = CountryLookup.getCountryName(line.first)
            holder.nameView.text = String.format(countryText, countryName)
        }

        holder.cardView.setOnClickListener {
            // A click on a row that is already checked, or on a position missing from the map,
            // does nothing. Otherwise the listener gets the row's current state, which is false
            // here.
            if (checkedStates[position] != null && checkedStates[position] != true) {
                listener?.onLineSelected(line, position, checkedStates[position]!!)
            }
        }

        // Update selection state
        if (checkedStates.isNotEmpty()) {
            // The checkbox is set from the map only when the position has an entry. The background
            // then follows the checkbox.
            if (checkedStates[position] != null) {
                holder.checkBox.isChecked = checkedStates[position]!!
            }
            // Set background based on selection state
            if (holder.checkBox.isChecked) {
                holder.cardView.background =
                    ContextCompat.getDrawable(context, R.drawable.country_item_card_bg)
            } else {
                holder.cardView.background =
                    ContextCompat.getDrawable(context, R.drawable.country_item_un_selected)
            }
        } else {
            holder.checkBox.isChecked = false
        }

        // Display last selected line if no selection exists
        hasSelection = false
        // Any true value anywhere in the map counts as a selection.
        for (entry in checkedStates.entries) {
            if (checkedStates[entry.key] == true) {
                hasSelection = true
            }
        }

        if (!hasSelection) {
            // With no selection, the saved area key decides, with "00" as the default. The
            // matching row is stored as true, so later binds see a selection and stop falling
            // back. A null value ends the bind here.
            val default = LetsBaseApplication.getPreferences().getString("user_select_line_area", "00")
                ?: return
            if (default == line.first) {
                checkedStates[position] = true
                holder.checkBox.isChecked = true
                holder.cardView.background = ContextCompat.getDrawable(context, R.drawable.country_item_card_bg)
            }
        }
    }

    fun selectItem(position: Int, isChecked: Boolean) {
        for (entry in checkedStates.entries) {
            checkedStates[entry.key] = false
        }
        // Clears every entry, then stores the inverse of isChecked. For example, selectItem(2,
        // false) on three rows leaves {0: false, 1: false, 2: true}.
        checkedStates[position] = !isChecked
        setCheckedStates(checkedStates)
        // A full rebind makes every checkbox and background match the updated map.
        notifyDataSetChanged()
    }

    interface OnLineSelectListener {
        /**
         * From the click path, isChecked is always false, because checked rows do not call this.
         */
        fun onLineSelected(line: Pair<String, Set<String>>, position: Int, isChecked: Boolean)
    }

    class LineViewHolder(binding: ItemLineBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val flagView: ImageView = binding.nationalFlag
        val nameView: TextView = binding.countryLineName
        val descView: TextView = binding.locDescAuto
        val checkBox: CheckBox = binding.checkCurrentLine
        val cardView: CardView = binding.countryItemCardView
    }

}
