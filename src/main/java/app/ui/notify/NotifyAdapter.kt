/*
 * Displays a list of Notice items as cards in a RecyclerView. Each card's background colour and
 * icon depend on the notice's attribute string, and an unread marker reflects hadRead. A tap on a
 * card hides that card's marker at once and then passes the Notice to the registered listener. The
 * list can be null, which counts as zero rows. setNotifies swaps the list without any change
 * notification, so the caller must call notifyDataSetChanged afterwards.
 */
package app.ui.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.config.Notice
import app.ui.binding.NotifyItemBinding
import com.calveria.wifi.vpn.free.R

/**
 * notifies may be null. getItemCount then reports 0, so onBindViewHolder is never called for a
 * missing list.
 */
class NotifyAdapter(val context: Context, private var notifies: List<Notice>?) :
  RecyclerView.Adapter<NotifyAdapter.NotifyViewHolder>() {

  /**
   * Optional. With no listener set, a tap only hides the unread marker.
   */
  private var listener: OnNotifyClickListener? = null

  interface OnNotifyClickListener {
    fun onItemClick(notify: Notice)
  }

  /**
   * Looks up the card views once from the binding, so each bind only sets their contents.
   */
  class NotifyViewHolder(binding: NotifyItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    val cardView: CardView = binding.cardRoot
    val contentLayout: LinearLayout = binding.itemLeftLayout
    val typeIcon: ImageView = binding.notifyTypeIcon
    val typeText: TextView = binding.notifyType
    val contentText: TextView = binding.notifyContent
    val readIcon: ImageView = binding.readIcon
  }

  private fun onNotifyClick(holder: NotifyViewHolder, notifyData: Notice, view: View) {
    // Only the on-screen icon changes; Notice.hadRead is left as it is. If the row is bound again
    // while hadRead is still false, the marker shows again.
    holder.readIcon.visibility = View.GONE
    if (listener != null) {
      listener!!.onItemClick(notifyData)
    }
  }

  override fun onBindViewHolder(holder: NotifyViewHolder, position: Int) {
    if (notifies != null) {
      val notifyData = notifies?.get(position)
      if (notifyData != null) {

        // The attribute is matched exactly. "normal" gets dialog_button_color with the general
        // icon, "discounts" gets green with the discount icon, and any other value falls to else,
        // which gets orange with the warning icon.
        when (notifyData.attribute) {
          "normal" -> {
            holder.contentLayout.setBackgroundColor(
              ContextCompat.getColor(
                context,
                R.color.dialog_button_color
              )
            )
            holder.typeIcon.setImageDrawable(
              ContextCompat.getDrawable(
                context,
                R.drawable.ic_general_notify
              )
            )
          }
          "discounts" -> {
            holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            holder.typeIcon.setImageDrawable(
              ContextCompat.getDrawable(
                context,
                R.drawable.ic_discount_notify
              )
            )
          }
          else -> {
            holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
            holder.typeIcon.setImageDrawable(
              ContextCompat.getDrawable(
                context,
                R.drawable.ic_warning_notify
              )
            )
          }
        }
        holder.typeText.text = notifyData.title
        holder.contentText.text = notifyData.content
        // Example: hadRead = true gives GONE, false gives VISIBLE.
        holder.readIcon.visibility = if (notifyData.hadRead) View.GONE else View.VISIBLE

        // The listener is replaced on every bind and captures this position's Notice, so a
        // recycled holder reports the item it currently shows.
        holder.cardView.setOnClickListener {
          onNotifyClick(holder, notifyData, it)
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifyViewHolder {
    val binding = NotifyItemBinding.inflate(LayoutInflater.from(parent.context),
    parent, false)
    return NotifyViewHolder(binding)
  }

  fun setOnNotifyClickListener(notifyClickListener: OnNotifyClickListener) {
    listener = notifyClickListener
  }

  /**
   * Only replaces the reference. Rows update only after the caller triggers a notify call on the
   * adapter.
   */
  fun setNotifies(
    notifies: List<Notice>?
  ) {
    this.notifies = notifies
  }

  /**
   * Returns 0 for a null list, otherwise the list's size.
   */
  override fun getItemCount(): Int {
    return if (notifies != null && notifies != null) {
      notifies!!.size
    } else {
      0
    }
  }
}
