/*
 * Turns the remote settings source's log upload and update-info calls into Observables that
 * subscribe on the IO scheduler. Each result is passed to onNext and each error to onError of the
 * outer emitter. One shared instance is built through getOrCreate, and the private constructor
 * allows no other way to make one.
 */
package app.usecase

import app.cache.SettingsCache
import api.request.SettingsRemoteSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads settings data from the remote source.
 */
class SettingsDataSource private constructor(
    // Prevent direct instantiation.
    // 本地副本
    settingsDataLocalSource: SettingsCache,
    val remoteDataSource: SettingsRemoteSource
) {
    companion object {
        private var INSTANCE: SettingsDataSource? = null

        /**
         * @param settingsDataLocalSource  the device storage settingsData source
         * *
         */
        fun getOrCreate(
            settingsDataLocalSource: SettingsCache,
            settingsDataRemoteSource: SettingsRemoteSource
        ): SettingsDataSource {

            // Checked once without the lock and again inside it, so concurrent first callers build
            // one instance; arguments passed on later calls are ignored.
            if (INSTANCE == null) {
                synchronized(SettingsDataSource::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE =
                            SettingsDataSource(
                                settingsDataLocalSource,
                                settingsDataRemoteSource
                            )
                    }
                }
            }

            return INSTANCE!!
        }
    }

    /**
     * The remote call is made only when the returned Observable is subscribed, and each
     * subscription makes a new call.
     */
    fun autoUpLog(upLog: String, name: String): Observable<AutoUpLogResponseValue> {
        return Observable.create<AutoUpLogResponseValue> { emitter ->
            subscribeAutoUpLog(upLog, name, emitter)
        }.subscribeOn(Schedulers.io())
    }

    fun loadUpdateInfo(): Observable<LoadUpdateInfoResponseValue> {
        return Observable.create<LoadUpdateInfoResponseValue> { emitter ->
            subscribeUpdateInfo(emitter)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * upLog and name are passed through unchanged, and the remote response object itself is
     * emitted.
     */
    private fun subscribeAutoUpLog(upLog: String, name: String, emitter: ObservableEmitter<AutoUpLogResponseValue>) {
        remoteDataSource.autoUpLog(upLog, name)
            .subscribe({ response -> onAutoUpLogNext(emitter, response) },
                { e -> onAutoUpLogError(emitter, e) })
    }

    private fun onAutoUpLogNext(emitter: ObservableEmitter<AutoUpLogResponseValue>, response: AutoUpLogResponseValue) {
        emitter.onNext(response)
    }

    private fun onAutoUpLogError(emitter: ObservableEmitter<AutoUpLogResponseValue>, e: Throwable) {
        emitter.onError(e)
    }

    /**
     * This takes no arguments, so every subscription makes the same parameterless request to the
     * remote source.
     */
    private fun subscribeUpdateInfo(emitter: ObservableEmitter<LoadUpdateInfoResponseValue>) {
        remoteDataSource.loadUpdateInfo()
            .subscribe({ response -> onUpdateInfoNext(emitter, response) },
                { e -> onUpdateInfoError(emitter, e) })
    }

    private fun onUpdateInfoNext(
        emitter: ObservableEmitter<LoadUpdateInfoResponseValue>,
        response: LoadUpdateInfoResponseValue
    ) {
        emitter.onNext(response)
    }

    /**
     * Errors are passed on as they are, with no retry.
     */
    private fun onUpdateInfoError(emitter: ObservableEmitter<LoadUpdateInfoResponseValue>, e: Throwable) {
        emitter.onError(e)

    }
}
