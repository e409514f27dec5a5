/*
 * Builds and owns one network API agent. It packs device, client and user details into JSON,
 * creates the agent with a file-backed store and a crash callback, then warms it with host names,
 * IP lists and the device's DNS servers. The IP lists come from the app config, or from mmkv keys
 * in tester mode. A later Firebase Remote Config fetch can replace those lists and set several
 * mmkv flags. Callers get the agent through getApiAgentAsync, which holds them until the first
 * warm-up ends. Until initApiAgentAsync runs, agent is null and every agent?.call is skipped.
 */
package api.request

import android.os.Build
import android.text.TextUtils
import app.event.message.BaseMessage
import app.event.message.InterComSupportChangedMessage
import app.event.message.MessageType
import app.event.message.SniHostMessage
import app.event.message.VpnStatusMessage
import app.helper.DeviceInfoUtils
import app.helper.FileOperationUtils
import app.helper.LogFile
import app.helper.NetworkUtils
import app.helper.AppVersionUtils
import app.helper.logMessage
import app.helper.logMessageWithThrowable
import com.calveria.wifi.vpn.free.R
import com.google.android.gms.tasks.Task
import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.util.NetworkListenerHelper
import falconapi.ApiAgent
import falconapi.Callback
import falconapi.Falconapi
import falconapi.Logger
import falconapi.PersistentStorageOP
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.analytics.AnalyticsReporter
import app.network.ProxyServiceManager

class ApiAgentManager {

    /**
     * JSON arrays of IP strings, one per host role (init, purchase, general).
     * loadIpListsFromConfig fills them, the ip_api remote entry replaces all three together, and
     * warmApiAsync reads their current values on every run.
     */
    private var initIpArray: JSONArray? = null
    private var purchaseIpArray: JSONArray? = null
    private var generalIpArray: JSONArray? = null
    /**
     * Set when the first warm-up ends, whether it succeeded or failed. From then on
     * getApiAgentAsync answers at once instead of queuing.
     */
    private var isInitFinished: Boolean = false
    /**
     * Becomes true after a successful remote config fetch. While it is false, each VPN connect
     * event in onMessageEvent starts another fetch.
     */
    private var remoteConfigLoaded: Boolean = false
    // Emitters waiting for the agent until initialization has finished
    private val emitterList: MutableList<ObservableEmitter<ApiAgent>> = Collections.synchronizedList(ArrayList())

    /**
     * Passed to the agent when initApiAgentAsync creates it, as its persistent store and its
     * callback.
     */
    private val persistentStorage: ApiStorage = ApiStorage()
    private val falconCallback: ApiCallback = ApiCallback()

    /**
     * Reads three comma-separated IP lists and registers the listeners. getInstance calls it once,
     * right after construction. In tester mode every source switches to the sdkEnvApi keys in
     * mmkv. Example: "a,,b" splits into three parts, the empty one is dropped, and the array holds
     * two entries. A null or empty source gives an empty array.
     */
    fun loadIpListsFromConfig() {
        val isSdkEnvTester = LetsBaseApplication.mmkv.decodeBool("sdkEnvTester", false)

        val allInitIP = if (isSdkEnvTester) {
            LetsBaseApplication.mmkv.decodeString("sdkEnvApiInit", "") ?: ""
        } else {
            LetsBaseApplication.instance.config.initIp
        }

        val initIps: List<String> = if (!Strings.isNullOrEmpty(allInitIP)) {
            allInitIP.split(",").filter { !TextUtils.isEmpty(it) }
        } else {
            ArrayList()
        }
        initIpArray = JSONArray(initIps)


        val allPurchaseIP = if (isSdkEnvTester) {
            LetsBaseApplication.mmkv.decodeString("sdkEnvApiPurchase", "") ?: ""
        } else {
            LetsBaseApplication.instance.config.purchaseIp
        }
        val purchaseIps: List<String> = if (!Strings.isNullOrEmpty(allPurchaseIP)) {
            allPurchaseIP.split(",").filter { !TextUtils.isEmpty(it) }
        } else {
            ArrayList()
        }
        purchaseIpArray = JSONArray(purchaseIps)


        val allGeneralIP = if (isSdkEnvTester) {
            LetsBaseApplication.mmkv.decodeString("sdkEnvApiGeneral", "") ?: ""
        } else {
            LetsBaseApplication.instance.config.generalIp
        }
        val generalIps: List<String> = if (!Strings.isNullOrEmpty(allGeneralIP)) {
            allGeneralIP.split(",").filter { !TextUtils.isEmpty(it) }
        } else {
            ArrayList()
        }
        generalIpArray = JSONArray(generalIps)


        // Every network change re-warms the agent, and this object receives SNI host and VPN
        // status events. Both registrations happen only here, so neither is active until
        // getInstance has run.
        NetworkListenerHelper.getInstance()
            .addOnNetworkChangeListener(NetworkStateListener())
        EventBus.getDefault().register(this)
    }

