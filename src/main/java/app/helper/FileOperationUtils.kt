/*
 * I/O failures are logged and come back as null or false rather than exceptions; read and write
 * are shorter forms of readFile and writeFile. For example, the path img/a.png maps to
 * filesDir/img/a.png, and writeFile creates img first.
 */
package app.helper

import android.content.Context
import java.io.File

/**
 * Files under the app's filesDir, named by a path relative to it.
 */
object FileOperationUtils {
    /**
     * Null when the file is missing or unreadable.
     */
    fun readFile(context: Context, path: String): ByteArray? {
        return try {
            // A folder or a missing file gives null from takeIf without any read.
            File(context.filesDir, path).takeIf { it.isFile }?.readBytes()
        } catch (e: Exception) {
            LogFile.log("readFile $path error: $e")
            null
        }
    }

    /**
     * Replaces the file with data (missing folders are created); null data writes nothing.
     * Returns whether the data was written.
     */
    fun writeFile(context: Context, path: String, data: ByteArray?): Boolean {
        if (data == null) return false
        return try {
            val file = File(context.filesDir, path)
            // mkdirs returns false when the folders already exist, so its result is ignored; a
            // real failure shows up as an exception from writeBytes.
            file.parentFile?.mkdirs()
            file.writeBytes(data)
            true
        } catch (e: Exception) {
            LogFile.log("writeFile $path error: $e")
            false
        }
    }

    /**
     * Like readFile, with an empty array for a missing file.
     */
    fun read(context: Context, path: String): ByteArray = readFile(context, path) ?: ByteArray(0)

    fun write(context: Context, path: String, data: ByteArray?): Boolean = writeFile(context, path, data)

    fun createFileDir(context: Context, path: String): Boolean {
        val dir = File(context.filesDir, path)
        // Also false when a file of that name blocks the folder.
        return dir.isDirectory || dir.mkdirs()
    }

    fun deleteFile(context: Context, path: String): Boolean = File(context.filesDir, path).delete()

    /**
     * Deletes the folder with everything in it.
     */
    fun deleteDirFile(dir: File): Boolean = dir.deleteRecursively()
}
