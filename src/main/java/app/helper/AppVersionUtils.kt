/*
 * Reads the app's own version name and code from the package manager, and compares dotted version
 * strings. The three getters follow one pattern: they look up this package's info, take one field,
 * and fall back to a default ("0", 0 or "") when the manager is missing or the lookup throws.
 * isNewerVersion needs no Context and only looks at the first three numeric parts.
 */
package app.helper

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object AppVersionUtils {
    /**
     * Returns true only when remote is strictly higher. For "1.10" against "1.9.5", the first
     * parts tie at 1, then 10 > 9 gives true. Equal versions fall through to false. Parts past the
     * third are ignored, and a non-numeric part makes parseInt throw NumberFormatException to the
     * caller.
     */
    fun isNewerVersion(remoteVersion: String,
                       localVersion: String): Boolean {
        val appNewVerList = remoteVersion.split(".").toTypedArray()
        val appOldVerList = localVersion.split(".").toTypedArray()

        // Compare major, minor and patch in order; the first differing part decides, and a missing part counts as 0
        for (index in 0..2) {
            val remotePart = Integer.parseInt(appNewVerList.getOrElse(index) { "0" })
            val localPart = Integer.parseInt(appOldVerList.getOrElse(index) { "0" })
            if (remotePart != localPart) {
                return remotePart > localPart
            }
        }
        return false
    }

    /**
     * Returns "0" when the name cannot be read or is null, so callers that parse or compare it
     * always get a numeric string.
     */
    fun getVersionNameOrDefault(context: Context): String {
        var version = "0"
        val appPackageManager = context.packageManager

        if (appPackageManager != null) {
            try {
                val appPackageInfo = appPackageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                version = appPackageInfo.versionName ?: version
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: RuntimeException) {
            }

        }
        return version
    }

    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        val appPackageManager = context.packageManager

        if (appPackageManager != null) {
            try {
                val appPackageInfo = appPackageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                // From Q on, the long code is read and narrowed with toInt, which keeps only its
                // low 32 bits; P and earlier use the int field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    versionCode = appPackageInfo.longVersionCode.toInt()
                } else {
                    versionCode = appPackageInfo.versionCode
                }

            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: RuntimeException) {
            }


        }
        return versionCode
    }

    /**
     * Same lookup as getVersionNameOrDefault, but falls back to the empty string instead of "0".
     */
    fun getVersionNameOrEmpty(context: Context): String {
        var version = ""
        val appPackageManager = context.packageManager

        if (appPackageManager != null) {
            try {
                val appPackageInfo = appPackageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                version = appPackageInfo.versionName ?: version
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: RuntimeException) {
            }


        }
        return version
    }


}
