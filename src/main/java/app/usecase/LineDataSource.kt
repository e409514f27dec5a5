package app.usecase

import app.cache.LineCache
import api.request.LineRemoteSource
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads line data from the local cache or the remote source.
 */
class LineDataSource private constructor(
    // Prevent direct instantiation.
    // 本地副本
    val localDataSource: LineCache,
    val remoteDataSource: LineRemoteSource
) {

    fun clear() {
        localDataSource.clearLineCache()
    }


    /**
     * Loads line data from the remote source when isRefreshFromRemote is set, otherwise from the
     * local cache.
     */
    fun getLine(requestValue: LoadLineRequestValue): Observable<LoadLineResponseValue> {
        return Observable.create<LoadLineResponseValue> { emitter ->
            if (requestValue.isRefreshFromRemote) {
                loadRemote(requestValue, emitter)
            } else {
                loadLocal(requestValue, emitter)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * A failed cache read falls through to the remote source, and a 304 from there reads the
     * cache once more (without going back to the remote source).
     */
    private fun loadLocal(requestValue: LoadLineRequestValue, emitter: ObservableEmitter<LoadLineResponseValue>) {
        localDataSource.loadLine(requestValue)
            .subscribe({ response ->
                emitter.onNext(response)
            }, {
                // Query failed, trigger remote query
                loadRemote(requestValue, emitter)
            })
    }


    private fun loadRemote(requestValue: LoadLineRequestValue, emitter: ObservableEmitter<LoadLineResponseValue>) {
        remoteDataSource.loadLine(requestValue)
            .subscribe({ response ->
                localDataSource.saveLine("${response.resultBodyJson}")
                emitter.onNext(response)
            }, {
                val e = it
                // "${e.message}" turns a null message into the text "null", so contains never
                // throws. Any message with "304" anywhere in it counts as not modified and is
                // served from the cache.
                if (e is UseCaseException && "${e.message}".contains("304")) {
                    localDataSource.loadLine(requestValue).subscribe({ response -> emitter.onNext(response) }, { t -> emitter.onError(t) })
                } else {
                    emitter.onError(it)
                }
            })
    }


    fun getVersion(): String {
        return localDataSource.localVersion
    }


    companion object {
        private var INSTANCE: LineDataSource? = null

        /**
         * @param lineDataLocalSource  the device storage lineData source
         * *
         */
        fun getOrCreate(
            lineDataLocalSource: LineCache,
            lineDataRemoteSource: LineRemoteSource
        ): LineDataSource {
            // Once an instance exists, later calls return it and ignore the sources passed in.
            if (INSTANCE == null) {
                synchronized(LineDataSource::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE =
                            LineDataSource(
                                lineDataLocalSource,
                                lineDataRemoteSource
                            )
                    }
                }
            }
            return INSTANCE!!
        }
    }

    fun saveLine(json: String) {
        localDataSource.saveLine(json)
    }


}
