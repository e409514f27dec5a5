/*
 * Shrinks its own window first, then gates the VPN start on three checks in order: the main
 * process, the manual_disconnect_sdk remote config value matching "manualconnect" ignoring case,
 * and the current VPN state. finish() is reached on every path.
 */
package com.valtavo.logic.core.pages

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity

import com.valtavo.logic.core.application.LetsBaseApplication

import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.helper.ProcessUtils
import app.helper.logMessage

// Invisible 1x1 activity that starts the VPN service if needed and finishes right away.
class StartVPNServiceActivity : AppCompatActivity() {
    val app: LetsBaseApplication
        get() = application as LetsBaseApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gravity START|TOP with x and y at 0 pins the 1x1 window to the top-left corner. The
        // edited attributes only take effect once they are assigned back to window.attributes.
        val params = window.apply {
            setGravity(Gravity.START or Gravity.TOP)
        }.attributes

        params.x = 0
        params.y = 0
        params.height = 1
        params.width = 1

        window.attributes = params

        logMessage(TAG, "StartServiceActivity life process = ${ProcessUtils.getCurrentProcessName()}")

        if (app.isMainProcess) {
            val manualDisconnect = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("manual_disconnect_sdk")
            val vpnStatus = ProxyServiceManager.getInstance().vpnStatusMessage
            if ("manualconnect".equals(manualDisconnect, ignoreCase = true)) {
                // Skips the start while the VPN is connected, starting or stopping, so a start is
                // never requested while one is already up or in progress.
                if((vpnStatus.state != VpnState.CONNECTED) && (vpnStatus.state != VpnState.STARTING) && (vpnStatus.state != VpnState.STOPPING)) {
                    ProxyServiceManager.getInstance().startVpnService("button")
                }
            }

        }
        finish()
    }

    companion object {
        const val TAG = "StartVPNServiceActivity"
    }
}
