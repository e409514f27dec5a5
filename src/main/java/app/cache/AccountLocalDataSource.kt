/*
 * Keeps the current account in the lets_user_info table and keeps key/value strings in the
 * lets_cache_info table, using the shared database from DbManager. The Rx methods run the same
 * synchronous queries inside Observable.create on the io scheduler, while the plain methods run on
 * whatever thread calls them. Each write first reads the existing row and then inserts or updates
 * it, so a table is meant to hold one row per account or per key. Image keys saved here are also
 * recorded in a preference set, which clearLocalImages later walks to delete them.
 */
package app.cache

import android.content.ContentValues
import android.database.Cursor
import app.ads.config.Account
import app.helper.LogFile
import app.usecase.LoadAccountRequestValue
import app.usecase.LoadAccountResponseValue
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray

class AccountLocalDataSource {

    /**
     * Emits the first stored account in a response whose other fields are null or false. It fails
     * with UseCaseException code -50 when the table is empty or the database is null.
     */
    fun loadCurrentAccount(requestValues: LoadAccountRequestValue): Observable<LoadAccountResponseValue> {
        return Observable
                .create(ObservableOnSubscribe<LoadAccountResponseValue> { emitter ->
                    val account = queryCurrentAccount()
                    if (account != null) {
                        emitter.onNext(LoadAccountResponseValue(null, account, null, null, null, null, false))
                    } else {
                        emitter.onError(UseCaseException(-50, "Not Found from Database", null))
                    }
                })
                .subscribeOn(Schedulers.io())
    }

    /**
     * Reads the seven columns that cursorToAccount needs from the first row the query returns;
     * there is no ORDER BY, so that row is whatever SQLite yields first. Returns null when the
     * database is null or the table is empty.
     */
    fun queryCurrentAccount(): Account? {
        var result: Account? = null
        val db = dbManager.database
        val columns = arrayOf(
                "gear_id",
                "reg_id",
                "name",
                "date",
                "level",
                "alert",
                "code"
        )
        val cursor = db?.query(
                "lets_user_info",
                columns,
                null,
                null,
                null,
                null,
                null
        )
        cursor?.use {
            result = if (cursor.count > 0) {
                cursor.moveToFirst()
                cursorToAccount(cursor)
            } else {
                null
            }
        }
        return result
    }

    /**
     * 保存当前账户的 gear_id 与 reg_id：无记录时插入，否则按 gear_id 更新
     */
    fun saveCurrentAccount(account: Account) {
        val db = dbManager.database
        val prevAccount = queryCurrentAccount()

        val values = ContentValues()
        values.put("gear_id", account.gearId)
        values.put("reg_id", account.regId)

        // Only gear_id and reg_id are written, so an update leaves the other columns as they were
        // and an insert leaves them null.
        if (prevAccount == null) {
            db?.insert("lets_user_info", null, values)
        } else {
            db?.update("lets_user_info", values, "gear_id = ?", arrayOf(account.gearId))
        }
    }

    /**
     * Writes all seven columns, then emits the same account object. Anything thrown inside create
     * reaches onError, and doOnError logs it before it passes on to the subscriber.
     */
    fun saveAccount(account: Account): Observable<Account> {
        return Observable
                .create(ObservableOnSubscribe<Account> { emitter ->
                    val db = dbManager.database
                    val prevAccount = queryCurrentAccount()

                    val values = accountToValues(account)
                    if (prevAccount == null) {
                        db?.insert("lets_user_info", null, values)
                    } else {
                        db?.update("lets_user_info", values, "gear_id = ?", arrayOf(account.gearId))
                    }

                    emitter.onNext(account)
                })
                .subscribeOn(Schedulers.io())
                .doOnError {
                    LogFile.log("update accountData error: ${it.message}")
                }
    }

    fun accountToValues(account: Account): ContentValues {
        return ContentValues().apply {
            put("gear_id", account.gearId)
            put("reg_id", account.regId)
            put("name", account.name)
            put("date", account.edate)
            put("level", account.level)
            put("alert", account.alert)
            put("code", account.code)
        }
    }

