/*
 * Fetches an APK with the system DownloadManager unless a file with the expected MD5 is already at
 * the target name, in which case it goes straight to installing. The queued id goes into
 * DownloadState twice: as the current download, and as the key to the file path, so any finished
 * id can be mapped back to its file. One shared instance is kept in the companion.
 */
package app.client.core.common.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import app.helper.ApkInstaller
import app.helper.CryptoUtils
import app.helper.DownloadState
import app.helper.LogFile
import java.io.File
import java.security.MessageDigest

class DownloadHelper {
    /**
     * Downloads the APK with the system DownloadManager into the app's external Download folder
     * and records its id and path in DownloadState, for ApkDownloadedBroadcast to install it.
     * Returns the download id, or -1 when that file is already there with the given md5 (its
     * installer is opened at once), -2 when the request could not be made, -3 when there is no
     * DownloadManager or no external files folder.
     */
    fun download(context: Context, url: String, fileName: String, md5: String, description: String): Long {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return -3L
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return -3L
        val file = File(dir, fileName)
        // An empty md5 always forces a new download; case is ignored, so upper- and lower-case hex
        // both match.
        if (md5.isNotEmpty() && file.isFile && md5.equals(fileMd5(file), ignoreCase = true)) {
            ApkInstaller().installFile(context, file)
            return -1L
        }
        return try {
            // Any stale or mismatching copy at that name is removed first; delete just returns
            // false when there is none.
            file.delete()
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDescription(description)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
            val id = manager.enqueue(request)
            DownloadState.instance.getPaths()[id] = file.path
            DownloadState.instance.setDownloadId(id)
            id
        } catch (e: Exception) {
            LogFile.log("download Unexpected Exception caught: $e")
            -2L
        }
    }

    private fun fileMd5(file: File): String =
        CryptoUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(file.readBytes()))

    companion object {
        private val helper = DownloadHelper()

        fun getInstance() = helper
    }
}
