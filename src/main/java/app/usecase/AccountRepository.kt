/*
 * Loads, caches and forwards account data by combining a local data source with a remote one, each
 * call returning an RxJava Observable created on the IO scheduler. A remote account load or login
 * also writes its settings as side effects: ad config, the apps to check, the account itself and
 * several preference keys. getAccount picks the local or remote path from the request flag, and a
 * local failure with code -50 falls through to the remote path on the same emitter. Dialog images
 * are fetched remotely and cached by key, and one shared instance comes from Factory.getInstance.
 */
package app.usecase

import android.text.TextUtils
import app.event.message.SniHostMessage
import app.helper.ExternalIntents
import app.helper.iterate
import ads.manager.AdsManager
import app.cache.AccountLocalDataSource
import api.request.AccountDataSource
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class AccountRepository(
    private val localDataSource: AccountLocalDataSource,
    private val remoteDataSource: AccountDataSource
) {

    /**
     * Loads the account from the remote source, stores it locally and applies the returned settings.
     */
    fun getAccountFromRemoteDataSource(
        requestValue: LoadAccountRequestValue,
        emitter: ObservableEmitter<LoadAccountResponseValue>
    ) {
        // Side effects run in order before the response is emitted: ad config, check-apps list,
        // account save, then the preference keys and the SNI host event.
        remoteDataSource.loadAccount(requestValue).subscribe({ responseValue ->
            AdsManager.getInstance().saveAdConfig(responseValue.responseMsg?.toString())
            val checkApps = responseValue.responseMsg?.optJSONArray("check_apps")
            storeNeedCheckApps(checkApps?.toString())
            // The local save is subscribed with empty handlers, so if it fails the emitter still
            // gets the response and no error.
            localDataSource
                .saveAccount(responseValue.userInfo)
                .subscribe({}, {})
            val code = responseValue.userInfo.code
            // A null code is stored as "", so external_link is overwritten on every successful
            // load.
            LetsBaseApplication.preferences.putString("external_link", code ?: "")
            responseValue.responseMsg?.let { responseMsg ->
                val arrAutoLog = responseMsg.optJSONArray("auto_log")
                // A missing or empty auto_log array leaves any previously stored auto_log_id
                // unchanged.
                if (arrAutoLog != null && arrAutoLog.length() > 0) {
                    LetsBaseApplication.preferences.putString("auto_log_id", arrAutoLog.toString())
                }
            }
            val userName = responseValue.userInfo.name
            //login success tag
            if (!TextUtils.isEmpty(userName) && !userName!!.contains(
                    "-",
                    true
                )
            ) {
                userName?.let {
                    LetsBaseApplication.preferences.putString("user_login_account_name", it)
                }
                LetsBaseApplication.preferences.putBoolean("user_login_success", true)
            }
            // optString gives "" for a missing key, so abTest is overwritten with "" whenever
            // responseMsg exists but has no ab_test.
            responseValue.responseMsg?.optString("ab_test")?.let {
                LetsBaseApplication.preferences.putString("abTest", it)
            }

            responseValue.snihost?.let {
                // The check is on the array's JSON text, so an empty array ("[]") still passes and
                // gets posted.
                if (!TextUtils.isEmpty(it.toString())) {
                    EventBus.getDefault().post(SniHostMessage(it.toString()))
                }
            }
            // Only onNext is called here; the Observable is not completed on this path.
            emitter.onNext(responseValue)

        }, {
            emitter.onError(it)
        })
    }

    fun getAccountFromLocalDataSource(
        requestValue: LoadAccountRequestValue,
        emitter: ObservableEmitter<LoadAccountResponseValue>
    ) {
        localDataSource.loadCurrentAccount(requestValue).subscribe(
            { responseValue -> emitter.onNext(responseValue) },
            {
                if (it is UseCaseException) {
                    // Error code -50 falls back to the remote source
                    if (it.code == -50) {
                        // The remote load reuses the same emitter, so the subscriber gets the
                        // remote result in place of the local one. checkApps is not filled on this
                        // path and goes out as the request already carries it.
                        getAccountFromRemoteDataSource(requestValue, emitter)
                    } else {
                        emitter.onError(it)
                    }
                } else {
                    emitter.onError(it)
                }
            }
        )
    }

    /**
     * Returns null when nothing is cached. Otherwise it keeps the "app" names of entries whose
     * "package" is installed: [{app:"A",package:"p.a"},{app:"B",package:"p.b"}] with only p.a
     * installed gives ["A"].
     */
    fun readCheckAppsDataResult(): JSONArray? {
        return localDataSource.getCheckApps()?.let { jsonArray ->
            val list = JSONArray()
            jsonArray.iterate().forEach {
                val display = it.optString("app")
                val packageName = it.optString("package")
                if (ExternalIntents.isPackageInstalled(packageName)) {
                    list.put(display)
                }
            }
            return@let list
        }
    }

    fun saveDialogImgResources(imgKey: String, content: String) {
        localDataSource.saveImage(imgKey, content)
    }

    fun storeNeedCheckApps(content: String?) {
        localDataSource.saveCheckApps(content)
    }

    /**
     * Only locally cached images are cleared; the account and check-apps data stay.
     */
    fun clearCache() {
        localDataSource.clearLocalImages()
    }

    /**
     * The work starts only on subscription, on an IO thread; the remote path first attaches the
     * installed check-apps list to the request.
     */
    fun getAccount(requestValue: LoadAccountRequestValue): Observable<LoadAccountResponseValue> {
        return Observable
            .create<LoadAccountResponseValue> { emitter ->
                if (requestValue.isRefreshFromRemote) {
                    requestValue.checkApps = readCheckAppsDataResult()
                    getAccountFromRemoteDataSource(requestValue, emitter)
                } else {
                    getAccountFromLocalDataSource(requestValue, emitter)
                }
            }.subscribeOn(Schedulers.io())
    }

    fun readCachedImg(imgKey: String): String? {
        return localDataSource.getCachedImage(imgKey)
    }

    fun getDialogImg(dialogImg: String): Observable<DialogImgResponseValue> {
        return Observable
            .create<DialogImgResponseValue> { emitter ->
                remoteDataSource.loadDialogImg(dialogImg).subscribe(
                    { responseValue: DialogImgResponseValue ->
                        val jsonImg = responseValue.json.toString()
                        // The whole response JSON is cached as text under the requested key, which
                        // readCachedImg later returns.
                        saveDialogImgResources(dialogImg, jsonImg)
                        emitter.onNext(responseValue)
                    },
                    { emitter.onError(it) }
                )
            }
            .subscribeOn(Schedulers.io())
    }

    fun uploadLog(log: String): Observable<LogUploadResponseValue> {
        return Observable
            .create<LogUploadResponseValue> { emitter ->
                remoteDataSource.uploadLog(log).subscribe(
                    { m -> emitter.onNext(m) },
                    { emitter.onError(it) }
                )
            }.subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the load path, the response is emitted only after the local account save succeeds,
     * and a save failure errors the stream.
     */
    fun login(alias: String, root: Int, androidId: String): Observable<LoginResponseValue> {
        return Observable
            .create<LoginResponseValue> { emitter ->
                remoteDataSource.login(alias, root, androidId)
                    .subscribe(
                        { responseValue ->
                            AdsManager.getInstance().saveSecondaryAdConfig(responseValue.responseMsg?.toString())
                            val checkApps =
                                responseValue.responseMsg?.optJSONArray("check_apps")
                            storeNeedCheckApps(checkApps?.toString())
                            localDataSource.saveAccount(responseValue.account)
                                .subscribe({ account ->
                                    emitter.onNext(
                                        LoginResponseValue(
                                            null,
                                            responseValue.statusCode,
                                            responseValue.account,
                                            responseValue.loginTip,
                                            responseValue.apiDialogInfo,
                                            responseValue.country
                                        )
                                    )
                                }, { t ->
                                    emitter.onError(t)
                                })
                        },
                        { emitter.onError(it) }
                    )
            }
            .subscribeOn(Schedulers.io())
    }

    companion object Factory {
        private var instance: AccountRepository? = null

        fun getInstance(
            accountDataLocalSource: AccountLocalDataSource,
            accountDataRemoteSource: AccountDataSource
        ): AccountRepository {
            // Double-checked creation: the sources given on the first call are kept, and arguments
            // on later calls are ignored.
            if (null == instance) {
                synchronized(AccountRepository::class.java) {
                    if (null == instance) {
                        instance = AccountRepository(
                            accountDataLocalSource,
                            accountDataRemoteSource
                        )
                    }
                }
            }
            return instance!!
        }
    }
}
