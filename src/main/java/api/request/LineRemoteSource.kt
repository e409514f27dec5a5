/*
 * Fetches the node list for a requested version from the platform's /nodes endpoint and delivers
 * it as one Rx value. loadLine defers requestLineNodes until subscription on the io scheduler, and
 * the result of ApiRequests.request is routed to onLineResponse or onLineError, both feeding the
 * same emitter. A value is emitted only when the HTTP code is 200, the body status is 0 and at
 * least one node parses; the other outcomes end in onError.
 */
package api.request

import app.ads.config.DialogInfo
import app.ads.config.LineBean
import app.usecase.LoadLineRequestValue
import app.usecase.LoadLineResponseValue
import app.helper.LogFile
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import java.net.HttpURLConnection

class LineRemoteSource {

    /**
     * Cold observable: each subscription sends a new request, and "loadLine" is passed as the call
     * name and reused in the failure log line.
     */
    fun loadLine(requestValue: LoadLineRequestValue): Observable<LoadLineResponseValue> {
        return Observable.create<LoadLineResponseValue> { emitter ->
            requestLineNodes(requestValue, "loadLine", emitter)
        }
            .subscribeOn(Schedulers.io())
    }

    private fun requestLineNodes(
        requestValue: LoadLineRequestValue,
        func: String,
        emitter: ObservableEmitter<LoadLineResponseValue>
    ) {
        // The version is appended as is; for example, version 12 gives platformKey +
        // "/nodes?version=12".
        val uri = LetsBaseApplication.instance.platformKey + "/nodes?version=" + requestValue.version
        val reqParam = JSONObject().apply {
            put("method", "GET")
            put("classify", "general")
            put("uri", uri)
        }
        ApiRequests.request(func, reqParam, true, false)
            .subscribe({ onLineResponse(emitter, func, it) }, { onLineError(emitter, it) })
    }

    private fun onLineResponse(emitter: ObservableEmitter<LoadLineResponseValue>, func: String, result: ApiResult) {
        val code = result.code.toInt()
        val body = result.body
        val error = result.error
        // Checks happen in order: first the transport code, then the body's own status (optInt
        // yields 0 when the key is missing), then whether the node list is non-empty.
        if (code == HttpURLConnection.HTTP_OK) {
            val resultBodyJson = JSONObject(body)
            val resultBodyStatus = resultBodyJson.optInt("status")
            val resultBodyError = resultBodyJson.optString("error")
            if (resultBodyStatus == 0) {
                val lineBean = LineBean.parseFromJson(resultBodyJson)
                val lineNodes = lineBean.lineNodes
                if (lineNodes == null || lineNodes.size == 0) {
                    // Status is 0 on this path, so the error carries code 0, no message, and the
                    // full JSON.
                    emitter.onError(UseCaseException(resultBodyStatus, null, resultBodyJson))
                } else {
                    // This removal mutates the same object that LoadLineResponseValue receives, so
                    // the caller's JSON has no status key.
                    resultBodyJson.remove("status")
                    val dialogInfo = DialogInfo.parser.parseFromJson(resultBodyJson)
                    emitter.onNext(LoadLineResponseValue(resultBodyJson, lineBean, dialogInfo))
                    emitter.onComplete()
                }
            } else {
                emitter.onError(UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson))
            }
        } else {
            // Only transport-level failures are logged here; body-status failures are not.
            LogFile.log("$func error: $error $code body:$body")
            emitter.onError(UseCaseException(code, result.errorMsg, null))
        }
    }

    private fun onLineError(emitter: ObservableEmitter<LoadLineResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
    }

    companion object {

        private var instance: LineRemoteSource? = null

        /**
         * Lazy double-checked singleton guarded by the class lock.
         */
        fun getInstance(): LineRemoteSource {
            if (instance == null) {
                synchronized(LineRemoteSource::class.java) {
                    if (instance == null) {
                        instance = LineRemoteSource()
                    }
                }
            }
            return instance!!
        }
    }
}
