/*
 * Shows a rating dialog that back presses and outside taps cannot close, and what it shows depends
 * on the star count. The static show entry point builds the dialog, wires every view and listener
 * in initViews, then displays it. Five stars close the dialog and report at once. One to four
 * stars swap the description for a reason list backed by ReasonTypeAdapter, plus a button row. The
 * adapter's selection callback drives updateSubmitButton, so the right button works only while a
 * reason is checked, and each exit reports through RatingTipListener after dismissing.
 */
package ui.rating.feedback

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

/**
 * Build it through show rather than the constructor, because initViews must run first to set the
 * content view and attach every listener.
 */
class RatingTipDialog(context: Context) : Dialog(context) {
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var ratingBar: ScaleRatingBar? = null
    private var reasonRecyclerView: RecyclerView? = null
    private var bottomLayout: LinearLayout? = null
    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var closeLayout: RelativeLayout? = null
    private var ratingDescriptionLayout: RelativeLayout? = null
    private var adapter: ReasonTypeAdapter? = null
    /**
     * Whole-star rating: 0 means nothing chosen, 1 to 4 is the feedback path, and 5 is reported at
     * once.
     */
    private var rating: Int = 0
    /**
     * Filled from the adapter only when the right button is pressed, then passed to the listener
     * together with reasonText.
     */
    private var selectedReason: ReasonTypeAdapter.ReasonType? = null
    private var reasonText: String = ""

    interface RatingTipListener {
        fun onRatingSubmitted(rating: Int, reason: ReasonTypeAdapter.ReasonType?, comment: String)
    }

    companion object {
        fun show(context: Context, listener: RatingTipListener) {
            val dialog = RatingTipDialog(context)
            dialog.initViews(listener)
            dialog.show()
        }
    }

    private fun initViews(listener: RatingTipListener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rating_tip_shield)
        // With cancelling turned off, the close area, the right button and a five-star rating are
        // the only ways the dialog is dismissed.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        titleView = findViewById(R.id.title_text_view)
        contentView = findViewById(R.id.content_text_view)
        ratingBar = findViewById(R.id.rating_bar)
        reasonRecyclerView = findViewById(R.id.reason_type_recycler_view)
        bottomLayout = findViewById(R.id.dialog_bottom)
        leftButton = findViewById(R.id.left_btn)
        rightButton = findViewById(R.id.right_btn)
        closeLayout = findViewById(R.id.close_layout)
        ratingDescriptionLayout = findViewById(R.id.rating_description_layout)


        closeLayout?.setOnClickListener {
            dismiss()
            // Closing reports only a rating of 1 to 4, with no reason and an empty comment; at 0
            // nothing was chosen, and 5 was already reported by the rating listener.
            if (rating in 1..4) {
                listener.onRatingSubmitted(rating, null, "")
            }
        }
        adapter = ReasonTypeAdapter(context, object : ReasonTypeAdapter.ReasonTypeListener {
            override fun onSelectionChanged(selection: Pair<ReasonTypeAdapter.ReasonType, String>?) {
                updateSubmitButton()
            }
        })
        // Called once up front so the right button starts gray and disabled, because no reason is
        // checked yet.
        updateSubmitButton()

        ratingBar?.setOnRatingChangeListener(BaseRatingBar.OnRatingChangeListener { _, star, _ ->
            rating = star.toInt()
            // The star value is a float truncated by toInt, so 3.5 becomes 3 before
            // updateVisibility picks the layout.
            updateVisibility()
            if (rating == 5) {
                dismiss()
                listener.onRatingSubmitted(rating, null, "")
            } else {
                // For 1 to 4 the bar stops taking clicks, so the rating stays fixed while a reason
                // is picked; at 0 it stays clickable.
                ratingBar?.setClickable(rating !in 1..4)
            }
        })

        updateVisibility()

        reasonRecyclerView?.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(this@RatingTipDialog.context)
            adapter = this@RatingTipDialog.adapter
        }

        // Returns to the no-rating state by clearing the stars and the checked reason, then hides
        // the keyboard if the Other input has been bound.
        leftButton?.setOnClickListener {
            ratingBar?.rating = 0f
            adapter?.clearSelection()
            adapter?.reasonEditText?.let { editText ->
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }

        rightButton?.setOnClickListener {
            dismiss()
            // The button is enabled only while getSelectedReason is non-null, so this normally
            // copies the current selection before reporting.
            adapter?.getSelectedReason()?.let {
                selectedReason = it.first
                reasonText = it.second
            }
            listener.onRatingSubmitted(rating, selectedReason, reasonText)
        }
    }

    /**
     * 0 and 5 show the description and content text, while 1 to 4 show the reason list and button
     * row instead; any other value leaves visibility as it was.
     */
    private fun updateVisibility() {
        when (rating) {
            0 -> {
                reasonRecyclerView?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                ratingDescriptionLayout?.visibility = View.VISIBLE
                contentView?.visibility = View.VISIBLE
            }
            1, 2, 3, 4 -> {
                reasonRecyclerView?.visibility = View.VISIBLE
                bottomLayout?.visibility = View.VISIBLE
                ratingDescriptionLayout?.visibility = View.GONE
                contentView?.visibility = View.GONE
            }
            5 -> {
                reasonRecyclerView?.visibility = View.GONE
                bottomLayout?.visibility = View.GONE
                ratingDescriptionLayout?.visibility = View.VISIBLE
                contentView?.visibility = View.VISIBLE
            }
        }
    }

    private fun updateSubmitButton() {
        // The enabled state and text color always change together, and the colors are resolved
        // from the application instance rather than the dialog context.
        val isItemSelected = adapter?.getSelectedReason() != null
        if (isItemSelected) {
            rightButton?.let { btn ->
                btn.setTextColor(ContextCompat.getColor(LetsBaseApplication.instance, R.color.pay_item_press))
            }
            rightButton?.isEnabled = true
        } else {
            rightButton?.let { btn ->
                btn.setTextColor(ContextCompat.getColor(LetsBaseApplication.instance, R.color.gray_color))
            }
            rightButton?.isEnabled = false
        }
    }
}
