/*
 * Runs one API call as an RxJava Observable: it logs the request, fetches an API agent
 * asynchronously, starts a Firebase Performance HTTP metric and hands the serialized JSON
 * parameters to the agent. The agent's callback fills in the trace from the result's monitor info,
 * checks the body for gid/rid changes, then emits the result on success or turns the error
 * category string into a specific exception. The work is subscribed on the io scheduler, and debug
 * log hooks mark the start, success and failure. A "changed" error can also overwrite the current
 * account through the shared local data source.
 */
package api.request

import android.text.TextUtils
import app.ads.config.Account
import app.ads.config.MonitorInfo
import app.ads.config.UpgradeInfo
import app.cache.AccountLocalDataSource
import app.event.message.IdChangedMessage
import app.event.message.MonitorInfoMessage
import app.helper.LogFile
import app.helper.logMessage
import app.network.ProxyServiceManager
import app.network.method.HttpMethodResolver
import app.res.StringRes
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.APIUpgradeException
import com.valtavo.logic.core.exception.RidNotMatchException
import com.valtavo.logic.core.exception.UseCaseException
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import sdk.core.analytics.AnalyticsReporter
import java.net.HttpURLConnection
import java.util.Locale

object ApiRequests {
    /**
     * Created once when the object is first used and shared by every request; only the "changed"
     * error path writes to it.
     */
    private val accountDataLocalSource: AccountLocalDataSource = AccountLocalDataSource.getInstance()