    /**
     * Fetches remote config and applies each known key whose value is not empty, then emits true
     * once. All values are parsed as JSON text except ad_timeout, which is stored as the raw
     * string. A missing or empty key leaves the stored setting as it was.
     */
    fun updateConfigFromFirebaseAsync(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            loadFirebaseConfigAsync().subscribe({ result ->
                result["show_intercom"]?.let { value ->
                    if (!TextUtils.isEmpty(value)) {
                        // Only the show field is read, and a missing field reads as false. The
                        // event is posted after the flag is stored, so subscribers read the new
                        // value.
                        val isShowIntercom = JSONObject(value).optBoolean("show")
                        LetsBaseApplication.mmkv.encode(
                            "IS_SHOW_INTERCOM_MESSAGE_BY_FIREBASE_CONFIG",
                            isShowIntercom
                        )
                        EventBus.getDefault().post(InterComSupportChangedMessage())
                    }
                }

                result["global_mode"]?.let { value ->
                    if (!TextUtils.isEmpty(value)) {
                        val isGlobalMode = JSONObject(value).optBoolean("global_mode")
                        LetsBaseApplication.mmkv.encode("is_global_stream_mode_default", isGlobalMode)
                    }
                }

                // ip_api can carry an SNI host array and three IP arrays. The SNI list goes to the
                // agent at once when present. The IP arrays are replaced only when all three are
                // present, so old and new lists are never mixed, and the agent is then re-warmed
                // with them.
                result["ip_api"]?.let { value ->
                    if (!TextUtils.isEmpty(value)) {
                        val config = JSONObject(value)
                        val sniHost = config.optJSONArray("snihost")
                        if (sniHost != null && !TextUtils.isEmpty(sniHost.toString())) {
                            agent?.updateSNI(sniHost.toString())
                        }
                        val initIps = config.optJSONArray("init")
                        val purchaseIps = config.optJSONArray("purchase")
                        val generalIps = config.optJSONArray("general")
                        if (initIps != null && purchaseIps != null && generalIps != null) {
                            initIpArray = initIps
                            purchaseIpArray = purchaseIps
                            generalIpArray = generalIps

                            // Fire-and-forget: the result and any error are ignored. This update
                            // reports success without waiting for the warm-up.
                            warmApiAsync().subscribe({}, {})
                        }
                    }
                }

                result["ad_timeout"]?.let { value ->
                    if (!TextUtils.isEmpty(value)) {
                        // The timeout is kept as the string received, without parsing; its readers
                        // must convert it.
                        LetsBaseApplication.mmkv.encode("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG", value)
                    }
                }

                result["ad_block_connect"]?.let { value ->
                    if (!TextUtils.isEmpty(value)) {
                        val isLinkAfterAdCanStopVpn = JSONObject(value).optBoolean("link-after")
                        LetsBaseApplication.mmkv.encode(
                            "IS_LINK_AFTER_AD_CAN_STOP_VPN",
                            isLinkAfterAdCanStopVpn
                        )
                    }
                }

                emitter.onNext(true)
                emitter.onComplete()
            }, {
                emitter.onError(it)
                emitter.onComplete()
            })
        }.subscribeOn(Schedulers.io())
            .doOnNext {
                val msg = "firebase remoteConfig update success"
                logMessage("APIAgentManager", msg)
                LogFile.log(msg)
            }
            .doOnError {
                val msg = "firebase remoteConfig update failed"
                logMessageWithThrowable("APIAgentManager", msg, it)
                LogFile.log(msg, it)
            }
    }

    /**
     * Creates the agent first. Outside tester mode it then starts a remote config update without
     * waiting for it. The boolean from initApiAgentAsync passes straight through. In tester mode
     * this path never applies ip_api on top of the tester lists, but onMessageEvent makes no such
     * check.
     */
    fun initAgentAndUpdateConfig(): Observable<Boolean> {
        return Observable.create { emitter ->
            initApiAgentAsync().subscribe({
                if (!LetsBaseApplication.mmkv.decodeBool("sdkEnvTester", false)) {
                    updateConfigFromFirebaseAsync().subscribe({}, {})
                }
                emitter.onNext(it)
            }, {
                emitter.onError(it)
            })
        }
    }

    /**
     * Builds the full agent configuration from the current fields and the device's DNS servers and
     * passes it to agent.warmAPI. It emits true in every case. If reading DNS fails, warmAPI is
     * not called at all. If agent is still null, the config is built and logged but nothing is
     * warmed.
     */
    fun warmApiAsync(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            NetworkUtils.readDnsServersAsync().subscribe({ dnsServers ->
                val initHostNames = JSONObject()
                initHostNames.put("hostname", LetsBaseApplication.instance.config.initHost)
                // ips holds whichever arrays are current at call time, so a warm-up after an
                // ip_api update uses the new lists.
                initHostNames.put("ips", initIpArray)

                val purchaseHostNames = JSONObject()
                purchaseHostNames.put("hostname", LetsBaseApplication.instance.config.purchaseHost)
                purchaseHostNames.put("ips", purchaseIpArray)

                val generalHostNames = JSONObject()
                generalHostNames.put("hostname", LetsBaseApplication.instance.config.generalHost)
                generalHostNames.put("ips", generalIpArray)

                val hostNames = JSONObject()
                hostNames.put("init", initHostNames)
                hostNames.put("purchase", purchaseHostNames)
                hostNames.put("general", generalHostNames)

                val allDnsServer = JSONArray()
                // Each DNS server is sent as local on port 53. An address that splits into exactly
                // four dot-separated parts is marked udp, anything else udp6. Example: a dotted
                // IPv4 address gives four parts and udp; an address written with colons gives one
                // part and udp6.
                dnsServers?.let { dnsList ->
                    for (dns in dnsList) {
                        val fields = dns.split(".")
                        val dnsServer = JSONObject()
                        dnsServer.put("ip", dns)
                        dnsServer.put("port", "53")
                        dnsServer.put("protocol", if (fields.size == 4) "udp" else "udp6")
                        dnsServer.put("local", true)
                        allDnsServer.put(dnsServer)
                    }
                }

                val apiConfig = JSONObject()
                apiConfig.put("hostnames", hostNames)
                apiConfig.put("dns", allDnsServer)

                // In tester mode the SNI host list is added too. The value stored under
                // sdkEnvApiSniHost is parsed as JSON array text.
                val isSdkEnvTester = LetsBaseApplication.mmkv.decodeBool("sdkEnvTester", false)
                if (isSdkEnvTester) {
                    val sdkEnvApiSniHost = LetsBaseApplication.mmkv.decodeString(
                        "sdkEnvApiSniHost", ""
                    )
                    apiConfig.put("snihosts", JSONArray(sdkEnvApiSniHost))
                }
                LogFile.log("apiAgent?.warmAPI apiConfig: $apiConfig")

                // warmAPI takes the whole config as one JSON string, and its return value is only
                // logged.
                val result = agent?.warmAPI(apiConfig.toString())
                LogFile.log("warmAPI result $result")
                emitter.onNext(true)
            }, {
                emitter.onNext(true)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Creates the shared agent from a JSON description of the system, client and user, applies
     * tester status, warms the agent, then serves every queued getApiAgentAsync caller. Queued
     * callers are served whichever way the warm-up ends, and true is emitted in both cases.
     */
    fun initApiAgentAsync(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val appLanguage = DeviceInfoUtils.getAppLanguage()

            val osInfo = JSONObject()
            osInfo.put("version", Build.VERSION.RELEASE)
            // Language and country joined by an underscore, for example en_US.
            osInfo.put("language", appLanguage.language + "_" + appLanguage.country)
            osInfo.put("platform", "android")
            osInfo.put("brand", DeviceInfoUtils.getDeviceBrand())

            val packageName = LetsBaseApplication.instance.packageName

            val clientInfo = JSONObject()
            clientInfo.put("version", AppVersionUtils.getVersionNameOrDefault(LetsBaseApplication.instance))
            clientInfo.put("package", packageName)

            val userInfo = JSONObject()
            userInfo.put("gid", LetsBaseApplication.instance.gid.toString())
            userInfo.put("rid", LetsBaseApplication.instance.rid.toString())


            val ag = JSONObject()
            ag.put("system", osInfo)
            ag.put("client", clientInfo)
            ag.put("user", userInfo)

            LogFile.log("init ag: $ag")

            // Copies the agent's own log output into the app log file. It returns the number of
            // decoded characters, or 0 for null input.
            val apiLog: Logger = object : Logger {
                override fun write(bytes: ByteArray?): Long {
                    if (bytes == null) {
                        return 0
                    }

                    val logLine = String(bytes)
                    LogFile.log("A-log: $logLine")
                    return logLine.length.toLong()
                }
            }

            // agent lives in the companion object, so every caller shares this one instance.
            // setTestStatus and warmApiAsync below do nothing while it is null, which is why they
            // come after this line.
            agent = Falconapi.newApiAgent(ag.toString(), apiLog, persistentStorage, falconCallback)

            val isSdkEnvTester = LetsBaseApplication.mmkv.decodeBool("sdkEnvTester", false)
            setTestStatus(isSdkEnvTester)

            // The flag is set before the lock is taken. A getApiAgentAsync call that arrives while
            // the queue is drained sees the flag and is served directly, instead of joining a list
            // that is about to be cleared.
            warmApiAsync().subscribe({
                isInitFinished = true
                synchronized(emitterList) {
                    // Each queued subscriber's onNext runs while the emitterList lock is held. Any
                    // code they run there delays other callers waiting for the lock.
                    emitterList.forEach {
                        it.onNext(agent!!)
                    }
                    emitterList.clear()
                }
                emitter.onNext(true)
            }, {
                isInitFinished = true
                synchronized(emitterList) {
                    emitterList.forEach {
                        it.onNext(agent!!)
                    }
                    emitterList.clear()
                }
                emitter.onNext(true)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Sets a minimum fetch interval of 1800 seconds and XML defaults, then fetches, activates and
     * emits the five keys this class uses as one map. For a key the backend lacks, getString gives
     * the XML default or an empty string. updateConfigFromFirebaseAsync treats an empty string as
     * absent.
     */
    fun loadFirebaseConfigAsync(): Observable<Map<String, String>> {
        // Shared between doOnSubscribe, which starts the Performance trace, and the doOnNext and
        // doOnError hooks, which tag and stop it. Each subscription starts a new trace and
        // overwrites this variable.
        var remoteConfigTrace: Trace? = null
        return Observable.create<Map<String, String>> { emitter ->
            val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1800L)
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_remote_config)
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task: Task<Boolean?> ->
                    if (task.isSuccessful) {
                        val keyValues: HashMap<String, String> = HashMap()
                        keyValues["global_mode"] = mFirebaseRemoteConfig.getString("global_mode")
                        keyValues["show_intercom"] = mFirebaseRemoteConfig.getString("show_intercom")
                        keyValues["ip_api"] = mFirebaseRemoteConfig.getString("ip_api")
                        keyValues["ad_timeout"] = mFirebaseRemoteConfig.getString("ad_timeout")
                        keyValues["ad_block_connect"] =
                            mFirebaseRemoteConfig.getString("ad_block_connect")
                        emitter.onNext(keyValues)
                        emitter.onComplete()
                    } else {
                        // A failed task with no exception still ends in an error, with a generic
                        // message.
                        emitter.onError(task.exception ?: Exception("remote config fetch failed"))
                        emitter.onComplete()
                    }
                }
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe {
                remoteConfigTrace = FirebasePerformance.getInstance()
                    .newTrace("Remote-Config")
                remoteConfigTrace?.start()
            }
            .doOnNext {
                // Once this is set, onMessageEvent stops fetching again on later VPN connects.
                remoteConfigLoaded = true
                val msg = "firebase remoteConfig load success: ${Gson().toJson(it)}"

                logMessage("APIAgentManager", msg)
                LogFile.log(msg)

                // A missing country falls back to "-". Country and node area are uppercased before
                // they go into the trace attributes.
                val country = LetsBaseApplication.mmkv.decodeString("user_current_country", "-") ?: "-"
                val node =
                    ProxyServiceManager.getInstance().getSelectedLineArea()

                remoteConfigTrace?.let { trace ->
                    trace.putAttribute(
                        "Connection",
                        ProxyServiceManager.getInstance().getVpnStatusMessage().vpnStatusForLogic
                            .getDIStrForFirebasePerformance()
                    )
                    trace.putAttribute("Result", "SUCCESS")
                    trace.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
                    trace.putAttribute("NodeCountry", node.uppercase(Locale.getDefault()))
                    AnalyticsReporter.stopFirebaseTrace(trace)
                }
            }
            .doOnError {
                // The failure path records the same attributes as success, except for the Result
                // value, so both outcomes can be compared in one trace name.
                val msg = "firebase remoteConfig load failed"
                logMessageWithThrowable("APIAgentManager", msg, it)
                LogFile.log(msg, it)

                val country = LetsBaseApplication.mmkv.decodeString("user_current_country", "-") ?: "-"
                val node =
                    ProxyServiceManager.getInstance().getSelectedLineArea()

                remoteConfigTrace?.let { trace ->
                    trace.putAttribute(
                        "Connection",
                        ProxyServiceManager.getInstance().getVpnStatusMessage().vpnStatusForLogic
                            .getDIStrForFirebasePerformance()
                    )
                    trace.putAttribute("Result", "INNER_ERROR_GET_FAILED")
                    trace.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
                    trace.putAttribute("NodeCountry", node.uppercase(Locale.getDefault()))
                    AnalyticsReporter.stopFirebaseTrace(trace)
                }
            }
    }

    /**
     * Hands out the shared agent once init has finished. Before that, the emitter is parked in
     * emitterList and is served only when initApiAgentAsync's warm-up ends. Either way it emits a
     * single value.
     */
    fun getApiAgentAsync(): Observable<ApiAgent> {
        return Observable.create<ApiAgent> { emitter ->
            synchronized(emitterList) {
                if (isInitFinished) {
                    emitter.onNext(agent!!)
                } else {
                    emitterList.add(emitter)
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Waits for the shared agent through getApiAgentAsync, so it stays pending until init ends. It
     * then emits the agent's current SNI once.
     */
    fun getSniAsync(): Observable<String> {
        return Observable.create<String> { emitter ->
            getApiAgentAsync().subscribe({
                emitter.onNext(it.currentSNI())
            }, {
                emitter.onError(it)
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Clears the agent's stored data for each of the three host roles and emits true on the main
     * thread. With no agent yet, the reset calls are skipped but true is still emitted.
     */
    fun resetIpListAsync(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            LogFile.log("resetIpListAsync begin")
            agent?.resetData("init")
            agent?.resetData("general")
            agent?.resetData("purchase")
            LogFile.log("resetIpListAsync finish")
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        )
    }

    /**
     * Applied once the agent is ready. A call made before init waits in the getApiAgentAsync queue
     * and takes effect when the first warm-up ends. Errors are ignored.
     */
    fun setLogLevel(logLevel: String) {
        getApiAgentAsync().subscribe({
                it?.setLogLevel(logLevel)
            }, {
            })
    }

    /**
     * Sets the IP test flag and the SNI test flag to the same value. Does nothing before the agent
     * exists.
     */
    fun setTestStatus(isTester: Boolean) {
        agent?.setIPTestStatus(isTester)
        agent?.setSNITestStatus(isTester)
    }


    /**
     * Being a nested class, it reaches the manager through getInstance. Each network state change
     * re-warms with the current IP lists and DNS servers, and the result is ignored.
     */
    class NetworkStateListener : NetworkListenerHelper.NetworkChangeListener {
        override fun onNetworkChanged(networkState: NetworkListenerHelper.NetworkState) {
            getInstance().warmApiAsync().subscribe({

            }, {

            })
        }
    }

    /**
     * The agent uses this callback to report crashes and ID changes.
     */
    class ApiCallback : Callback {
        override fun onCrash(crash: String?) {
            // Null or empty crash text is ignored. Otherwise the text is logged locally and sent
            // to Crashlytics, both as a log line and as a non-fatal exception that wraps it.
            // Exceptions from these calls are swallowed so they do not propagate into the agent.
            if (crash == null || TextUtils.isEmpty(crash)) {
                return
            }
            try {
                LogFile.log("api crash: $crash")
                FirebaseCrashlytics.getInstance().log(crash)
                FirebaseCrashlytics.getInstance().recordException(Throwable(crash))
            } catch (_: Exception) {
            }
        }

        /**
         * An ID change is only logged. The values held in LetsBaseApplication are not updated
         * here.
         */
        override fun onUpdateRID(gid: String?, rid: String?) {
            LogFile.log("ID Change: $gid : $rid")
        }
    }

    /**
     * Persistent store for the agent, kept in the app file apiAgent.txt. isExist reports true
     * whether or not the file has been written.
     */
    class ApiStorage : PersistentStorageOP {
        override fun isExist(): Boolean {
            return true
        }

        override fun read(): ByteArray {
            return FileOperationUtils.read(LetsBaseApplication.instance, "apiAgent.txt")
        }

        /**
         * Returns the byte count when the write succeeds. Returns 0 when the write fails or the
         * input is null.
         */
        override fun write(byteArray: ByteArray?): Long {
            return if (FileOperationUtils.write(
                    LetsBaseApplication.instance,
                    "apiAgent.txt",
                    byteArray
                )
            ) {
                byteArray?.size?.toLong() ?: 0
            } else {
                0
            }
        }

    }

    /**
     * Runs on a background thread. An SNI host message updates the agent at once. A VPN status
     * change to CONNECTED starts a remote config update only while no fetch has succeeded yet, so
     * a failed fetch is retried on the next connection.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(baseMessage: BaseMessage) {
        if (baseMessage.messageType === MessageType.ON_UPDATE_SNI_HOST) {
            val sni = baseMessage as SniHostMessage
            agent?.updateSNI(sni.sniHost)
        } else if (baseMessage.messageType === MessageType.ON_VPN_STATUS_CHANGED) {
            val message = baseMessage as VpnStatusMessage
            if (message.state == ProxyServiceManager.VpnState.CONNECTED && !remoteConfigLoaded) {
                updateConfigFromFirebaseAsync().subscribe({}, {})
            }
        }
    }

    companion object {
        /**
         * Singleton slot written by getInstance, exposed as a static field to Java callers.
         */
        @JvmField var instance: ApiAgentManager? = null

        /**
         * Lazy creation with a double check under the class lock. loadIpListsFromConfig runs
         * inside the lock, so it runs only for the instance created there.
         */
        fun getInstance(): ApiAgentManager {
            if (instance == null) {
                synchronized(ApiAgentManager::class.java) {
                    if (instance == null) {
                        instance = ApiAgentManager()
                        instance?.loadIpListsFromConfig()
                    }
                }
            }
            return instance!!
        }


        /**
         * Static to Java callers. It is null until initApiAgentAsync assigns it, and any later
         * call to that method replaces it.
         */
        @JvmStatic
        var agent: ApiAgent? = null

    }
}
