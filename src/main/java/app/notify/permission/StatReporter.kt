package app.notify.permission

import androidx.core.app.NotificationManagerCompat
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * Shows the VPN service's running status on the status channel; each report replaces the last.
 */
class StatReporter {
    private val context = LetsBaseApplication.INSTANCE

    fun report(title: String, content: String) {
        NotificationManagerCompat.from(context)
            .notify(NOTIFICATION_ID, NotificationHelper.build(context, StringRes.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID, title, content))
    }

    fun cancel() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 1003
    }
}
