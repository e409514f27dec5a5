/*
 * Wraps the account-related backend calls (account load, dialog image fetch, log upload and device
 * login) as RxJava Observables that run their work on the io scheduler. Each public method builds
 * a request JSON with method, classify, a uri under platformKey and an optional serialized body,
 * then passes it to ApiRequests.request. A handler parses the reply body: an accepted status
 * becomes onNext, and any other status becomes onError with a UseCaseException. loadAccount and
 * login also write values to mmkv, post InterComSupportChangedMessage and send analytics events,
 * and the isFirstTimeCall flag limits loadAccount's reporting to its first call.
 */
package api.request

import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams
import app.country.ValueHolder
import app.ads.config.Account
import app.ads.config.DialogInfo
import app.usecase.DialogImgResponseValue
import app.usecase.LoadAccountRequestValue
import app.usecase.LoadAccountResponseValue
import app.usecase.LogUploadResponseValue
import app.usecase.LoginResponseValue
import app.event.message.InterComSupportChangedMessage
import app.helper.DeviceInfoUtils
import app.helper.LogFile
import app.helper.NetworkUtils
import app.helper.SimulatorDetector
import app.notify.permission.NotificationSettings
import app.util.error.describeError
import com.google.common.base.Strings
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import falconapi.ApiAgent
import falconapi.ApiResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Locale

/**
 * 账号信息相关接口
 */
class AccountDataSource {
    /**
     * Read and cleared when loadAccount is called, not when the result is subscribed. Only the
     * Observable returned by the first call on this instance reports the API_* events, including
     * when that Observable is subscribed late or resubscribed.
     */
    private var isFirstTimeCall = true
    /**
     * Country and push token are captured when this method is called, so changes made before
     * subscription are not seen. If nothing is stored, country is "00". The token stays empty
     * unless notifications are enabled and the country does not contain "cn" (case-insensitive).
     * For example, "CN" gives "", while "US" gives the stored userFcmToken.
     */
    fun loadAccount(requestValue: LoadAccountRequestValue): Observable<LoadAccountResponseValue> {
        val flag = isFirstTimeCall
        isFirstTimeCall = false
        val country = LetsBaseApplication.mmkv.decodeString("user_current_country", "00") ?: "00"
        // A mutable holder passed into requestAccount, which reads its element only while building
        // the request body.
        val token = Ref.ObjectRef<String>()
        token.element = ""
        if (NotificationSettings.isNotificationEnabled()) {
            if (!country.contains("cn", true)) {
                token.element = LetsBaseApplication.mmkv.decodeString("userFcmToken", "") ?: ""
            }
        }
        // Shared by the three tracking callbacks. It is set at each subscription, so the elapsed
        // time is measured from subscribe and not from this call.
        val beginTime = Ref.LongRef()
        // The emitter gets exactly one onNext or onError from handleAccountResponse or the request
        // failure, and onComplete is never called, so downstream sees no completion.
        return Observable.create<LoadAccountResponseValue> {  requestAccount(requestValue, country, "loadAccount", token, it)
        }.subscribeOn(Schedulers.io()).doOnSubscribe {
                trackApiStart(beginTime, flag, it)
            }.doOnNext {
                trackApiSuccess(flag, beginTime, it)
            }.doOnNext {
            }.doOnError {
                trackApiError(flag, beginTime, it)
            }
    }

    // 仅首次调用时上报接口统计
    private fun trackApiStart(beginTime: Ref.LongRef, flag: Boolean, disposable: Disposable) {
        // Set whether or not the flag is true, so the two later callbacks always have a start
        // time.
        beginTime.element = System.currentTimeMillis()
        if (flag) {
            val params = EventParams()
            params.put("origin", "main")
            AnalyticsTracker.trackEvent(params, 3, "API_Call_Info")
            // The same params are sent once for each tracker id, 3 and 2.
            AnalyticsTracker.trackEvent(params, 2, "API_Call_Info")
        }
    }

