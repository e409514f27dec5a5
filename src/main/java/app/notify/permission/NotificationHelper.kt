package app.notify.permission

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.res.StringRes

/**
 * The VPN service's notification. show makes a service foreground with it, update changes its
 * text, cancel removes it (and the foreground state).
 */
class NotificationHelper(private val context: Context) {

    fun show(title: String, content: String) {
        val notification = build(context, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, content)
        if (context is Service) {
            context.startForeground(NOTIFICATION_ID, notification)
        } else {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        }
    }

    fun update(title: String, content: String) {
        NotificationManagerCompat.from(context)
            .notify(NOTIFICATION_ID, build(context, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, title, content))
    }

    fun cancel() {
        if (context is Service) {
            context.stopForeground(true)
        }
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 1001

        /**
         * Channels are created by app.helper.notify.NotificationHelper.init. Tapping opens the app.
         */
        fun build(context: Context, channelIdRes: Int, title: String, content: String): Notification {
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
