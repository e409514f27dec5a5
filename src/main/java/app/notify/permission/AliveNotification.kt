package app.notify.permission

import androidx.core.app.NotificationManagerCompat
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * The reminder that the free session's time is running out, on the extend channel.
 */
class AliveNotification {
    private val context = LetsBaseApplication.INSTANCE

    fun show(title: String, content: String) {
        NotificationManagerCompat.from(context)
            .notify(NOTIFICATION_ID, NotificationHelper.build(context, StringRes.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID, title, content))
    }

    fun cancel() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 1002
    }
}