    private fun trackApiSuccess(flag: Boolean, beginTime: Ref.LongRef, response: LoadAccountResponseValue) {
        if (flag) {
            val params = EventParams()
            params.put("origin", "main")
            // Milliseconds since subscription. For example, a start at 1000 and a success at 1350
            // give 350.
            params.put("Time", System.currentTimeMillis() - beginTime.element)
            params.put("Result", "Success")
            AnalyticsTracker.trackEvent(params, 3, "API_Success_Info")
            AnalyticsTracker.trackEvent(params, 2, "API_Success_Info")
        }
    }

    private fun trackApiError(flag: Boolean, beginTime: Ref.LongRef, throwable: Throwable) {
        if (flag) {
            val params = EventParams()
            params.put("origin", "main")
            params.put("Time", System.currentTimeMillis() - beginTime.element)
            // The error text is prefixed so the Result field tells success and failure apart
            // within one field.
            params.put("Result", "Error: " + throwable.describeError())
            AnalyticsTracker.trackEvent(params, 3, "API_Error_Info")
            AnalyticsTracker.trackEvent(params, 2, "API_Error_Info")
        }
    }

    /**
     * Builds the PATCH body. push_token is always sent, possibly empty. Notifications are checked
     * again here, at request time, to decide push_channel: "jpush" when the country contains "cn",
     * otherwise "fcm".
     */
    private fun requestAccount(requestValue: LoadAccountRequestValue, country: String, func: String, pushToken: Ref.ObjectRef<String>, emitter: ObservableEmitter<LoadAccountResponseValue>) {
        val body: JSONObject = JSONObject().apply{
            put("brand", DeviceInfoUtils.getDeviceBrand())
            put("type", DeviceInfoUtils.getDeviceType())
            put("push_token", pushToken.element)
            if (NotificationSettings.isNotificationEnabled()) {
                put("push_channel", if (country.contains("cn", true)) "jpush" else "fcm")
            }
            // apps is sent only when checkApps is non-null.
            requestValue.checkApps?.let { put("apps", it) }
            // A stored value of 0 (also the default when the key is absent) leaves out both
            // country and is_connected.
            val firstConnectedTip = LetsBaseApplication.mmkv.decodeLong("first_connected_succeed_tip", 0)
            if (firstConnectedTip != 0L) {
                put("country", country)
                put("is_connected", 1)
            }

            // mcc_mnc is left out when the operator lookup returns null.
            NetworkUtils.getDeviceNetworkOperator()?.let { put("mcc_mnc", it) }
        }
        // The body is sent as a string inside reqParam and not as a nested object.
        val uri = "${LetsBaseApplication.instance.platformKey}/device"
        val reqParam = JSONObject()
        reqParam.put("method", "PATCH")
        reqParam.put("classify", "general")
        reqParam.put("uri", uri)
        reqParam.put("body", body.toString())

        // The Disposable from this subscription is not kept. Errors from the request go straight
        // to the loadAccount emitter.
        ApiRequests.request(func, reqParam, true, false).subscribe({
            handleAccountResponse(emitter, it)
        }, { e ->
            emitter.onError(e)
        })
    }

    /**
     * JSONObject throws on a body that is not JSON. optInt returns 0 when status is absent, so
     * such a body takes the success branch.
     */
    private fun handleAccountResponse(emitter: ObservableEmitter<LoadAccountResponseValue>, response: ApiResult) {
        val body = JSONObject(response.getBody())
        val status = body.optInt("status")
        val error = body.optString("error")
        if (status == 0) {
            val domain = body.optJSONObject("domain")
            val userInfo = Account()
            userInfo.gearId = body.optString("gid")
            userInfo.regId = body.optString("rid")
            userInfo.name = body.optString("username")
            userInfo.edate = body.optLong("edate")
            // code falls back to "" when the domain object is missing, and sniHostArray is then
            // null.
            userInfo.code = domain?.optString("help") ?: ""

            val sniHostArray = domain?.optJSONArray("snihost")
            val logLevel = body.optString("log_level")

            val level = body.optString("level")
            // Case-insensitive mapping: "platinum" gives 3 and "standard" gives 2. Anything else,
            // including an empty or missing level, gives 0, and no value maps to 1.
            when {
                level.equals("platinum", true) -> {
                    userInfo.level = 3L
                }
                level.equals("standard",true) -> {
                    userInfo.level = 2L
                }
                else -> {
                    userInfo.level = 0L
                }
            }

            val registerTime = body.optLong("register_time")
            // Stores 0 when register_time is absent, overwriting any earlier value.
            LetsBaseApplication.mmkv.encode("APP_ACCOUNT_REGISTER_TIMER", registerTime)
            // Posted before onNext, so listeners can react before subscribers receive the account.
            EventBus.getDefault().post(InterComSupportChangedMessage())
            // The dialog is parsed from the whole reply body, not from a nested field.
            val dialog = DialogInfo.parser.parseFromJson(body)

            val mImgKey = body.optString("dialog_image")
            emitter.onNext(LoadAccountResponseValue(body, userInfo, mImgKey, sniHostArray, logLevel, dialog,true))
        } else {
            emitter.onError(UseCaseException(status, error, body))
        }
    }

