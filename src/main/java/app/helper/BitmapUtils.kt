/*
 * Decodes a whole byte array into a Bitmap with BitmapFactory, logging the array's size when
 * decoding yields nothing.
 */
package app.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {
    /**
     * Null for null or undecodable data; the failure is logged.
     */
    fun decodeBitmap(data: ByteArray?): Bitmap? {
        if (data == null) return null
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        if (bitmap == null) LogFile.log("decodeBitmap failed, size: ${data.size}")
        return bitmap
    }
}
