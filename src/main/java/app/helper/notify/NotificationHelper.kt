/*
 * Registers the app's three notification channels, and only where the platform has channels at
 * all. Each channel's id, name and description are string resources, so the id text read here is
 * the same one the notification builder reads for that channel. Running init again adds no
 * duplicates; creating a channel whose id exists only updates its name and description.
 */
package app.helper.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication

object NotificationHelper {
    /**
     * Creates the notification channels of the VPN service, its time-extend reminder and its
     * status, each named by its string resources. Channels exist only from Android O on.
     */
    fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val context = LetsBaseApplication.instance
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel(context, manager, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_ID, StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_NAME,
            StringRes.NOTIFICATION_VPN_SERVICE_CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_LOW)
        // High importance lets the extend reminder sound and pop up, while the service and status
        // channels stay quiet at low.
        createChannel(context, manager, StringRes.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID, StringRes.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_NAME,
            StringRes.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH)
        createChannel(context, manager, StringRes.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID, StringRes.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_NAME,
            StringRes.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_LOW)
    }

    private fun createChannel(context: Context, manager: NotificationManager, id: Int, name: Int, description: Int, importance: Int) {
        // NotificationChannel takes text, so the resource ids are resolved with getString here.
        val channel = NotificationChannel(context.getString(id), context.getString(name), importance)
        channel.description = context.getString(description)
        manager.createNotificationChannel(channel)
    }
}
