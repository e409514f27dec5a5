/*
 * Offers a static migrate entry point that builds a UserInfoMigration and runs its table rebuild
 * on the given SQLiteDatabase.
 */
package app.cache.notify.migration

import android.database.sqlite.SQLiteDatabase

class UserInfoMigration {
    companion object {
        fun migrate(db: SQLiteDatabase) {
            val migration = UserInfoMigration()
            migration.migrateUserInfo(db)
        }
    }

    // Rebuilds lets_user_info through a temp table, dropping the bind column
    fun migrateUserInfo(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS lets_user_info_temp (_id TEXT PRIMARY KEY,gear_id TEXT , reg_id TEXT , name TEXT , bind INTEGER , date INTEGER , level INTEGER , alert INTEGER , code TEXT )")
        // The INSERT has no column list, so the SELECT order must match the temp table's declared
        // column order.
        db.execSQL("INSERT INTO lets_user_info_temp SELECT _id , gear_id , reg_id , name , bind , date , level , alert , code FROM lets_user_info")
        db.execSQL("DROP TABLE lets_user_info")
        // The new table is created just after the old one is dropped, so IF NOT EXISTS never skips
        // this creation.
        db.execSQL("CREATE TABLE IF NOT EXISTS lets_user_info (_id TEXT PRIMARY KEY,gear_id TEXT , reg_id TEXT , name TEXT , date INTEGER , level INTEGER , alert INTEGER , code TEXT )")
        // Copies every row back, so the bind values are lost here.
        db.execSQL("INSERT INTO lets_user_info SELECT _id , gear_id , reg_id , name , date , level , alert , code FROM lets_user_info_temp")
        db.execSQL("DROP TABLE lets_user_info_temp")
    }

}
