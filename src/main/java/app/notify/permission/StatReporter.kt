/*
 * report is just show under another name, and the inherited cancel removes the status notice by id
 * 1003.
 */
package app.notify.permission

import app.res.StringRes

/**
 * Shows the VPN service's running status on the status channel; each report replaces the last.
 */
class StatReporter : AliveNotification(StringRes.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID, StatReporter.NOTIFICATION_ID) {

    fun report(title: String, content: String) = show(title, content)

    companion object {
        const val NOTIFICATION_ID = 1003
    }
}
