/*
 * Shows a start-VPN image and a connect button that both report to one click listener, and shows
 * or hides the whole widget as the VPN state changes. State arrives by two paths that end in the
 * same switch: a read of ProxyServiceManager's current status when the view is built, and status
 * messages from EventBus delivered on the main thread. Both paths feed statusListener, which only
 * changes this view's visibility. Construction registers the view with EventBus, so its owner has
 * to call unregisterEventBus when the view is discarded.
 */
package com.calveria.wifi.vpn.free.pages.home.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.calveria.wifi.vpn.free.R
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.VpnStatusMessage
import app.helper.UiUtils
import app.network.LinkListener
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VPNOperationButton : LinearLayout, View.OnClickListener {

    /**
     * Set once in init; held nullable, so the child views are reached through safe calls.
     */
    private var childViews: ChildViews? = null
    private var onVPNStartViewListener: OnVPNStartViewListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?
    ) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private data class ChildViews(
            val iv_start_vpn: ImageView,
            val btn_connect_vpn: Button
    )

    @SuppressLint("InflateParams")
    private fun init(ctx: Context) {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * Inflating with a null root drops the layout root's own params, which is why wrap_content
         * params are set on the root explicitly before it is added.
         */
        val rootView = inflater.inflate(R.layout.layout_vpn_operation_button_shield, null)
        val ivStartVpn = rootView.findViewById<ImageView>(R.id.iv_start_vpn)
        val btnConnectVpn = rootView.findViewById<Button>(R.id.btn_connect_vpn)
        childViews = ChildViews(ivStartVpn, btnConnectVpn)

        val screenWidth = UiUtils.getScreenWidth(ctx)
        val maxWidth: Int = (screenWidth * 0.5).toInt()
        rootView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        childViews?.apply {
            iv_start_vpn.let {
                // The cast only holds if the image's parent in the layout is a LinearLayout. The
                // image is made square at 230/240 of half the screen width: a 1080 px screen gives
                // maxWidth 540 and a side of 540 / 240 * 230 = 517 px.
                val lp = it.layoutParams as LayoutParams
                lp.height = (maxWidth.toFloat() / 240 * 230).toInt()
                lp.width = lp.height
                it.layoutParams = lp
            }
        }

        addView(rootView)
        childViews?.btn_connect_vpn?.setOnClickListener(this)
        childViews?.iv_start_vpn?.setOnClickListener(this)

        EventBus.getDefault().register(this)
        /**
         * Applies the current state at once, so the visibility is right before any status message
         * arrives.
         */
        updateVpnState()
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    private fun updateVpnState() {
        val vpnStatusMessage = ProxyServiceManager.getInstance().vpnStatusMessage
        // State 0, and any value not listed, leaves the visibility unchanged.
        when (vpnStatusMessage.state) {
            0 -> {
            }
            VpnState.STARTING -> statusListener.onStarting(vpnStatusMessage.timeStep)
            VpnState.CONNECTED -> statusListener.onConnected()
            VpnState.STOPPING -> statusListener.onStopping(vpnStatusMessage.timeStep)
            VpnState.DISCONNECTED -> statusListener.onDisconnected()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_start_vpn, R.id.btn_connect_vpn -> {
                // With no listener set, clicks are ignored.
                onVPNStartViewListener?.onVpnStartClicked()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseMessage: BaseMessage) {
        when (baseMessage.messageType) {
            MessageType.ON_VPN_STATUS_CHANGED -> {
                // Any message of this type is assumed to be a VpnStatusMessage; another class
                // would throw here.
                val vpnStatusMessage = baseMessage as VpnStatusMessage
                when (vpnStatusMessage.state) {
                    0 -> {
                    }
                    VpnState.STARTING -> statusListener.onStarting(vpnStatusMessage.timeStep)
                    VpnState.CONNECTED -> statusListener.onConnected()
                    VpnState.STOPPING -> statusListener.onStopping(vpnStatusMessage.timeStep)
                    VpnState.DISCONNECTED -> statusListener.onDisconnected()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only toggles visibility; the time steps are ignored.
     */
    private val statusListener = object : LinkListener {
        // Visible while disconnected or starting, gone while connected or stopping.
        override fun onDisconnected() {
            visibility = View.VISIBLE
        }

        override fun onConnected() {
            visibility = View.GONE
        }

        override fun onStarting(timeStep: Int) {
            visibility = View.VISIBLE
        }

        override fun onStopping(timeStep: Int) {
            visibility = View.GONE
        }
    }

    fun setOnVPNStartViewListener(onVPNStartViewListener: OnVPNStartViewListener) {
        this.onVPNStartViewListener = onVPNStartViewListener
    }

    interface OnVPNStartViewListener {
        fun onVpnStartClicked()
    }
}
