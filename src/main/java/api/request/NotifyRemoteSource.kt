/*
 * Fetches app notice data from the platform's /app/notice endpoint and delivers it as an Rx value.
 * getNotifyData defers requestNotice until subscription on the io scheduler; requestNotice sends a
 * GET descriptor through ApiRequests.request and routes the result to onNoticeResponse and any
 * failure to onNoticeError, both writing to the caller's emitter.
 */
package api.request

import app.ads.config.DialogInfo
import app.usecase.GetNotifyDataRequestValue
import app.usecase.GetNotifyDataResponseValue
import app.helper.LogFile
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class NotifyRemoteSource {

    /**
     * requestValue is never read, and the URI carries no query parameters.
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): Observable<GetNotifyDataResponseValue> {
        return Observable.create<GetNotifyDataResponseValue> { emitter ->
            requestNotice("getNotifyData", emitter)
        }
            .subscribeOn(Schedulers.io())
    }

    private fun requestNotice(func: String, emitter: ObservableEmitter<GetNotifyDataResponseValue>) {
        val uri = LetsBaseApplication.instance.platformKey + "/app/notice"
        val reqParam = JSONObject().apply {
            put("method", "GET")
            put("classify", "general")
            put("uri", uri)
        }
        ApiRequests.request(func, reqParam, true, false)
            .subscribe({ onNoticeResponse(emitter, func, it) }, { onNoticeError(emitter, it) })
    }

    private fun onNoticeResponse(emitter: ObservableEmitter<GetNotifyDataResponseValue>, func: String, result: ApiResult) {
        // The HTTP code is not checked; it is read only for the log line, so success depends
        // solely on the body status.
        val code = result.code.toInt()
        val body = result.body
        val error = result.error
        // A body that is not valid JSON makes this constructor throw JSONException.
        val resultBodyJson = JSONObject(body)
        val resultBodyStatus = resultBodyJson.optInt("status")
        val resultBodyError = resultBodyJson.optString("error")
        if (resultBodyStatus == 0) {
            val dialogInfo = DialogInfo.parser.parseFromJson(resultBodyJson)
            // The raw body string is passed on rather than the parsed JSON, together with the
            // dialog info parsed from it.
            emitter.onNext(GetNotifyDataResponseValue(body, dialogInfo))
        } else {
            // The log line records the transport error and code alongside the body before the
            // error is raised.
            LogFile.log("$func error: $error $code body:$body")
            emitter.onError(UseCaseException(resultBodyStatus, resultBodyError, resultBodyJson))
        }
    }

    private fun onNoticeError(emitter: ObservableEmitter<GetNotifyDataResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
    }

    companion object {

        private var instance: NotifyRemoteSource? = null

        fun getInstance(): NotifyRemoteSource {
            if (instance == null) {
                synchronized(NotifyRemoteSource::class.java) {
                    if (instance == null) {
                        instance = NotifyRemoteSource()
                    }
                }
            }
            return instance!!
        }
    }

}
