/*
 * In-memory only: getPaths hands out the live map itself, which DownloadHelper writes into
 * directly, and downloadId holds just the newest id.
 */
package app.helper

/**
 * The APK download in progress: the id ApkDownloadedBroadcast waits for (0 for none) and the file
 * path of each download id.
 */
class DownloadState {
    private var downloadId = 0L
    private val paths = HashMap<Long, String>()

    fun getDownloadId(): Long = downloadId

    fun setDownloadId(id: Long) {
        downloadId = id
    }

    fun getPaths(): MutableMap<Long, String> = paths

    companion object {
        val instance = DownloadState()
    }
}
