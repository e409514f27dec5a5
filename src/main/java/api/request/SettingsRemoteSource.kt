/*
 * Calls two platform endpoints: one posts an automatic log upload and the other fetches upgrade
 * information. Each public method defers a private request builder until subscription on the io
 * scheduler. The builder sends a descriptor through ApiRequests.request, and a paired response
 * handler and error handler write to the caller's emitter. The upgrade query differs depending on
 * whether a stored marker of a successful connection exists in mmkv.
 */
package api.request

import app.ads.config.DialogInfo
import app.usecase.AutoUpLogResponseValue
import app.usecase.LoadUpdateInfoResponseValue
import app.helper.ExternalIntents
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.data.bean.UpdateInfo
import com.valtavo.logic.core.exception.UseCaseException
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class SettingsRemoteSource {

    /**
     * upLog and name are sent in the POST body under the keys log and name.
     */
    fun autoUpLog(upLog: String, name: String): Observable<AutoUpLogResponseValue> {
        return Observable.create<AutoUpLogResponseValue> { emitter ->
            requestAutoUpLog("autoUpLog", upLog, name, emitter)
        }
            .subscribeOn(Schedulers.io())
    }

    fun loadUpdateInfo(): Observable<LoadUpdateInfoResponseValue> {
        return Observable.create<LoadUpdateInfoResponseValue> { emitter ->
            requestUpdateInfo("loadUpdateInfo", emitter)
        }.subscribeOn(Schedulers.io())
    }

    private fun requestAutoUpLog(
        func: String,
        upLog: String,
        name: String,
        emitter: ObservableEmitter<AutoUpLogResponseValue>
    ) {
        val reqParamBody = JSONObject().apply {
            put("log", upLog)
            put("name", name)
        }
        val uri = LetsBaseApplication.instance.platformKey + "/app/log/auto"
        val reqParam = JSONObject().apply {
            put("method", "POST")
            put("classify", "general")
            put("uri", uri)
            // The body is nested in the descriptor as a JSON string, not as an object.
            put("body", reqParamBody.toString())
        }
        ApiRequests.request(func, reqParam, true, false)
            .subscribe({ onAutoUpLogResponse(emitter, it) }, { onAutoUpLogError(emitter, it) })
    }

    /**
     * Any delivered ApiResult counts as success; its code and body are not inspected, and an empty
     * AutoUpLogResponseValue is emitted.
     */
    private fun onAutoUpLogResponse(emitter: ObservableEmitter<AutoUpLogResponseValue>, result: ApiResult) {
        emitter.onNext(AutoUpLogResponseValue())
    }

    private fun onAutoUpLogError(emitter: ObservableEmitter<AutoUpLogResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
    }

    private fun requestUpdateInfo(func: String, emitter: ObservableEmitter<LoadUpdateInfoResponseValue>) {
        val uri: String
        // The 0L default means the key has never been written, and that case sends only has_google
        // without a country.
        val firstConnectedTip = LetsBaseApplication.mmkv.decodeLong("first_connected_succeed_tip", 0L)
        if (firstConnectedTip == 0L) { // No succeed connecting has been done so far
            uri = LetsBaseApplication.instance.platformKey +
                    "/app/upgrade?has_google=" + ExternalIntents.isPlayStoreInstalled()
        } else {
            // The country falls back to "00" when it is unset; for example, a stored country of FR
            // gives /app/upgrade?country=FR&has_google= followed by the isPlayStoreInstalled
            // result.
            val country = LetsBaseApplication.mmkv.decodeString("user_current_country", "00")
            uri = LetsBaseApplication.instance.platformKey +
                    "/app/upgrade?country=" + country +
                    "&has_google=" + ExternalIntents.isPlayStoreInstalled()
        }
        val reqParam = JSONObject().apply {
            put("method", "GET")
            put("classify", "general")
            put("uri", uri)
        }
        ApiRequests.request(func, reqParam, true, false)
            .subscribe({ onUpdateInfoResponse(emitter, it) }, { onUpdateInfoError(emitter, it) })
    }

    private fun onUpdateInfoResponse(emitter: ObservableEmitter<LoadUpdateInfoResponseValue>, result: ApiResult) {
        // As with notices, the transport code is ignored and success means body status 0;
        // UpdateInfo and DialogInfo are both parsed from the same JSON.
        val body = result.body
        val resultBodyJson = JSONObject(body)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")
        if (resultBodyStatus == 0) {
            val updateInfo = UpdateInfo.parser.parseFromJson(resultBodyJson)
            val dialogInfo = DialogInfo.parser.parseFromJson(resultBodyJson)
            emitter.onNext(LoadUpdateInfoResponseValue(updateInfo, dialogInfo))
        } else {
            emitter.onError(UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson))
        }
    }

    private fun onUpdateInfoError(emitter: ObservableEmitter<LoadUpdateInfoResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
    }

    companion object {

        private var instance: SettingsRemoteSource? = null

        /**
         * Lazy double-checked singleton guarded by the class lock.
         */
        fun getInstance(): SettingsRemoteSource {
            if (instance == null) {
                synchronized(SettingsRemoteSource::class.java) {
                    if (instance == null) {
                        instance = SettingsRemoteSource()
                    }
                }
            }
            return instance!!
        }
    }
}
