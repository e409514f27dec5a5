/*
 * Stores notification-related strings as key/value rows in the lets_cache_info table, using the
 * database held by the shared DbManager. Three keys are used: one for the latest notify data, one
 * for a comma-separated list of read numbers, and one for the notification list. getValueByKey is
 * the common lookup: addMarkRead and saveNotificationList use its result to choose between
 * inserting and updating a row, and getMarkReadList returns it directly. getNotifyData runs the
 * same query inside an Observable on the io scheduler. When the database is null, the writers
 * return without writing and the readers return null.
 */
package app.cache

import android.content.ContentValues
import app.helper.LogFile
import app.usecase.GetNotifyDataRequestValue
import app.usecase.GetNotifyDataResponseValue
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class NotifyDataCache {
    /**
     * These keys are mutable, so changing one redirects every later read and write made through
     * the shared instance.
     */
    var notifyDataKey = "notify_data"
    var markReadKey = "mark_read"
    var notificationListKey = "notification_list"

    companion object {
        @Volatile
        private var instance: NotifyDataCache? = null
        fun getInstance(): NotifyDataCache {
            if (instance == null) {
                synchronized(NotifyDataCache::class.java) {
                    if (instance == null) {
                        instance = NotifyDataCache()
                    }
                }
            }
            return instance!!
        }
    }

    fun getDbManager() = DbManager.getInstance()

    /**
     * Emits the stored value as one item, or a UseCaseException when no row exists; if the
     * database is null, the emitter receives no event at all.
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): Observable<GetNotifyDataResponseValue> = Observable.create<GetNotifyDataResponseValue> { emitter ->
        val db = getDbManager().database ?: return@create
        val cursor = db.query("lets_cache_info", arrayOf("key", "value", "expires", "updated"), "key = ?", arrayOf(notifyDataKey), null, null, null)
        cursor?.use {
            // Only the first matching row is read; replaceNotifyData deletes before it inserts, so
            // that key holds a single row.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val notifyData = cursor.getString(cursor.getColumnIndex("value"))
                emitter.onNext(GetNotifyDataResponseValue(notifyData, null))
            } else {
                // -50: nothing cached under this key
                emitter.onError(UseCaseException(-50, "Not Found", null))
            }
        }
    }.subscribeOn(Schedulers.io())

    /**
     * The stored list is one comma-separated string: with "3,7" stored, adding "9" writes "3,7,9",
     * while adding "7" returns with nothing written.
     */
    fun addMarkRead(number: String) {
        val db = getDbManager().database ?: return
        val markReadList = getValueByKey(markReadKey)
        if (markReadList == null) {
            val cv = ContentValues()
            cv.put("key", markReadKey)
            cv.put("value", number)
            db.insert("lets_cache_info", null, cv)
        } else {
            // Matching compares whole split elements, so a stored "12" does not count as "1".
            if (markReadList.split(",").contains(number)) {
                return
            }

            val newMarkReadValue = "$markReadList,$number"
            val values = ContentValues()
            values.put("value", newMarkReadValue)
            db.update("lets_cache_info", values, "key LIKE ?", arrayOf(markReadKey))
        }
    }

    /**
     * Returns null when the database or cursor is unavailable or no row has this key; otherwise it
     * returns the first row's value.
     */
    fun getValueByKey(key: String): String? {
        val db = getDbManager().database ?: return null
        val cursor = db.query("lets_cache_info", arrayOf("key", "value", "expires", "updated"), "key = ?", arrayOf(key), null, null, null) ?: return null
        cursor.use {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                return cursor.getString(cursor.getColumnIndex("value"))
            }
            return null
        }
    }

    fun getMarkReadList(): String? = getValueByKey(markReadKey)

    /**
     * Overwrites the whole stored list rather than merging into it; a row is inserted only when no
     * value is found.
     */
    fun saveNotificationList(notifyData: String) {
        val db = getDbManager().database ?: return
        val savedNotificationList = getValueByKey(notificationListKey)
        if (savedNotificationList == null) {
            val cv = ContentValues()
            cv.put("key", notificationListKey)
            cv.put("value", notifyData)
            db.insert("lets_cache_info", null, cv)
        } else {
            val values = ContentValues()
            values.put("value", notifyData)
            db.update("lets_cache_info", values, "key LIKE ?", arrayOf(notificationListKey))
        }
    }

    fun replaceNotifyData(notifyData: String) {
        val db = getDbManager().database ?: return
        db.delete("lets_cache_info", "key LIKE ?", arrayOf(notifyDataKey))
        val cv = ContentValues()
        cv.put("key", notifyDataKey)
        cv.put("value", notifyData)
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which is the number
        // logged here.
        val insertResult = db.insert("lets_cache_info", null, cv)
        LogFile.log("notifyData insert db result: $insertResult")
    }
}
