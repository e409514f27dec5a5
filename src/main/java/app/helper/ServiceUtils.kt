/*
 * Checks, starts and stops services by class through the activity manager, matching running
 * services by the class name of their component.
 */
package app.helper

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

object ServiceUtils {
    private fun matchesServiceClass(serviceClass: Class<*>, service: ActivityManager.RunningServiceInfo) =
            serviceClass.name == service.service.className

    /**
     * Asks for up to Integer.MAX_VALUE entries so the list is not cut short, and returns true if
     * any entry has the same class name.
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Integer.MAX_VALUE)
                .stream()
                .filter { matchesServiceClass(serviceClass, it) }
                .findAny().isPresent
    }

    fun startService(context: Context, serviceClass: Class<*>, isForeground: Boolean) {
        // Uses a foreground start only on O or later and only when requested; otherwise it uses a
        // plain start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForeground)
            context.startForegroundService(Intent(context, serviceClass))
        else
            context.startService(Intent(context, serviceClass))
    }


    /**
     * A SecurityException from stopping is swallowed, so the call returns quietly whether or not
     * the service stopped.
     */
    fun stopService(context: Context, serviceClass: Class<*>) {
        try {
            context.stopService(Intent(context, serviceClass))
        } catch (e: SecurityException) {}
    }
}
