/*
 * Backs the reason list in the rating dialog with a fixed list of five ReasonItem entries, one per
 * ReasonType, and at most one of them checked. Clicking a row calls selectPosition, which rewrites
 * every item's checked flag, rebinds all rows and reports the new selection through
 * ReasonTypeListener. Binding shows the text input only on a checked OTHER row and keeps a
 * reference to it in reasonEditText. getSelectedReason reads that reference to attach the typed
 * comment.
 */
package ui.rating.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.RatingReasonTypeBinding

import com.calveria.wifi.vpn.free.R

class ReasonTypeAdapter(
    private val context: Context,
    private val listener: ReasonTypeListener  // Listener for feedback selection changes
) : RecyclerView.Adapter<ReasonTypeAdapter.ReasonViewHolder>() {

    /**
     * Set during binding, so it stays null until the OTHER row has been shown checked at least
     * once; the dialog reads it to hide the keyboard.
     */
    var reasonEditText: EditText? = null  // EditText for "Other" reason input
        private set
    private var reasonItems: List<ReasonItem>? = null  // List of rating reasons

    /**
     * Insertion order sets row order, so position 4 is OTHER and position 0 is CANNOT_CONNECT.
     */
    init {
        // Initialize the reason list with possible options
        reasonItems = ArrayList<ReasonItem>().apply {
            add(ReasonItem(ReasonType.CANNOT_CONNECT))
            add(ReasonItem(ReasonType.CONNECT_INTERRUPTED))
            add(ReasonItem(ReasonType.POOR_NETWORK))
            add(ReasonItem(ReasonType.AD_LOADING_FAILED))
            add(ReasonItem(ReasonType.OTHER))
        }
    }

    interface ReasonTypeListener {
        fun onSelectionChanged(selection: Pair<ReasonType, String>?)
    }

    enum class ReasonType(code: Int) {
        CANNOT_CONNECT(0),
        CONNECT_INTERRUPTED(1),
        POOR_NETWORK(2),
        AD_LOADING_FAILED(3),
        OTHER(4);

        /**
         * A fixed string identifier per type, independent of the localized label from getLabel.
         */
        val key: String get() = when (this) {
            CANNOT_CONNECT -> "cannot_connect"
            CONNECT_INTERRUPTED -> "connect_interrupted"
            POOR_NETWORK -> "poor_network"
            AD_LOADING_FAILED -> "ad_loading_failed"
            OTHER -> "other"
        }

        fun getLabel(context: Context): String = when (this) {
            CANNOT_CONNECT -> context.getString(R.string.rating_type_cannot_connect)
            CONNECT_INTERRUPTED -> context.getString(R.string.rating_type_connect_interrupted)
            POOR_NETWORK -> context.getString(R.string.rating_type_poor_network)
            AD_LOADING_FAILED -> context.getString(R.string.rating_type_ad_loading_failed)
            OTHER -> context.getString(R.string.rating_type_other)
        }

        /**
         * Only OTHER carries a typed comment; every other type is reported with an empty string.
         */
        fun requiresInput(): Boolean = this == OTHER
    }

    // Model class representing a single reason item
    class ReasonItem(val type: ReasonType, var isChecked: Boolean = false)

    // ViewHolder class to manage views for each reason item

    class ReasonViewHolder(binding: RatingReasonTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        val reasonLayout: LinearLayout = binding.layoutReasonType
        val checkBox: CheckBox = binding.typeCheckBox
        val typeText: TextView = binding.typeTextView
        val reasonInput: EditText = binding.reasonEditText
    }

    // Get the selected reason along with input (if "Other" is selected)
    fun getSelectedReason(): Pair<ReasonType, String>? {
        // Returns the first checked item as type plus comment, which is the single selection
        // because selectPosition leaves at most one item checked. For example, OTHER checked with
        // typed text gives Pair(OTHER, text), POOR_NETWORK gives Pair(POOR_NETWORK, ""), and
        // nothing checked gives null.
        reasonItems?.size?.let { size ->
            for (i in 0 until size) {
                val item = reasonItems?.getOrNull(i)
                if (item?.isChecked == true) {
                    return Pair(item.type, if (item.type.requiresInput()) reasonEditText?.text.toString() else "")
                }
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        reasonItems?.get(position)?.let { reasonItem ->
            holder.apply {
                typeText.text = reasonItem.type.getLabel(context)

                // Show EditText only for "Other" if it's checked
                reasonInput.visibility = if (reasonItem.type.requiresInput() && reasonItem.isChecked) {
                    // The input is emptied only when it goes from hidden to shown. Selecting OTHER
                    // again therefore starts blank, while rebinding a row that is still checked
                    // keeps its text.
                    if (reasonInput.visibility == View.GONE) reasonInput.setText("")
                    reasonEditText = reasonInput
                    View.VISIBLE
                } else View.GONE

                // The listener captures the bound position, which stays correct because every
                // change calls notifyDataSetChanged and rebinds every row.
                reasonLayout.setOnClickListener { selectPosition(position) }
                checkBox.isChecked = reasonItem.isChecked
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = RatingReasonTypeBinding.inflate(layoutInflater, parent, false)
        return ReasonViewHolder(binding)
    }

    override fun getItemCount(): Int = reasonItems?.size ?: 0
    /**
     * Unchecks every item and then reports null to the listener, since nothing is checked
     * afterwards.
     */
    fun clearSelection() {
        reasonItems?.size?.let { size ->
            for (i in 0 until size) {
                reasonItems?.getOrNull(i)?.isChecked = false
            }
        }
        notifyDataSetChanged()
        listener.onSelectionChanged(getSelectedReason())
    }

    // Handles selection of a reason type
    @SuppressLint("NotifyDataSetChanged")
    fun selectPosition(position: Int) {
        reasonItems?.size?.let { size ->
            for (i in 0 until size) {
                // Checks only the clicked index and unchecks all others; an index outside the list
                // leaves none checked.
                reasonItems?.getOrNull(i)?.isChecked = position == i
            }
        }
        // A full rebind clears the old row's check and updates the OTHER input's visibility, and
        // the listener is told only after the flags have changed.
        notifyDataSetChanged()
        listener.onSelectionChanged(getSelectedReason())
    }
}
