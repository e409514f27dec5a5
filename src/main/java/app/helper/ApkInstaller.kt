/*
 * Turns an APK file or uri into an ACTION_VIEW intent typed as an Android package archive and
 * starts it; installFile first wraps the file in a FileProvider uri.
 */
package app.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens the system package installer for a downloaded APK.
 */
class ApkInstaller {
    /**
     * The file is handed over as a content uri of the app's FileProvider.
     */
    fun installFile(context: Context, file: File) {
        installUri(context, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
    }

    fun installUri(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets a non-activity context start it, and the read grant lets the installer
        // open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogFile.log("install apk Unexpected Exception caught: $e")
        }
    }
}
