/*
 * Stores the line configuration as a JSON string under the key line in lets_cache_info and parses
 * it back into a LineBean for Rx callers. queryCache returns the value together with its updated
 * and expires columns, and saveLine and localVersion build on it using the shared DbManager
 * database.
 */
package app.cache

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.ads.config.LineBean
import app.usecase.LoadLineRequestValue
import app.usecase.LoadLineResponseValue
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class LineCache {

    /**
     * Fails with UseCaseException -50 when no line is cached or when the parsed bean has a null or
     * empty lineNodes list. A JSON parse error thrown inside create is passed to onError by
     * RxJava.
     */
    fun loadLine(requestValues: LoadLineRequestValue): Observable<LoadLineResponseValue> {
        return Observable
                .create(ObservableOnSubscribe<LoadLineResponseValue> { emitter ->
                    val (value) = queryCache("line")
                    value?.let {
                        val bean = LineBean.parseFromJson(JSONObject(it))
                        if (bean.lineNodes == null || (bean.lineNodes?.size ?: 0) == 0) {
                            emitter.onError(UseCaseException(-50, "Not Found", null))
                        } else {
                            emitter.onNext(LoadLineResponseValue(null, bean, null))
                        }
                    } ?: {
                        emitter.onError(UseCaseException(-50, "Not Found", null))
                    }.invoke()

                })
                .subscribeOn(Schedulers.io())
    }

    /**
     * When no row matches, or when the database is null, the result is (null, (0, 0)).
     */
    fun queryCache(key: String): Pair<String?, Pair<Long, Long>> {
        var value: String? = null
        var updated = 0L
        var expires = 0L
        val db = dbManager.database
        val columns = arrayOf("value", "updated", "expires")
        val selection = "key=?"
        db?.query("lets_cache_info", columns, selection, arrayOf(key), null, null, null)?.use {
            if (it.count > 0) {
                it.moveToFirst()
                value = it.getString(it.getColumnIndex("value"))
                updated = it.getLong(it.getColumnIndex("updated"))
                expires = it.getLong(it.getColumnIndex("expires"))
            }
        }
        return Pair(value, Pair(updated, expires))
    }

    /**
     * Writes expires as 0, whereas putCache in AccountLocalDataSource writes 30000.
     */
    fun saveLine(lineConfig: String) {
        val (cachedValue, _) = queryCache("line")
        val db: SQLiteDatabase? = dbManager.database
        val values = ContentValues().apply {
            put("key", "line")
            put("value", lineConfig)
            put("updated", System.currentTimeMillis())
            put("expires", 0)
        }
        // also returns the non-null cachedValue, so the insert branch runs only when no cached
        // value was read.
        cachedValue?.also {
            db?.update("lets_cache_info", values, "key=?", arrayOf("line"))
        } ?: {
            db?.insert("lets_cache_info", null, values)
        }.invoke()
    }

    fun clearLineCache() {
        val db: SQLiteDatabase? = dbManager.database
        db?.delete("lets_cache_info", "key=?", arrayOf("line"))
    }

    /**
     * Returns the version string from the cached line JSON. It returns an empty string when
     * nothing is cached, when the JSON does not parse, or when there is no version field.
     */
    val localVersion: String
        get() {
            val cache: Pair<String?, Pair<Long, Long>> = queryCache("line")
            cache.first ?: return ""
            try {
                val json = JSONObject(cache.first!!)
                return json.optString("version", "")
            } catch (ignore: Exception) {
            }
            return ""
        }

    val dbManager: DbManager
        get() = DbManager.getInstance()

    companion object {

        private var INSTANCE: LineCache? = null

        fun getInstance(): LineCache {
            if (INSTANCE == null) {
                synchronized(LineCache::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = LineCache()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
