/*
 * Creates and upgrades the SQLite file lets.db at schema version 5, which holds the user table and
 * the key/value cache table. Every method here calls ThreadUtils.isNotMainThread first.
 */
package app.cache

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.cache.notify.migration.UserInfoMigration
import app.helper.ThreadUtils
import com.valtavo.logic.core.application.LetsBaseApplication

class CacheDbHelper : SQLiteOpenHelper(LetsBaseApplication.instance, "lets.db", null, 5) {

    override fun onCreate(db: SQLiteDatabase) {
        ThreadUtils.isNotMainThread()
        // The transaction makes table creation all or nothing: if either CREATE throws,
        // endTransaction rolls back because setTransactionSuccessful was never reached.
        db.beginTransaction()
        try {
            createTables(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun createTables(db: SQLiteDatabase) {
        ThreadUtils.isNotMainThread()
        createUserTable(db)
        createCacheTable(db)
    }

    fun createCacheTable(db: SQLiteDatabase) {
        ThreadUtils.isNotMainThread()
        // IF NOT EXISTS lets createTables run on a database that already has these tables without
        // raising an error.
        val cacheTableSql =
                "CREATE TABLE IF NOT EXISTS lets_cache_info (" +
                        "_id TEXT PRIMARY KEY," +
                        "key TEXT," +
                        "value TEXT," +
                        "updated INTEGER," +
                        "expires INTEGER " +
                        ")"
        db.execSQL(cacheTableSql)
    }

    fun createUserTable(db: SQLiteDatabase) {
        ThreadUtils.isNotMainThread()
        val userTableSql =
                "CREATE TABLE IF NOT EXISTS lets_user_info (" +
                        "_id TEXT PRIMARY KEY," +
                        "gear_id TEXT," +
                        "reg_id TEXT," +
                        "name TEXT," +
                        "date INTEGER," +
                        "level INTEGER," +
                        "alert INTEGER," +
                        "code TEXT " +
                        ")"
        db.execSQL(userTableSql)
    }

    /**
     * 版本 1~3 迁移用户信息表；版本 4 删除 lets_splash_info 与 notify_list 表
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ThreadUtils.isNotMainThread()
        // The when runs one branch, chosen by the old version alone. So an upgrade from 3 to 5
        // runs the user-info migration but not the version 4 table drops.
        when (oldVersion) {
            1, 2, 3 -> {
                UserInfoMigration.migrate(db)
            }
            4 -> {
                db.execSQL("drop table if exists lets_splash_info")
                db.execSQL("drop table if exists notify_list")
            }
        }
    }
}