    /**
     * Does the reverse of accountToValues, putting the date column into edate. Alert is read as an
     * int and then widened to Long, so stored values outside the int range are not preserved.
     */
    fun cursorToAccount(cursor: Cursor): Account {
        val account = Account()
        account.gearId = cursor.getString(cursor.getColumnIndex("gear_id"))
        account.regId = cursor.getString(cursor.getColumnIndex("reg_id"))
        account.name = cursor.getString(cursor.getColumnIndex("name"))
        account.edate = cursor.getLong(cursor.getColumnIndex("date"))
        account.level = cursor.getLong(cursor.getColumnIndex("level"))
        account.alert = cursor.getInt(cursor.getColumnIndex("alert")).toLong()
        account.code = cursor.getString(cursor.getColumnIndex("code"))
        return account
    }

    /**
     * Returns null when no CheckApps entry exists. A stored string that is not a JSON array makes
     * the JSONArray constructor throw JSONException.
     */
    fun getCheckApps(): JSONArray? {
        val value = queryCache("CheckApps") ?: return null
        return JSONArray(value)
    }

    fun getCachedImage(key: String): String? {
        return queryCache(key)
    }

    fun saveImage(key: String, value: String) {
        putCache(key, value)
        // The key joins localImgResKeySet, so that clearLocalImages deletes it too.
        val keys = LetsBaseApplication.getPrefs().getStringSet("localImgResKeySet", mutableSetOf()) ?: mutableSetOf()
        LetsBaseApplication.getPrefs().putStringSet("localImgResKeySet", keys.plus(key))
    }

    fun saveCheckApps(value: String?) {
        value?.let {
            putCache("CheckApps", it)
        }
    }

    /**
     * Deletes the cache row of every key in localImgResKeySet, plus the fixed ImgResources key,
     * and then removes the preference set itself.
     */
    fun clearLocalImages() {
        val localImgResKeySet = LetsBaseApplication.getPrefs().getStringSet("localImgResKeySet", mutableSetOf())
        localImgResKeySet.add("ImgResources")
        if (localImgResKeySet.size > 0) {
            val keyIterator = localImgResKeySet.iterator()

            // The inner loop skips keys that have no cache row. Once the iterator runs out, the
            // preference set is removed and the method returns, which is the only way this loop
            // ends.
            while (true) {
                var key: String
                do {
                    if (!keyIterator.hasNext()) {
                        LetsBaseApplication.getPrefs().remove("localImgResKeySet")
                        return
                    }

                    key = keyIterator.next()
                } while (queryCache(key) == null)

                val db = dbManager.database
                db?.delete("lets_cache_info", "key=?", arrayOf(key))
            }
        }
    }

    /**
     * Sets updated to the current time in milliseconds and expires to 30000. An existing row for
     * the key is updated in place; otherwise a new row is inserted.
     */
    @Suppress("SameParameterValue")
    fun putCache(key: String, value: String) {
        val prevValue = queryCache(key)

        val db = dbManager.database
        val values = ContentValues()
        values.put("key", key)
        values.put("value", value)
        values.put("updated", System.currentTimeMillis())
        values.put("expires", 30_000L)
        if (prevValue == null) {
            db?.insert("lets_cache_info", null, values)
        } else {
            db?.update("lets_cache_info", values, "key=?", arrayOf(key))
        }
    }

    /**
     * Returns only the value of the first matching row, or null when there is none; updated and
     * expires are selected but not read.
     */
    @Suppress("SameParameterValue")
    fun queryCache(key: String): String? {
        var value: String? = null
        val db = dbManager.database
        val columns = arrayOf("value", "updated", "expires")
        val selection = "key =?"
        db?.query("lets_cache_info", columns, selection, arrayOf(key), null, null, null)?.use {
            value = if (it.count > 0) {
                it.moveToFirst()
                it.getString(it.getColumnIndexOrThrow("value"))
            } else {
                null
            }
        }
        return value
    }

    /**
     * Every access goes through DbManager.getInstance, so this class and LineCache share one
     * database.
     */
    val dbManager: DbManager
        get() {
            return DbManager.getInstance()
        }

    companion object {

        private var INSTANCE: AccountLocalDataSource? = null

        fun getInstance(): AccountLocalDataSource {
            if (INSTANCE == null) {
                synchronized(AccountLocalDataSource::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = AccountLocalDataSource()
                    }
                }
            }
            return INSTANCE!!
        }
    }

}
