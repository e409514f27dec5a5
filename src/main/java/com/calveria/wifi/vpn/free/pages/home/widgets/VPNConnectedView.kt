/*
 * A horizontal layout for the connected-session panel: a disconnect control, a boost-speed row and
 * a remaining-time row, kept in step with ProxyServiceManager through the EventBus. Construction
 * inflates the layout, registers on the bus, applies the current VPN state, boost state and
 * session time, and sends clicks on six views to onClick. The initial state and later VPN status
 * messages both go through statusCallback, which shows the panel only while connected or stopping.
 * Time-left messages rewrite and recolor the countdown, and connected-info messages redraw the
 * boost row. Disconnect clicks go to an optional listener, boost and extend clicks open dialogs on
 * ProxyServiceManager, and destroy must be called to unregister from the bus.
 */
package com.calveria.wifi.vpn.free.pages.home.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ads.manager.AdsManager
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.TimeLeftMessage
import app.event.message.VpnStatusMessage
import app.network.LinkListener
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VPNConnectedView : LinearLayout, View.OnClickListener {
    /**
     * Stays null until the host sets it; until then, disconnect clicks are dropped.
     */
    private var listener: OnConnectedViewListener? = null
    private var childViews: ChildViews? = null

    /**
     * Maps each state to this view's visibility: STARTING and DISCONNECTED hide it, and CONNECTED
     * and STOPPING show it. The timeStep arguments are ignored. On disconnect the boost row is
     * redrawn first, which changes nothing unless the service still reports CONNECTED.
     */
    private val statusCallback: LinkListener = object : LinkListener {
        override fun onStopping(timeStep: Int) {
            visibility = VISIBLE
        }

        override fun onDisconnected() {
            updateBoostState()
            visibility = GONE
        }

        override fun onConnected() {
            visibility = VISIBLE
        }

        override fun onStarting(timeStep: Int) {
            visibility = GONE
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * Worked examples: 3725 gives 01:02:05. 400000 gives 111 hours, capped to 99, plus 400
     * leftover seconds, so the result is 99:06:40. Zero or negative input gives 00:00:00.
     */
    private fun formatDuration(durationInSeconds: Long): String {
        if (durationInSeconds <= 0L) {
            return "00:00:00"
        }

        // Hours are capped at two digits
        val hours = (durationInSeconds / (60 * 60)).coerceAtMost(99L)
        val minutes = durationInSeconds % (60 * 60) / 60
        val seconds = durationInSeconds % 60

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    @SuppressLint("InflateParams")
    private fun initView(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = layoutInflater.inflate(R.layout.layout_vpn_connected_view_shield, null)

        val layoutVpnConnected = root.findViewById<LinearLayout>(R.id.layout_vpn_connected)
        val btnDisconnectVpn = root.findViewById<Button>(R.id.btn_disconnect_vpn)

        val layoutVpnBoost = root.findViewById<LinearLayout>(R.id.layout_vpn_boost)
        val tvVpnBoostStatus = root.findViewById<TextView>(R.id.tv_vpn_boost_status)
        val layoutBoostOperation = root.findViewById<RelativeLayout>(R.id.layout_boost_operation)
        val ivVpnBoostOperation = root.findViewById<ImageView>(R.id.iv_vpn_boost_operation)
        val tvVpnBoostOperation = root.findViewById<TextView>(R.id.tv_vpn_boost_operation)

        val layoutVpnExtend = root.findViewById<LinearLayout>(R.id.layout_vpn_extend)
        val tvVpnExtendStatus = root.findViewById<TextView>(R.id.tv_vpn_extend_status)
        val layoutExtendOperation = root.findViewById<RelativeLayout>(R.id.layout_extend_operation)

        childViews = ChildViews(layoutVpnConnected, btnDisconnectVpn, layoutVpnBoost, tvVpnBoostStatus, layoutBoostOperation, ivVpnBoostOperation, tvVpnBoostOperation, layoutVpnExtend, tvVpnExtendStatus, layoutExtendOperation)


        root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(root)

        // The initial state is read directly from ProxyServiceManager rather than from a message,
        // so the panel is correct even if no status event arrives after registration.
        EventBus.getDefault().register(this)
        updateVpnStatus()
        updateBoostState()

        layoutVpnConnected.setOnClickListener(this)
        btnDisconnectVpn.setOnClickListener(this)
        layoutVpnBoost.setOnClickListener(this)
        layoutBoostOperation.setOnClickListener(this)
        layoutVpnExtend.setOnClickListener(this)
        layoutExtendOperation.setOnClickListener(this)
        // Seeds the countdown from the service's session time; later values arrive as
        // ON_VPN_TIME_LEFT_CHANGED messages.
        updateTimeLeft(ProxyServiceManager.getInstance().sessionTime)
    }

    fun setOnVPNConnectedViewListener(onVPNConnectedViewListener: OnConnectedViewListener) {
        listener = onVPNConnectedViewListener
    }


    fun destroy() {
        EventBus.getDefault().unregister(this)
    }

    fun refresh() {
        // Intentionally empty.
    }

    // Forwards the current VPN state code to the status callback
    private fun updateVpnStatus() {
        val vpnStatus = ProxyServiceManager.getInstance().vpnState
        when (vpnStatus.state) {
            VpnState.STARTING -> {
                statusCallback.onStarting(vpnStatus.timeStep)
            }
            VpnState.CONNECTED -> {
                statusCallback.onConnected()
            }
            VpnState.STOPPING -> {
                statusCallback.onStopping(vpnStatus.timeStep)
            }
            VpnState.DISCONNECTED -> {
                statusCallback.onDisconnected()
            }
        }
    }

    /**
     * Does nothing if the views are missing or the VPN is not CONNECTED. When boosted, it shows
     * the max texts in a fixed dark color, hides the icon and disables the operation button.
     * Otherwise it reads the stored CURRENT_BOOST_STEP (default 0): 0 shows the slow/boost-now
     * texts, and 1 or 2 show that step's texts. Any other stored value leaves the text unchanged
     * but still applies the white color, shows the icon and enables the button.
     */
    private fun updateBoostState() {
        val childViews = childViews ?: return
        if (ProxyServiceManager.getInstance().vpnState.state == VpnState.CONNECTED) {
            if (ProxyServiceManager.getInstance().isBoost) {
                childViews.tv_vpn_boost_status.setText(R.string.vpn_boost_speed_max)
                childViews.tv_vpn_boost_status.setTextColor(ContextCompat.getColor(context, R.color.vpn_status_color_positive))
                childViews.tv_vpn_boost_operation.setText(R.string.button_boost_max)
                childViews.tv_vpn_boost_operation.setTextColor(Color.rgb(43, 50, 86))
                childViews.iv_vpn_boost_operation.visibility = View.GONE
                childViews.layout_boost_operation.isEnabled = false
            } else {
                when (val boostStep = LetsBaseApplication.getPreferences().getInt("CURRENT_BOOST_STEP", 0)) {
                    0 -> {
                        childViews.tv_vpn_boost_status.setText(R.string.vpn_boost_speed_slow)
                        childViews.tv_vpn_boost_status.setTextColor(ContextCompat.getColor(context, R.color.vpn_status_color_negative))
                        childViews.tv_vpn_boost_operation.setText(R.string.button_boost_now)
                    }
                    1, 2 -> {
                        childViews.tv_vpn_boost_status.setText(if (boostStep == 1) R.string.vpn_boost_speed_step_1 else R.string.vpn_boost_speed_step_2)
                        childViews.tv_vpn_boost_status.setTextColor(ContextCompat.getColor(context, R.color.vpn_status_color_negative))
                        childViews.tv_vpn_boost_operation.setText(if (boostStep == 1) R.string.button_boost_continue_1 else R.string.button_boost_continue_2)
                    }
                }
                childViews.tv_vpn_boost_operation.setTextColor(ContextCompat.getColor(context, R.color.common_white))
                childViews.iv_vpn_boost_operation.visibility = View.VISIBLE
                childViews.layout_boost_operation.isEnabled = true
            }
        }
    }

    private fun updateTimeLeft(timeLeftInSeconds: Long) {
        // The null check only guards the text; the color is applied separately below with safe
        // calls.
        if (childViews != null) {
            childViews!!.tv_vpn_extend_status.text = String.format(context.getString(R.string.vpn_status_time_left), formatDuration(timeLeftInSeconds))
        }
        // The countdown is colored positive only while the time left exceeds the configured
        // connection duration. With a duration of 3600, 3601 is positive and 3600 is negative.
        // With no connection config the threshold is 0, so any positive time is positive.
        if (timeLeftInSeconds > 1 * (AdsManager.getInstance().getAdConfig().connection?.durationInSeconds ?: 0)) {
            childViews?.tv_vpn_extend_status?.setTextColor(ContextCompat.getColor(context, R.color.vpn_status_color_positive))
        } else {
            childViews?.tv_vpn_extend_status?.setTextColor(ContextCompat.getColor(context, R.color.vpn_status_color_negative))
        }
    }

    /**
     * The outer panel and its button both disconnect, and each boost or extend row shares a
     * handler with its operation button.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_vpn_connected, R.id.btn_disconnect_vpn -> {
                listener?.onDisconnectClick()
            }
            R.id.layout_vpn_boost, R.id.layout_boost_operation -> {
                // Already boosted means no dialog, which matches the operation button being
                // disabled in that state.
                if (!ProxyServiceManager.getInstance().isBoost) {
                    ProxyServiceManager.getInstance().showBoostDialog(LetsBaseApplication.getInstance().currentActivityRef.get())
                }
            }
            R.id.layout_vpn_extend, R.id.layout_extend_operation -> {
                ProxyServiceManager.getInstance().showExtendDialog()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseMessage: BaseMessage) {
        // Status messages are handled like updateVpnStatus, but they use the message's own state
        // and timeStep instead of reading the service.
        when (baseMessage.messageType) {
            MessageType.ON_VPN_STATUS_CHANGED -> {
                val vpnStatus = baseMessage as VpnStatusMessage
                when (vpnStatus.state) {
                    VpnState.STARTING -> {
                        statusCallback.onStarting(vpnStatus.timeStep)
                    }
                    VpnState.CONNECTED -> {
                        statusCallback.onConnected()
                    }
                    VpnState.STOPPING -> {
                        statusCallback.onStopping(vpnStatus.timeStep)
                    }
                    VpnState.DISCONNECTED -> {
                        statusCallback.onDisconnected()
                    }
                }
            }
            MessageType.ON_VPN_TIME_LEFT_CHANGED -> {
                val timeLeft = baseMessage as TimeLeftMessage
                updateTimeLeft(timeLeft.timeLeft)
            }
            MessageType.ON_VPN_CONNECTED_INFO_CHANGED -> {
                updateBoostState()
            }
            else -> {
            }
        }
    }

    /**
     * Holds the ten views that are looked up once in initView, so later updates need no further
     * view searches.
     */
    private data class ChildViews(val layout_vpn_connected: LinearLayout, val btn_disconnect_vpn: Button, val layout_vpn_boost: LinearLayout, val tv_vpn_boost_status: TextView, val layout_boost_operation: RelativeLayout, val iv_vpn_boost_operation: ImageView, val tv_vpn_boost_operation: TextView, val layout_vpn_extend: LinearLayout, val tv_vpn_extend_status: TextView, val layout_extend_operation: RelativeLayout)

    /**
     * Implemented by the host to carry out a disconnect when either disconnect control is clicked.
     */
    interface OnConnectedViewListener {
        fun onDisconnectClick()
    }
}
