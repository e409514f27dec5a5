/*
 * Bus message tagged ON_VPN_STATUS_CHANGED carrying an integer state, a time step and a LinkMode.
 * Helpers report whether the mode is VPN or BOOST and resolve the state's display name through
 * ProxyServiceManager.VpnState, which toString also uses.
 */
package app.event.message

import app.network.LinkMode
import app.network.ProxyServiceManager

/**
 * VPN 状态变化时发送的广播消息数据
 */
class VpnStatusMessage(val state: Int, val timeStep: Int, val vpnStatusForLogic: LinkMode) : BaseMessage(MessageType.ON_VPN_STATUS_CHANGED, "") {

    fun isVpnOrBoost(): Boolean {
        return vpnStatusForLogic == LinkMode.VPN || vpnStatusForLogic == LinkMode.BOOST
    }

    fun getStateName(): String {
        return ProxyServiceManager.VpnState.stateName(state)
    }

    fun currentStatus(): LinkMode = vpnStatusForLogic

    /**
     * Equality uses only state, timeStep and mode, and ignores the payload string. The exact-class
     * check means a subclass instance never equals this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VpnStatusMessage

        if (state != other.state) return false
        if (timeStep != other.timeStep) return false
        if (vpnStatusForLogic != other.vpnStatusForLogic) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state
        result = 31 * result + timeStep
        result = 31 * result + vpnStatusForLogic.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageVpnStatus(state=${getStateName()}, timeStep=$timeStep) " + "vpnStatusForLogic=$vpnStatusForLogic"
    }
}
