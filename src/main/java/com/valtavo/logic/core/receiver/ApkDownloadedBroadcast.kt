package com.valtavo.logic.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.helper.ApkInstaller
import app.helper.DownloadState
import java.io.File

/**
 * Installs a finished download only when its id matches the one DownloadState is tracking.
 */
class ApkDownloadedBroadcast : BroadcastReceiver() {


    override fun onReceive(context: Context, incomingIntent: Intent) {

        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE != incomingIntent.action) return

        val downloadId = incomingIntent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // -1 is the default returned when the intent carries no download id extra.
        if(downloadId == -1L) return
        if (downloadId != DownloadState.instance.getDownloadId()) return
        val query = android.app.DownloadManager.Query().setFilterById(DownloadState.instance.getDownloadId())
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        val cursor = manager.query(query)
        cursor?.use {
            if (cursor.moveToFirst()) {
                if (android.app.DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS))) {

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        val file = File(DownloadState.instance.getPaths()[DownloadState.instance.getDownloadId()])
                        ApkInstaller().installFile(context, file)
                    } else {
                        val uriString = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_FILENAME))
                        val rootUri = Uri.parse("file://$uriString")
                        ApkInstaller().installUri(context, rootUri)
                    }
                    // Clearing the tracked id makes a repeated broadcast for this download fail
                    // the id check above. A failed download leaves the id set.
                    DownloadState.instance.setDownloadId(0L)
                }
            }
        }

    }

}