    /**
     * func only labels log lines. reqParam supplies "uri" and "method" and is sent whole as a
     * string. isNeedCheckIdHadChanged decides whether a "changed" error saves the returned
     * gid/rid. isNeedConnectCustomerService picks between the two network-error exceptions. The
     * Observable either emits one ApiResult and completes, or ends with exactly one error.
     */
    fun request(
        func: String,
        reqParam: JSONObject,
        isNeedCheckIdHadChanged: Boolean, isNeedConnectCustomerService: Boolean
    ): Observable<ApiResult> {
        // The Observable is cold, so each subscription repeats the logging, the agent lookup, the
        // trace and the call itself.
        return Observable.create<ApiResult> { emitter ->
            val uri = reqParam.optString("uri")
            val method = reqParam.optString("method")
            // This is an exact string match against the platform key plus the path, so any other
            // suffix or query string goes through LogFile.log.
            if (uri == LetsBaseApplication.instance.platformKey + "/app/log" || uri == LetsBaseApplication.instance.platformKey + "/app/log/auto") {
                // log upload calls are logged without being saved
                LogFile.logIgnored("$func call api : $reqParam")
            } else {
                LogFile.log("$func call api : $reqParam")
            }

            // Errors from the agent lookup are passed straight to the emitter. A null agent is
            // treated as a failure and does not throw.
            ApiAgentManager.getInstance().getApiAgentAsync().subscribe({ apiAgent ->
                if (apiAgent == null) {
                    LogFile.log("api agent is null")
                    // -10 is the generic code used here for a missing agent, a null result, a null
                    // request handle and an upgrade error without a payload.
                    emitter.onError(UseCaseException(-10, null, null))
                    return@subscribe
                }

                // The trace URL comes from a string template filled with the request uri, so
                // metrics are grouped per uri and not per real host.
                val virtualApiUri: String = String.format(
                    LetsBaseApplication.instance.getString(StringRes.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE),
                    uri
                )
                val trace =
                    Firebase.performance
                        .newHttpMetric(virtualApiUri, HttpMethodResolver.toMethodName(method))


                trace.start()

                // The country falls back to "-" both when the key is absent and when decodeString
                // returns null.
                val country = LetsBaseApplication.mmkv
                    .decodeString("user_current_country", "-") ?: "-"
                // The value is uppercased with the default locale, so "us" is recorded as "US".
                trace.putAttribute(
                    "UserCountry", country.uppercase(Locale.getDefault())
                )

                // callApi takes the serialized parameters and a callback that receives the result.
                // The handle it returns is checked for null after the call.
                val request =
                    apiAgent.callApi(reqParam.toString()) { apiResult ->
                        trace.putAttribute(
                            "Connection",
                            ProxyServiceManager.getInstance().getVpnStatusMessage().vpnStatusForLogic.getDIStrForFirebasePerformance()
                        )
                        if (apiResult != null) {
                            val monitorInfo = apiResult.monitorInfo
                            val code = apiResult.code.toInt()
                            val body = apiResult.body
                            val error = apiResult.error
                            // monitorInfo must be valid JSON, because the JSONObject constructor
                            // throws on anything else.
                            val monitor: MonitorInfo? = MonitorInfo.parser.parseFromJson(JSONObject(monitorInfo))
                            monitor?.let {
                                // A MonitorInfoMessage is posted only when the monitor has no
                                // result string. The report call and the trace attributes run
                                // either way.
                                if (Strings.isNullOrEmpty(it.result)) {
                                    EventBus.getDefault().post(MonitorInfoMessage(monitorInfo))
                                }
                                it.report()
                                // An empty or null result is recorded as "<not set>" so the
                                // attribute is always present.
                                trace.putAttribute(
                                    "Result",
                                    if (!Strings.isNullOrEmpty(it.result)) it.result else "<not set>"
                                )
                                // The trace's request and response payload sizes are taken from
                                // the monitor's listIdle and scanIp fields, not from the real
                                // message sizes.
                                trace.setRequestPayloadSize(it.listIdle)
                                trace.setResponsePayloadSize(it.scanIp)
                            }
                            trace.setResponseContentType("application/json")
                            // The recorded code is only ever 200 or 500, based on isSuccessful,
                            // whatever the numeric code in the result is.
                            trace.setHttpResponseCode(if (apiResult.isSuccessful) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                            AnalyticsReporter.stopTrace(trace)
                            // This runs on both success and failure, before anything is emitted.
                            IdChangedMessage.checkIdHadChanged(body) // check whether gid & rid changed
                            if (apiResult.isSuccessful) {
                                // responses carrying base64_image are not logged
                                if (!body.contains("base64_image")) {
                                    LogFile.log("$func: success $error $code body:$body")
                                }
                                // onNext followed at once by onComplete makes this a single-value
                                // stream.
                                emitter.onNext(apiResult)
                                emitter.onComplete()
                            } else {

                                // Every failure is logged with its full body, unlike success,
                                // where bodies containing base64_image are skipped.
                                LogFile.log("$func: failed $error $code body:$body")

                                // 各种不同的错误处理
                                when {
                                    // server 错误
                                    error.equals("server", ignoreCase = true) -> {
                                        // The default message is built from the numeric code. A
                                        // non-empty body replaces it with the body's "error"
                                        // field, which becomes "" if that key is missing. For
                                        // example, code 502 with body {"error":"busy"} gives
                                        // "busy".
                                        var feedback: String? = String.format(
                                            LetsBaseApplication.instance.getString(StringRes.toast_error_api),
                                            code
                                        )
                                        if (!TextUtils.isEmpty(body)) {
                                            // The body must be JSON here, because JSONObject
                                            // throws otherwise. The same holds for the changed,
                                            // params and upgrade branches.
                                            feedback = JSONObject(body).optString("error")
                                        }
                                        emitter.onError(
                                            UseCaseException(
                                                -13,
                                                feedback,
                                                null
                                            )
                                        )
                                    }
                                    // 网络错误
                                    error.equals("network", ignoreCase = true) -> {
                                        // Only this branch passes the extra true argument to
                                        // UseCaseException, with code -15 and the
                                        // check-environment text. Otherwise the code is -12 with
                                        // the network-error toast text.
                                        if (isNeedConnectCustomerService)
                                            emitter.onError(
                                                UseCaseException(
                                                    -15,
                                                    LetsBaseApplication.instance.getString(StringRes.dialog_desc_check_env),
                                                    null,
                                                    true
                                                )
                                            )
                                        else
                                            emitter.onError(
                                                UseCaseException(
                                                    -12,
                                                    LetsBaseApplication.instance.getString(StringRes.toast_net_error),
                                                    null
                                                )
                                            )
                                    }
                                    // id 被修改
                                    error.equals("changed", ignoreCase = true) -> {
                                        val json = JSONObject(body)
                                        // optInt gives 0 when "status" is absent, so
                                        // RidNotMatchException can carry 0.
                                        val status = json.optInt("status")
                                        if (isNeedCheckIdHadChanged) {
                                            // The saved Account has only gearId and regId set from
                                            // the body. The exception below is raised whether or
                                            // not this save runs.
                                            val account = Account()
                                            account.gearId = json.optString("gid")
                                            account.regId = json.optString("rid")
                                            accountDataLocalSource.saveCurrentAccount(account)
                                        }
                                        emitter.onError(RidNotMatchException(status))
                                    }
                                    // 服务器参数错误
                                    error.equals("params", ignoreCase = true) -> {
                                        val json = JSONObject(body)
                                        val status = json.optInt("status")
                                        val err = json.optString("error")
                                        // The server's own status and error text become the
                                        // exception code and message. For example,
                                        // {"status":4001,"error":"bad"} gives
                                        // UseCaseException(4001, "bad").
                                        emitter.onError(UseCaseException(status, err, null))
                                    }
                                    // 有升级
                                    error.equals("upgrade", ignoreCase = true) -> {
                                        val json = JSONObject(body)

                                        // optJSONObject returns null when "upgrade" is missing or
                                        // is not an object, and that case falls back to -10.
                                        val upgradeJSON: JSONObject? = json.optJSONObject("upgrade")
                                        if (upgradeJSON != null) {
                                            val upgradeInfo: UpgradeInfo = UpgradeInfo.parser.parseFromJson(upgradeJSON)
                                            emitter.onError(
                                                APIUpgradeException(
                                                    upgradeInfo
                                                )
                                            )
                                        } else {
                                            emitter.onError(
                                                UseCaseException(
                                                    -10,
                                                    null,
                                                    null
                                                )
                                            )
                                        }
                                    }
                                    // This shares -15 with the customer-service network case but
                                    // omits the extra flag.
                                    error.equals("unknown", ignoreCase = true) -> {
                                        emitter.onError(
                                            UseCaseException(
                                                -15,
                                                LetsBaseApplication.instance.getString(StringRes.have_unkonw_error),
                                                null
                                            )
                                        )
                                    }
                                    else -> {
                                        // Unrecognised categories keep the result's numeric code
                                        // as the exception code and format it into the message.
                                        emitter.onError(
                                            UseCaseException(
                                                code,
                                                String.format(
                                                    LetsBaseApplication.instance.getString(StringRes.toast_error_api),
                                                    code
                                                ),
                                                null
                                            )
                                        )
                                    }
                                }
                            }

                            // This runs after every non-null result, once its fields have been
                            // read and the emitter has been signalled.
                            apiResult.destroy()
                        } else {
                            // A null result still marks the trace 500 and stops it directly,
                            // without the monitor attributes or the id-change check.
                            trace.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                            trace.stop()
                            emitter.onError(UseCaseException(-10, null, null))
                        }
                    }
                // A null handle from callApi is logged with the parameters and reported as -10.
                if (request == null) {
                    LogFile.log("$func: req is null reqParam=$reqParam")
                    emitter.onError(UseCaseException(-10, null, null))
                }
            }, { throwable -> emitter.onError(throwable) })
        }
        .subscribeOn(Schedulers.io())
        .doOnSubscribe { logMessage("api", "debug api request start: $func") }
        .doOnNext { logMessage("api", "debug api request success: $func") }
        .doOnError { logMessage("api", "debug api request failed: $func") }
    }

}
