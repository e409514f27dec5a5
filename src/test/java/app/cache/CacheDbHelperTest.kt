/*
 * Rebuilds lets.db as schema versions 3 and 4 would have left it, then opens it through
 * CacheDbHelper and checks the upgrade to version 5. The user table loses its bind column but
 * keeps its row. The splash and notify tables are dropped. A Device is created and stopped first
 * so that the application instance exists.
 */
package app.cache

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device

@RunWith(RobolectricTestRunner::class)
class CacheDbHelperTest {
    private val app get() = LetsBaseApplication.instance

    /**
     * Turns lets.db into what an older version left: [schema] makes its tables, one account row goes in. In place, not
     * deleted: DbManager (an object) may hold this very file open for the rest of the run.
     */
    private fun olderDatabase(version: Int, schema: (SQLiteDatabase) -> Unit) {
        // Dropping every known table first gives the schema lambda an empty database, whatever an
        // earlier run created.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lets.db"), null).use { db ->
            listOf("lets_user_info", "lets_cache_info", "lets_splash_info", "notify_list").forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
            schema(db)
            // The row's reg_id 22 and level 2 are what the checks look for after the upgrade.
            db.insert("lets_user_info", null, ContentValues().apply { put("_id", "1"); put("gear_id", "11"); put("reg_id", "22"); put("level", 2) })
            // The version is set last, so the next open through CacheDbHelper upgrades from this
            // number.
            db.version = version
        }
    }

    private fun tables(db: SQLiteDatabase) =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun olderDatabasesAreMigrated() {
        val device = Device()
        device.stop()
        olderDatabase(3) { db ->
            db.execSQL("CREATE TABLE lets_user_info (_id TEXT PRIMARY KEY, gear_id TEXT, reg_id TEXT, name TEXT, bind INTEGER, date INTEGER, level INTEGER, alert INTEGER, code TEXT)")
            CacheDbHelper().createCacheTable(db)
        }
        CacheDbHelper().writableDatabase.use { db ->
            assertEquals(5, db.version)
            db.query("lets_user_info", null, null, null, null, null, null).use { c ->
                assertEquals(-1, c.getColumnIndex("bind"))
                c.moveToFirst()
                assertEquals("22", c.getString(c.getColumnIndexOrThrow("reg_id")))
                assertEquals(2, c.getInt(c.getColumnIndexOrThrow("level")))
            }
        }
        olderDatabase(4) { db ->
            CacheDbHelper().createTables(db)
            db.execSQL("CREATE TABLE lets_splash_info (_id TEXT PRIMARY KEY)")
            db.execSQL("CREATE TABLE notify_list (_id TEXT PRIMARY KEY)")
        }
        CacheDbHelper().writableDatabase.use { db ->
            assertEquals(5, db.version)
            assertFalse(tables(db).any { it == "lets_splash_info" || it == "notify_list" })
            // Only the two cache tables remain among names starting with lets. They are sorted so
            // the comparison does not depend on query order.
            assertEquals(listOf("lets_cache_info", "lets_user_info"), tables(db).filter { it.startsWith("lets") }.sorted())
        }
    }
}
