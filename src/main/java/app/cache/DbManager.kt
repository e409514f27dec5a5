/*
 * Holds one process-wide DbManager whose writable database is opened once, at construction, from a
 * new CacheDbHelper; init just forces that creation early.
 */
package app.cache

import android.database.sqlite.SQLiteDatabase
import app.helper.ThreadUtils

class DbManager private constructor(helper: CacheDbHelper?) {

    /**
     * Null only when helper is null.
     */
    val database: SQLiteDatabase? = helper?.writableDatabase

    companion object {

        @Volatile
        private var INSTANCE: DbManager? = null

        fun getInstance(): DbManager {
            ThreadUtils.isNotMainThread()
            if (INSTANCE == null) {
                synchronized(DbManager::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = DbManager(CacheDbHelper())
                    }
                }
            }
            return INSTANCE!!
        }

        fun init() {
            ThreadUtils.isNotMainThread()
            getInstance()
        }
    }
}
