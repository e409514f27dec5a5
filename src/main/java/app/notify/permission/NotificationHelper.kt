/*
 * Builds the VPN notices and moves the service in and out of the foreground with them; build is
 * shared with AliveNotification and StatReporter. The ids 1001, 1002 and 1003 differ, so the three
 * notices never replace one another.
 */
package app.notify.permission

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.res.StringRes

/**
 * The VPN service's notification. show makes the service foreground with it, update changes its
 * text, cancel ends the foreground state and removes it.
 */
class NotificationHelper(private val service: Service) {

    fun show(title: String, content: String) {
        service.startForeground(NOTIFICATION_ID, build(service, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, content))
    }

    fun update(title: String, content: String) {
        NotificationManagerCompat.from(service)
            .notify(NOTIFICATION_ID, build(service, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, content))
    }

    fun cancel() {
        service.stopForeground(true)
    }

    companion object {
        const val NOTIFICATION_ID = 1001

        /**
         * Channels are created by app.helper.notify.NotificationHelper.init. Tapping opens the app.
         */
        fun build(context: Context, channelIdRes: Int, title: String, content: String): Notification {
            // Null when the package has no launch activity; then no content intent is set, and a
            // tap does nothing.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            return NotificationCompat.Builder(context, context.getString(channelIdRes))
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true)
                .setContentIntent(launchIntent?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
                .build()
        }
    }
}
