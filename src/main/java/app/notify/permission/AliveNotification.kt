/*
 * Posts or removes one notification under an id and channel fixed at construction; the
 * notification itself comes from the permission package's NotificationHelper.build. Posting again
 * with the same id replaces the earlier one.
 */
package app.notify.permission

import androidx.core.app.NotificationManagerCompat
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * The reminder that the free session's time is running out, on the extend channel. StatReporter
 * shows the service's status the same way, on its own channel and id.
 */
open class AliveNotification(
    private val channelIdRes: Int = StringRes.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID,
    private val notificationId: Int = NOTIFICATION_ID,
) {
    /**
     * The application context is taken once, when the object is built.
     */
    private val context = LetsBaseApplication.INSTANCE

    fun show(title: String, content: String) {
        NotificationManagerCompat.from(context)
            .notify(notificationId, NotificationHelper.build(context, channelIdRes, title, content))
    }

    fun cancel() {
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    companion object {
        const val NOTIFICATION_ID = 1002
    }
}