    /**
     * dialogImg is inserted into the path as is, giving GET platformKey/app/dialog/<dialogImg>.
     */
    fun loadDialogImg(dialogImg: String): Observable<DialogImgResponseValue> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<DialogImgResponseValue> ->
            requestDialogImg(dialogImg, "loadRemoteDialogImgResources", emitter)
        }).subscribeOn(Schedulers.io())
    }

    private fun requestDialogImg(dialogImg: String, func: String, emitter: ObservableEmitter<DialogImgResponseValue>) {
        val uri = "${LetsBaseApplication.instance.platformKey}/app/dialog/$dialogImg"
        val reqParam = JSONObject()
        reqParam.put("method", "GET")
        reqParam.put("classify", "general")
        reqParam.put("uri", uri)

        ApiRequests.request(func, reqParam, true, false).subscribe({ result -> handleDialogResponse(emitter, result) }) { th -> emitter.onError(th) }
    }

    private fun handleDialogResponse(emitter: ObservableEmitter<DialogImgResponseValue>, result: ApiResult) {
        val body = result.getBody()
        val resultBody = JSONObject(body)
        val status = resultBody.optInt("status")
        val error = resultBody.optString("error")
        if (status == 0) {
            // The whole reply JSON is passed on unparsed.
            emitter.onNext(DialogImgResponseValue(resultBody)
                    )

        } else {
            emitter.onError(UseCaseException(status, error, resultBody))
        }
    }

    /**
     * The doOn hooks are empty, so this Observable only moves the upload onto the io scheduler.
     */
    fun uploadLog(log: String): Observable<LogUploadResponseValue> {
        return Observable.create(ObservableOnSubscribe<LogUploadResponseValue> { emitter ->
            requestLogUpload("logUpload", log, emitter)
        }).subscribeOn(Schedulers.io()).doOnSubscribe { disposable ->
        }.doOnNext { logUploadResponseValue ->
        }.doOnError { throwable ->
        }
    }

    private fun requestLogUpload(func: String, log: String, emitter: ObservableEmitter<LogUploadResponseValue>) {
        // The log text is wrapped as {"log": log} and POSTed to platformKey/app/log.
        val body = JSONObject().apply { put("log", log) }
        val uri = "${LetsBaseApplication.instance.platformKey}/app/log"
        val reqParam = JSONObject().apply {
            put("method", "POST")
            put("classify", "general")
            put("uri", uri)
            put("body", body.toString())
        }
        ApiRequests.request(func, reqParam, true, false)
                .subscribe({ result -> handleLogResponse(emitter, func, result) }) { th -> emitter.onError(th) }
    }

    private fun handleLogResponse(emitter: ObservableEmitter<LogUploadResponseValue>, func: String, response: ApiResult) {
        // The HTTP code and transport error are used only in the failure log line.
        val code = response.getCode().toInt()
        val result = response.getBody()
        val error = response.getError()
        val body = JSONObject(result)
        val status = body.optInt("status")
        val errorMessage = body.optString("error")
        if (status == 0) {
            val logLevel = body.optString("log_level")

            val dialog = DialogInfo.parser.parseFromJson(body)

            emitter.onNext(LogUploadResponseValue(logLevel, dialog))
        } else {
            // Writes a line such as "logUpload error: <error> 500 body:<raw body>" before the
            // failure is propagated.
            LogFile.log("$func error: $error $code body:$result")
            emitter.onError(UseCaseException(status, errorMessage, body))
        }
    }


    /**
     * Statuses 0, 1 and 2 all reach the doOnNext hooks, which run in order: mark login success and
     * store a non-empty loginTip, then store the country, then send analytics. The country is
     * stored uppercased under user_current_country, which loadAccount later reads for its
     * case-insensitive "cn" check.
     */
    fun login(alias: String, root: Int, androidId: String): Observable<LoginResponseValue> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<LoginResponseValue> ->
            fetchAgentAndLogin(androidId, "loginapi", alias, root, emitter)
        }).subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
            }
            .doOnNext { loginResponseValue ->
            }
            .doOnNext { loginResponseValue ->
                LetsBaseApplication.mmkv.encode("Login_Success", true)
                if (loginResponseValue.loginTip
                        .isNotEmpty()) {
                    LetsBaseApplication.mmkv
                        .encode("new_user_first_login_tip", loginResponseValue.loginTip)
                }
            }
            .doOnNext { loginResponseValue ->
                if (!Strings.isNullOrEmpty(loginResponseValue.country)) {
                    AnalyticsReporter.setUserProperty("Link", loginResponseValue.country)
                    LetsBaseApplication.mmkv
                        .encode("user_current_country", loginResponseValue.country.uppercase(Locale.getDefault()))
                }
            }
            .doOnNext { loginResponseValue ->
                val params = EventParams()
                // Returner is true only when statusCode is 1.
                params.put("Returner", loginResponseValue.statusCode == 1)
                val value = ValueHolder.value
                if (value != null) {
                    // Time is added only when ValueHolder.value is non-null, as the difference
                    // between now and that value.
                    params.put("Time", System.currentTimeMillis() - value)
                }
                if (!Strings.isNullOrEmpty(loginResponseValue.country)) {
                    // The country is sent lowercased here, while mmkv keeps the uppercase form. An
                    // empty or null country is sent as "-".
                    params.put("UserCountry", loginResponseValue.country.lowercase(Locale.getDefault()))
                } else {
                    params.put("UserCountry", "-")
                }
                AnalyticsTracker.trackEvent(params, 3, "API_Success_Login")
                if (loginResponseValue.statusCode == 0) {
                    // The second tracker gets an event with no params, and only when statusCode is
                    // 0.
                    AnalyticsTracker.trackEvent(EventParams(), 2, "API_Success_Login")
                }
            }
            .doOnError { throwable ->
                val params = EventParams()
                params.put("Result", "Error: " + throwable.describeError())
                val value = ValueHolder.value
                if (value != null) {
                    params.put("Time", System.currentTimeMillis() - value)
                }
                AnalyticsTracker.trackEvent(params, 3, "API_Error_Login")
                // Unlike the success path, the error event goes to both trackers with the same
                // params.
                AnalyticsTracker.trackEvent(params, 2, "API_Error_Login")
            }
    }

    /**
     * Login waits until the ApiAgent is available. A failure to obtain the agent is forwarded to
     * the login emitter.
     */
    private fun fetchAgentAndLogin(androidId: String, func: String, alias: String, root: Int, emitter: ObservableEmitter<LoginResponseValue>) {
        ApiAgentManager.getInstance().getApiAgentAsync()
            .subscribe(
                { agent -> buildLoginRequest(androidId, func, alias, root, emitter, agent) },
                { error -> forwardAgentError(emitter, error) })
    }

    private fun buildLoginRequest(androidId: String, func: String, alias: String, root: Int, emitter: ObservableEmitter<LoginResponseValue>, agent: ApiAgent?) {
        val path = LetsBaseApplication.instance.packageResourcePath
        // finger is null when the agent is null.
        val finger = agent?.getFingerPrint(path, androidId)
        var aliasStr = ""

        // aliasStr stays "" unless the fingerprint is exactly 32 characters, and a null
        // fingerprint also fails this test. With a 32-character fingerprint, an empty alias is
        // replaced by the device type, so alias "" gives getDeviceType().
        if (finger?.length != 32) {
        } else if (alias.isEmpty()) {
            aliasStr = DeviceInfoUtils.getDeviceType()
        } else {
            aliasStr = alias
        }

        val body = JSONObject()
        body.put("alias", aliasStr)
        body.put("root", root)
        body.put("client_id", androidId)
        body.put("brand", DeviceInfoUtils.getDeviceBrand())
        body.put("type", DeviceInfoUtils.getDeviceType())
        // With org.json, putting a null value removes the key, so a missing fingerprint is left
        // out of the body.
        body.put("fingerprint", finger)
        // virtual is true if either the emulator check or the dual-app check succeeds.
        val virtual: Boolean = SimulatorDetector.checkIsEmulator(LetsBaseApplication.instance.getApplicationContext()) || SimulatorDetector.checkIsDualApp(LetsBaseApplication.instance.getApplicationContext())
        body.put("virtual", virtual)

        val uri = "${LetsBaseApplication.instance.platformKey}/device"
        val reqParam = JSONObject()
        reqParam.put("method", "POST")
        // Login uses classify "init" and flags (false, true), unlike the other calls, which use
        // "general" and (true, false).
        reqParam.put("classify", "init")
        reqParam.put("uri", uri)
        reqParam.put("body", body.toString())

        ApiRequests.request(func, reqParam, false,true)
            .subscribe(
                { result -> handleLoginResponse(emitter, result) },
                { throwable -> emitter.onError(throwable) }
            )
    }

    private fun handleLoginResponse(emitter: ObservableEmitter<LoginResponseValue>, result: ApiResult) {
        val body = result.body
        val response = JSONObject(body)


        val status = response.optInt("status")
        val error = response.optString("error")

        // Statuses 0, 1 and 2 are accepted, and the status is passed into LoginResponseValue so
        // later stages can tell them apart. Every other status becomes a UseCaseException.
        if (status == 1 || status == 0 || status == 2) {
            val account = Account()
            account.gearId = response.optString("gid")
            account.regId = response.optString("rid")
            account.name =
                response.optString("username")
            // edate is read as an Int and widened to Long, while loadAccount reads it with
            // optLong.
            account.edate = response.optInt("edate").toLong()

            val level = response.optString("level")
            when {
                level.equals("platinum", true) -> {
                    account.level = 3L
                }
                level.equals("standard",true) -> {
                    account.level = 2L
                }
                else -> {
                    account.level = 0L
                }
            }

            val registerTime = response.optLong("register_time")
            LetsBaseApplication.mmkv.encode("APP_ACCOUNT_REGISTER_TIMER", registerTime)

            // As in loadAccount, this message is posted before the response is emitted.
            EventBus.getDefault().post(InterComSupportChangedMessage())

            val loginDialog = DialogInfo.parser.parseFromJson(response)
            val country = response.optString("country")
            emitter.onNext(LoginResponseValue(response, status, account, error, loginDialog, country))
        } else {
            emitter.onError(UseCaseException(status, error, response))
        }
    }

    private fun forwardAgentError(emitter: ObservableEmitter<LoginResponseValue>, e: Throwable) {
        // Keeps the agent failure as the error that login's doOnError reports.
        emitter.onError(e)
    }

    companion object {
        /**
         * volatile makes a fully constructed instance visible to other threads. The second null
         * check inside the lock stops two threads that both passed the first check from creating
         * two instances.
         */
        @Volatile
        private var instance: AccountDataSource? = null

        fun getInstance(): AccountDataSource {
            if (instance == null) {
                synchronized(AccountDataSource::class.java) {
                    if (instance == null) {
                        instance = AccountDataSource()
                    }
                }
            }
            // Non-null here because one of the checks above has assigned it.
            return instance!!
        }
    }


}
