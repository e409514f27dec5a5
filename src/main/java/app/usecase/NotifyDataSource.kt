/*
 * Serves notice data as an Observable that runs on the IO scheduler. Remote results are written to
 * the local cache before they are emitted: the object goes in one part and its message array in
 * another. Cache results are emitted as they come. Errors from either source go straight to the
 * emitter. The cache also keeps the numbers of notices marked read.
 */
package app.usecase

import app.cache.NotifyDataCache
import api.request.NotifyRemoteSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

/**
 * Concrete implementation to load notification data from the data sources into a cache.
 */

 class NotifyDataSource  {

    /**
     * 远程数据源
     */
    private lateinit var remoteDataSource: NotifyRemoteSource

    /**
     * 本地缓存
     */
    private lateinit var localDataSource: NotifyDataCache

    /**
     * This constructor is public, so instances can also be built directly; getOrCreate only caches
     * the first one it makes.
     */
    constructor(
        // 远程数据源
        notifyDataRemoteDataSource: NotifyRemoteSource,
        // 本地数据源
        notifyDataLocalDataSource: NotifyDataCache
    ) {
        remoteDataSource = notifyDataRemoteDataSource
        localDataSource = notifyDataLocalDataSource
    }

    /**
     * 获取公告
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): Observable<GetNotifyDataResponseValue> {
        // Nothing runs until subscription; subscribeOn moves the source choice and both inner
        // subscriptions onto an IO thread.
        return Observable.create<GetNotifyDataResponseValue> { emitter ->
            subscribeNotifyData(requestValue, emitter)
        }.subscribeOn(Schedulers.io())
    }

    private fun subscribeNotifyData(requestValue: GetNotifyDataRequestValue, emitter: ObservableEmitter<GetNotifyDataResponseValue>) {
        // The request flag alone picks the source; a failed cache read here is not retried from
        // the remote source.
        if (requestValue.isRefreshFromRemote) {
            remoteDataSource.getNotifyData(requestValue)
                .subscribe({ t ->

                        saveNotifyDataLocal(t.notifyData)
                        // Each save step parses notifyData on its own, so blanking "message" in
                        // the first does not remove the array that the second stores.
                        saveNotificationMsg(t.notifyData)

                    // This is reached only after both saves, so a JSONException from either one
                    // stops t from being emitted here.
                    emitter.onNext(t)
                }, { e -> onRemoteNotifyError(emitter, e) })
        } else {
            localDataSource.getNotifyData(requestValue)
                .subscribe({ t -> onLocalNotifyData(emitter, t) }, { e -> onLocalNotifyError(emitter, e) })
        }
    }

    /**
     * 标记公告已读
     */
    fun saveNumber(number: String) {
        localDataSource.addMarkRead(number)
    }


    fun getReadNumbers(): String? {
        return localDataSource.getMarkReadList();

    }

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    companion object {
        private var INSTANCE: NotifyDataSource? = null
        /**
         * @param notifyDataLocalDataSource  the local notify data source
         * *
         */
        fun getOrCreate(
            notifyDataRemoteDataSource: NotifyRemoteSource,
            notifyDataLocalDataSource: NotifyDataCache
        ): NotifyDataSource {
            if (INSTANCE == null) {
                synchronized(NotifyDataSource::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE =
                            NotifyDataSource(
                                notifyDataRemoteDataSource,
                                notifyDataLocalDataSource
                            )
                    }
                }
            }
            return INSTANCE!!
        }
    }

    private fun onRemoteNotifyError(emitter: ObservableEmitter<GetNotifyDataResponseValue>, e: Throwable) {
        emitter.onError(e)
    }

    private fun onLocalNotifyData(
        emitter: ObservableEmitter<GetNotifyDataResponseValue>,
        t: GetNotifyDataResponseValue
    ) {

        emitter.onNext(t)
    }

    private fun onLocalNotifyError(emitter: ObservableEmitter<GetNotifyDataResponseValue>, e: Throwable) {
        emitter.onError(e)
    }


    fun saveNotificationMsg(notifyData: String) {

        //Save message
        var obj = JSONObject(notifyData)

        // If "message" is missing or is not an array, optJSONArray gives null and the previously
        // saved list is left as it is.
        var strData = obj.optJSONArray("message")
        strData?.let {
            localDataSource.saveNotificationList(strData.toString())
        }
    }

    fun saveNotifyDataLocal(notifyData: String) {

        // Throws JSONException when notifyData is not a JSON object.
        var obj = JSONObject(notifyData)
        // The full object is stored with "message" blanked to an empty string. The message array
        // is kept apart by saveNotificationMsg.
        obj.put("message", "")
        localDataSource.replaceNotifyData(obj.toString())

    }
}
