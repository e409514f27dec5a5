/*
 * Checks whether the app may post notifications and opens the most specific settings screen the
 * device offers for changing that. openNotificationSettings picks an intent by API level and tries
 * to launch it. If the intent cannot be resolved or its launch throws, it retries with the app
 * details screen.
 */
package app.notify.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.helper.LogFile
import com.valtavo.logic.core.application.LetsBaseApplication

object NotificationSettings {

    fun isNotificationEnabled(): Boolean {
        // Reports the app-wide switch from NotificationManagerCompat; individual channels are not
        // inspected.
        return NotificationManagerCompat.from(LetsBaseApplication.INSTANCE).areNotificationsEnabled()
    }

    fun openNotificationSettings(context: Context) {
        val intent = Intent().apply {
            when {
                // API 26 and above use the public action with EXTRA_APP_PACKAGE. API 21 to 25 use
                // the same action as a literal string plus the app_package and app_uid extras,
                // since the constant became public only in API 26. Anything older gets the app
                // details page.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    putExtra(Settings.EXTRA_APP_PACKAGE, LetsBaseApplication.INSTANCE.packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("app_package", LetsBaseApplication.INSTANCE.packageName)
                    putExtra("app_uid", LetsBaseApplication.INSTANCE.applicationInfo.uid)
                }
                else -> {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    putExtra("package", LetsBaseApplication.INSTANCE.packageName)
                    // The package URI is what identifies this app to the details screen.
                    data = Uri.fromParts("package", LetsBaseApplication.INSTANCE.packageName, null)
                }
            }
        }

        // 目标页面启动成功才视为已启动
        var started = false
        // started is set only after startActivity returns, so both an unresolved intent and a
        // thrown launch fall through to the fallback.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
                started = true
            } catch (e: Exception) {
                LogFile.error("startActivity Unexpected Exception caught: $e")
            }
        }

        // 回退到应用详情设置页
        if (!started) {
            // The fallback is the same app details intent as the oldest-API branch; if it also
            // fails, the error is logged and nothing else happens.
            val fallbackIntent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                putExtra("package", LetsBaseApplication.INSTANCE.packageName)
                data = Uri.fromParts("package", LetsBaseApplication.INSTANCE.packageName, null)
            }
            if (fallbackIntent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(fallbackIntent)
                } catch (e: Exception) {
                    LogFile.error("startActivity Unexpected Exception caught: $e")
                }
            }
        }
    }
}
