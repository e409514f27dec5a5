/*
 * Heuristics for whether the app runs on an emulator, from a cloned app folder, or on a device
 * without a light sensor. isSimulatorDevice and isRealDevice combine different checks: the first
 * adds the light-sensor test, the second the dual-app test. So a cloned install on hardware with a
 * light sensor is neither simulated nor real.
 */
package app.helper

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build

object SimulatorDetector {
    /**
     * True when the build properties name an emulator.
     */
    fun checkIsEmulator(context: Context): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
    }

    /**
     * True when the app runs from a cloned ("dual app") data folder rather than its own.
     */
    fun checkIsDualApp(context: Context): Boolean {
        // When filesDir has no parent, there is no verdict, so false.
        val dataDir = context.filesDir.parentFile?.path ?: return false
        return !dataDir.contains(context.packageName) || dataDir.contains("/999/")
    }

    /**
     * A device counts as simulated when the build names an emulator or it has no light sensor.
     */
    fun isSimulatorDevice(context: Context): Boolean {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // A missing SensorManager also leaves sensors null and so counts as simulated.
        return checkIsEmulator(context) || sensors?.getDefaultSensor(Sensor.TYPE_LIGHT) == null
    }

    fun isRealDevice(context: Context): Boolean = !checkIsEmulator(context) && !checkIsDualApp(context)
}
