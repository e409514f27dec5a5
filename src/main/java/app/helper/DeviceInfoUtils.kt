/*
 * Each call reads the Build fields or the current default Locale afresh; getCountry gives that
 * locale's country code, which may be empty.
 */
package app.helper

import android.os.Build
import java.util.Locale

/**
 * The device and locale facts sent to the API, Intercom and analytics.
 */
object DeviceInfoUtils {
    fun getDeviceBrand(): String = Build.BRAND

    fun getDeviceType(): String = Build.MODEL

    fun getAppLanguage(): Locale = Locale.getDefault()

    fun getCountry(): String = getAppLanguage().country
}
