/*
 * Runs an Android VPN service that holds one Falcon instance from the wsproxy library and exposes
 * it to bound clients through an IProxyService binder with remote callbacks. Calls from the binder
 * and from lifecycle hooks first pass through buildInitObservable, which creates the Falcon once
 * on an IO thread and parks any concurrent waiters until it exists. Start and update requests
 * build a JSON config from the ad configuration, DNS servers and the stored VpnConfig, then pass
 * it to Falcon start or updateConfig. Falcon callbacks update the service state, notification and
 * link info, and are relayed to clients on the main looper under broadcastLock. A one-second timer
 * counts down the connection limit and the default boost window, persists usage counters and stops
 * Falcon once the limit reaches zero.
 */
package com.valtavo.logic.core.proxy

import android.annotation.SuppressLint
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils
import com.calveria.wifi.vpn.free.R
import app.helper.FileOperationUtils
import app.helper.LogFile
import app.helper.NetworkUtils
import app.helper.ThreadUtils
import app.helper.logMessage
import app.network.ProxyServiceManager.VpnState
import app.network.linkinfo.LinkInfo
import app.notify.permission.AliveNotification
import app.notify.permission.NotificationHelper
import app.notify.permission.StatReporter
import app.ads.config.AdsConfig
import app.ads.config.AdsConfigConnection
import app.res.IProxyService
import app.res.IProxyServiceCallback
import ads.manager.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.util.NetworkListenerHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.log10
import kotlin.math.pow
import wsproxy.CacheOP
import wsproxy.Events
import wsproxy.Falcon
import wsproxy.Logger
import wsproxy.Protector
import wsproxy.ProxyCallback
import wsproxy.TunController
import wsproxy.Wsproxy

/**
 * VpnService whose binder returns either the platform VPN binder or the IProxyService stub,
 * depending on the bind intent's action.
 */
class ProxyService : VpnService() {
    /**
     * Config from the last startProxy call. The next call is compared against it to decide whether
     * Falcon must be touched, and the config builders read its address, hostname, path, country
     * and line version.
     */
    private var currentVpnConfig: VpnConfig? = null
    /**
     * Number of ads that clients report as showing. While it is above zero, onDefaultBoostExpired
     * leaves the default boost running.
     */
    private var adShowingCount = 0
    /**
     * Set the first time the remaining limit drops to 600 s or less, so the extend notification
     * shows at most once per service instance.
     */
    private var aliveExtendNotified = false
    /**
     * Null until initFalcon finishes. Every use below goes through a null-safe call, so calls made
     * before init do nothing.
     */
    private var falcon: Falcon? = null
    /**
     * Set by tunController.start when the VPN interface is established. getAndroidTunFD detaches
     * the raw descriptor from it, so this object no longer owns that descriptor.
     */
    private var tunFd: ParcelFileDescriptor? = null
    /**
     * Either VPN_UNKNOWN or a VpnState value mapped from Falcon's state string. It is written only
     * in onStateChanged.
     */
    private var state = VPN_UNKNOWN
    private var lastFbReportTime = 0L
    private var currentLinkInfo: LinkInfo? = null
    /**
     * Traffic amounts added up from onTrafficUpdated. They are reset to zero on connect, on
     * disconnect, after each 300000 ms window and after a config update.
     */
    private var txRate: Long = 0
    private var rxRate: Long = 0
    /**
     * Time in ms when link info was last refreshed. It is reset to 0 when the connection drops.
     */
    private var lastTriggerTime: Long = 0
    /**
     * Start time in ms of the current 300000 ms link-info refresh window. A value of 0 means the
     * next traffic update opens a new window.
     */
    private var fbConnectTime = 0L
    private var timer: Timer? = null
    /**
     * Seconds counted by the timer since the service was created, advanced by each tick's measured
     * interval.
     */
    private var serviceAliveTime = 0L
    private var isConnected: Boolean = false
    /**
     * Log lines written since the last LogFile.flush. The count resets after every 10000 lines.
     */
    private var logLineCount = 0L
    /**
     * Remaining connection time in seconds. It stays null until the first ad config supplies
     * durationInSeconds or a client calls extendTimeLeft, and it can count below zero.
     */
    private var connectLimitTime: Long? = null
    /**
     * Latest network snapshot from NetworkListenerHelper. It is used to bind the tunnel to the
     * underlying network and to set the metered flag.
     */
    private var networkState: NetworkListenerHelper.NetworkState? = null
    /**
     * Both flags are read and set inside synchronized(initEmitters), so only one caller ever runs
     * the Falcon constructor.
     */
    private var initialized = false
    private var initializing = false
    /**
     * Subscribers that arrived while init was running. initFalcon completes them all once the
     * Falcon exists, then clears the list.
     */
    private val initEmitters: MutableList<ObservableEmitter<Boolean>> =
        Collections.synchronizedList(ArrayList())

    //broadcast
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shares the main looper with mainHandler, so state broadcasts run on the same thread as the
     * other relays.
     */
    private val stateHandler = Handler(Looper.getMainLooper())
    /**
     * Wraps every beginBroadcast/finishBroadcast pair, because RemoteCallbackList does not allow a
     * second broadcast to start before the first one finishes.
     */
    private val broadcastLock = ReentrantLock()
    /**
     * Clients registered through the binder. RemoteCallbackList drops a client whose process dies.
     */
    private val callbacks = RemoteCallbackList<IProxyServiceCallback>()

    /**
     * Last (TCP, UDP) limits sent to Falcon. calcLimits makes them (0, 0) while any boost is on,
     * and the timer's status report reads them.
     */
    private var limits: Pair<Long, Long> = Pair(0L, 0L)
    /**
     * Default boost is on from creation, and startDefaultBoost turns it on again on every connect.
     * While it is on, calcLimits sends no limits.
     */
    private var defaultBoosting = true
    /**
     * Seconds left in the default boost window. The timer counts it down, and startDefaultBoost
     * sets it back to RELOGIN_BOOST_LIMIT.
     */
    private var defaultBoostTimeLeft = RELOGIN_BOOST_LIMIT

    /**
     * Binder methods that touch falcon subscribe to buildInitObservable, so they run on an IO
     * thread after init. Their error handlers are empty, so failures are not reported back to the
     * caller.
     */
    private val binder = object : IProxyService.ProxyServiceStub() {
        override fun unregisterCallback(callback: IProxyServiceCallback?) {
            callbacks.unregister(callback)
        }

        override fun registerCallback(callback: IProxyServiceCallback?) {
            callbacks.register(callback)
        }

        // Passes the caller's raw config string to Falcon unchanged, without the JSON the service
        // builds itself.
        override fun updateConfig(config: String?) {
            buildInitObservable().subscribe({
                ThreadUtils.isNotMainThread()
                falcon?.updateConfig(config)
            }, { })
        }

        override fun setAdShowingCount(count: Int) {
            // If the boost window has already run out but ending it was held back by ads,
            // reporting a new count retries it. For example, a count of 0 after expiry ends the
            // boost.
            adShowingCount = count
            if (defaultBoosting && defaultBoostTimeLeft <= 0L) {
                onDefaultBoostExpired()
            }
        }

        override fun getLinkInfo(): String? {
            // Runs on the binder thread and returns null before init.
            ThreadUtils.isNotMainThread()
            return falcon?.linkInfo
        }

        override fun getState(): Int {
            return this@ProxyService.state
        }

        override fun extendTimeLeft(seconds: Long) {
            // A null limit counts as 0, so extending by 300 before any ad config gives 300. The
            // timer then starts counting it down.
            connectLimitTime = (connectLimitTime ?: 0L) + seconds
        }

        override fun startProxy(
            isSmartStreamMode: Boolean,
            address: String,
            hostname: String,
            path: String,
            country: String,
            lineVersion: String,
            isBoost: Boolean,
            isUpdate: Boolean
        ) {
            // Builds the requested config so it can be compared with the previous one before it
            // replaces it.
            val newConfig = VpnConfig(isSmartStreamMode, address, hostname, path, country, lineVersion, isBoost)
            var isOnlyUpdateLimit = false
            val oldConfig = currentVpnConfig
            val needOperateSDK: Boolean
            // With no earlier config, Falcon is always driven. A change to any field other than
            // isBoost, or any call with isUpdate false, does a full start or update. When only
            // isBoost flipped on an update, only the limits are pushed, unless default boost is on
            // and the new config is boosted. In that case the limits are already (0, 0), so
            // nothing is sent. An unchanged config drives Falcon only when isUpdate is false.
            if (oldConfig != null) {
                if (newConfig.isChanged(oldConfig)) {
                    if (!newConfig.isOnlyBoostChanged(oldConfig) || !isUpdate) {
                        needOperateSDK = true
                    } else if (!defaultBoosting || !newConfig.isBoost) {
                        // 仅加速状态变化时只更新限速
                        isOnlyUpdateLimit = true
                        needOperateSDK = true
                    } else {
                        needOperateSDK = false
                    }
                } else {
                    needOperateSDK = !isUpdate
                }
            } else {
                needOperateSDK = true
            }

            val debugLog = "ProxyService Life start: update=$isUpdate mIsDefaultBoosting=$defaultBoosting " +
                    "mDefaultBoostEndTime=$defaultBoostTimeLeft needOperateSDK=$needOperateSDK " +
                    "isOnlyUpdateLimit=$isOnlyUpdateLimit OldVPNConfig=$currentVpnConfig NewVPNConfig=$newConfig"
            logMessage(TAG, debugLog)
            LogFile.log(debugLog)

            // Stored before the async work so that onDnsServersLoaded and calcLimits read the new
            // values.
            currentVpnConfig = newConfig
            if (needOperateSDK) {
                // isUpdate picks Falcon updateConfig instead of start. isOnlyUpdateLimit makes the
                // config just the client limits.
                buildInitObservable().subscribe({ updateFalcon(isOnlyUpdateLimit, isUpdate) }, { })
            }
        }

        override fun getTimeLeft(): Long {
            // Reports 0 when no limit has been set yet.
            return connectLimitTime ?: 0L
        }

        override fun stop() {
            buildInitObservable().subscribe({
                ThreadUtils.isNotMainThread()
                falcon?.stop()
            }, { })
        }

        override fun isBoost(): Boolean {
            // Reports false before any startProxy call.
            return currentVpnConfig?.isBoost ?: false
        }

        override fun isSmartStreamMode(): Boolean {
            // Defaults to true before any startProxy call. This matches fetchDnsServers, which
            // also treats a missing config as smart mode.
            return currentVpnConfig?.smartStreamMode ?: true
        }

        override fun setLogLevel(level: Long) {
            buildInitObservable().subscribe({
                ThreadUtils.isNotMainThread()
                falcon?.setLogLevel(level)
            }, { })
        }
    }

    /**
     * Runs every second on the Timer thread. Elapsed time is measured from the timestamp persisted
     * at the end of the last run, so a delayed tick counts its real gap.
     */
    private val timerTask = object : TimerTask() {
        override fun run() {
            val lastRunTime = LetsBaseApplication.MK.decodeLong(TIMER_TASK_RUN_TIME_STAMP, 0L)
            var interval: Long
            // onCreate resets the timestamp to 0, so the first tick always counts 1 s.
            if (lastRunTime != 0L) {
                // Integer seconds since the last run. A 7.4 s gap gives 7, while gaps of 0 to 2 s
                // are counted as 1, so normal jitter never counts 2.
                interval = (System.currentTimeMillis() - lastRunTime) / 1000
                logMessage(TAG, "******** TimerTask CurrentTimeCount: $serviceAliveTime IntervalTime: $interval")
                if (interval <= 2L) {
                    interval = 1L
                }
            } else {
                interval = 1L
            }
            serviceAliveTime += interval

            // The limit only counts down, and clients only hear about it, once a limit exists. For
            // example, 120 with an interval of 1 becomes 119.
            val limitBefore = connectLimitTime
            if (limitBefore != null) {
                val limitLeft = limitBefore - interval
                connectLimitTime = limitLeft
                broadcastAliveTime(limitLeft)
            }

            // onDefaultBoostExpired fires only on the tick that crosses zero. Any later retry
            // comes from setAdShowingCount.
            if (defaultBoostTimeLeft > 0L) {
                defaultBoostTimeLeft -= interval
                if (defaultBoostTimeLeft <= 0L) {
                    onDefaultBoostExpired()
                }
            }

            // Sends a status report every tick, built from the timer, limit, boost and ad
            // counters.
            val totalConnectedTime = LetsBaseApplication.MK.decodeLong("StartServiceConnTimeTotal", 0L)
            StatReporter().report(
                "vpn running status",
                "ConnectLimitTime:$connectLimitTime ServiceAliveTime:$serviceAliveTime " +
                        "totalConnectedTime:$totalConnectedTime defaultBoostLimitTime:$defaultBoostTimeLeft " +
                        "TCPLimit:${limits.first} UDPLimit:${limits.second} adShowingNum:$adShowingCount " +
                        "boostStatus:${binder.isBoost()} defaultBoostStatus:$defaultBoosting " +
                        "logLine:${LetsBaseApplication.MK.decodeLong("LOG_LINES_EXIST", 0L)}"
            )

            val limitNow = connectLimitTime
            // Checks the threshold after this tick's countdown. The boolean resource decides
            // whether the notification actually shows, but the flag is set either way.
            if (limitNow != null && limitNow <= 600L && !aliveExtendNotified) {
                aliveExtendNotified = true
                if (LetsBaseApplication.INSTANCE.resources.getBoolean(R.bool.is_support_extend_notification)) {
                    AliveNotification().show(
                        applicationContext.getString(R.string.Notification_title_alive_extend),
                        applicationContext.getString(R.string.Notification_content_alive_extend)
                    )
                }
            }

            // Service and total connected times are persisted only while a known VPN state is
            // held. The total grows by this tick's interval.
            if (this@ProxyService.state != VPN_UNKNOWN) {
                LetsBaseApplication.MK.encode("StartServiceConnTime", serviceAliveTime)
                LetsBaseApplication.MK.encode(
                    "StartServiceConnTimeTotal",
                    LetsBaseApplication.MK.decodeLong("StartServiceConnTimeTotal", 0L) + interval
                )
            }

            val limitAfter = connectLimitTime
            // Once the limit reaches zero, Falcon is told to stop. This repeats on every tick
            // while the limit stays at or below zero.
            if (limitAfter != null && limitAfter <= 0L) {
                ThreadUtils.isNotMainThread()
                falcon?.stop()
            }

            // Written last, so the next tick measures from the end of this one.
            LetsBaseApplication.MK.encode(TIMER_TASK_RUN_TIME_STAMP, System.currentTimeMillis())
        }
    }

    /**
     * Cache read and write callbacks for Falcon, backed by app files. With the tester flag set,
     * both go under a "falcon-test/" prefix, and initFalcon creates that directory.
     */
    private val cacheOp = object : CacheOP {
        override fun readCache(fileKey: String): ByteArray? {
            val path = if (LetsBaseApplication.MK.decodeBool(SDK_ENV_TESTER, false)) "falcon-test/$fileKey" else fileKey
            val bytes = FileOperationUtils.readFile(this@ProxyService, path)
            LogFile.log("readCache: $fileKey is ${if (bytes == null) null else "ok"}")
            return bytes
        }

        override fun saveCache(fileKey: String, data: ByteArray?) {
            val path = if (LetsBaseApplication.MK.decodeBool(SDK_ENV_TESTER, false)) "falcon-test/$fileKey" else fileKey
            val result = FileOperationUtils.writeFile(this@ProxyService, path, data)
            LogFile.log("saveCache: fn: $fileKey rt: $result")
        }
    }

    /**
     * Every Falcon event is passed to reportFalconCrash, which handles it off the calling thread.
     */
    private val events = Events { event, detail -> reportFalconCrash(event, detail) }

    /**
     * Callbacks Falcon uses to create the VPN interface and get its descriptor.
     */
    private val tunController = object : TunController {
        override fun getAndroidTunFD(): Long {
            // Returns -1 when no interface has been established. Otherwise it hands over the raw
            // descriptor number.
            return tunFd?.detachFd()?.toLong() ?: -1L
        }

        // Builds a /24 address with one default route covering all IPv4 traffic and an MTU of
        // 1500. It returns false if establish gives null or anything throws.
        override fun start(address: String, dns: String): Boolean {
            var result = false
            try {
                LogFile.log("---------------VPN START")
                val builder = Builder()
                    .addAddress(address, 24)
                    .addDnsServer(dns)
                    .addRoute("0.0.0.0", 0)
                    .setMtu(1500)
                // When a network snapshot is known, the tunnel is bound to it where the API level
                // allows. From Q it also copies the metered flag.
                val currentNetwork = networkState
                if (currentNetwork != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        builder.setUnderlyingNetworks(arrayOf(currentNetwork.network))
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        builder.setMetered(currentNetwork.isActiveNetworkMetered)
                    }
                }
                // Per VpnService, establish returns null when the app has not been prepared for
                // VPN, and that is reported here as false.
                tunFd = builder.establish()
                result = tunFd != null
            } catch (e: Exception) {
                LogFile.log("Start e: ${e.message}")
            }
            return result
        }

        // Only logs and returns true. tunFd is neither closed nor cleared here.
        override fun stop(): Boolean {
            LogFile.log("--------------------stop")
            return true
        }

        override fun read(size: Long): ByteArray? {
            return null
        }

        override fun write(data: ByteArray?, size: Long) {
        }
    }

    private val protector = object : Protector {
        // VpnService.protect keeps this socket's traffic out of the tunnel, so Falcon's own
        // connections do not loop back through it.
        override fun protectFd(fd: Int): Boolean {
            return this@ProxyService.protect(fd)
        }

        override fun localAddr(): String {
            return ""
        }
    }

    /**
     * Writes each Falcon log line to LogFile and flushes it every 10000 lines. It returns the byte
     * count, or 0 for null input.
     */
    private val logger = Logger { bytes ->
        if (bytes != null) {
            if (++logLineCount >= 10000L) {
                LogFile.flush()
                logLineCount = 0L
            }
            LogFile.log("wsP: ${String(bytes, Charsets.UTF_8)}")
        }
        bytes?.size?.toLong() ?: 0L
    }

    /**
     * Falcon calls these methods. Each relay to clients is posted to the main looper and runs
     * inside broadcastLock, and a RemoteException from one client does not stop the others.
     */
    private val proxyCallback = object : ProxyCallback {
        override fun onDealFailed(status: String, jsonStr: String) {
            logMessage(TAG, "ProxyService Life ProxyCallback onDealFailed")
            LogFile.log("---------------onDealFailed $status $jsonStr")
            mainHandler.post {
                broadcastLock.lock()
                val n: Int = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val item = callbacks.getBroadcastItem(i)
                    try {
                        item.onDealFailed(status, jsonStr)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                callbacks.finishBroadcast()
                broadcastLock.unlock()
            }
        }

        override fun onDealSucceed(status: String, jsonStr: String) {
            logMessage(TAG, "ProxyService Life ProxyCallback onDealSucceed")
            LogFile.log("---------------onDealSucceed $status $jsonStr")
            try {
                // Keeps location.country from the success JSON. The restriction check, DNS
                // fallback and start config read it later.
                val location = JSONObject(jsonStr).optJSONObject("location")
                if (location != null) {
                    val country = location.optString("country")
                    if (country != null) {
                        LetsBaseApplication.MK.encode("user_current_country", country)
                    }
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            mainHandler.post {
                broadcastLock.lock()
                val n: Int = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val item = callbacks.getBroadcastItem(i)
                    try {
                        item.onDealSucceed(status, jsonStr)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                callbacks.finishBroadcast()
                broadcastLock.unlock()
            }
        }

        override fun onNodeChanged(node: String?) {
            logMessage(TAG, "ProxyService Life ProxyCallback onNodeChanged")
            LogFile.log("--------------onNodeChanged $node")
            mainHandler.post {
                broadcastLock.lock()
                val n: Int = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val item = callbacks.getBroadcastItem(i)
                    try {
                        item.onNodeChanged(node)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                callbacks.finishBroadcast()
                broadcastLock.unlock()
            }
        }

        // Maps Falcon's state string to a VpnState value, with unknown strings becoming
        // VPN_UNKNOWN. Broadcasts, notifications and side effects happen only when the mapped
        // state actually changes.
        override fun onStateChanged(old: String, current: String) {
            logMessage(TAG, "ProxyService Life ProxyCallback onStateChanged current=$current old=$old")
            LogFile.log("----------onStateChanged $old -> $current")
            mainHandler.post { }

            val newState = when (current) {
                "disconnected" -> VpnState.DISCONNECTED
                "connecting" -> VpnState.STARTING
                "connected" -> VpnState.CONNECTED
                "disconnecting" -> VpnState.STOPPING
                else -> VPN_UNKNOWN
            }

            // The stored country is lowercased and looked up in the ad config's restricted list. A
            // missing connection or list counts as not restricted.
            val userCurrentCountry = LetsBaseApplication.MK.decodeString("user_current_country", "")
            val isRestricted = AdsManager.getInstance().getAdConfig().connection
                ?.restrictedCountries
                ?.contains(userCurrentCountry.lowercase(Locale.getDefault())) == true

            if (this@ProxyService.state != newState) {
                // The field is updated here on the callback thread, before the broadcast that is
                // posted to the main looper.
                this@ProxyService.state = newState
                stateHandler.post {
                    broadcastLock.lock()
                    val n: Int = callbacks.beginBroadcast()
                    for (i in 0 until n) {
                        val item = callbacks.getBroadcastItem(i)
                        try {
                            // The restriction flag goes out with the state, so clients learn why a
                            // stop that follows may happen.
                            item.onStateChanged(newState, isRestricted)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                    callbacks.finishBroadcast()
                    broadcastLock.unlock()
                }

                // Branches use the numeric state values 1 to 4. Any other value, including
                // VPN_UNKNOWN, only broadcasts.
                when (newState) {
                    1 -> try {
                        NotificationHelper(this@ProxyService)
                            .update(applicationContext.getString(R.string.Notification_title_starting), "")
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    2 -> try {
                        // Each entry into state 2 starts a new 60 s default boost window and marks
                        // the service connected.
                        startDefaultBoost()
                        NotificationHelper(this@ProxyService)
                            .update(applicationContext.getString(R.string.Notification_title_connected), "")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            val currentNetwork = networkState
                            if (currentNetwork != null) {
                                // Binds to the current underlying network again once connected,
                                // and logs the result of the call.
                                val result = setUnderlyingNetworks(arrayOf(currentNetwork.network))
                                LogFile.log("connected: result: $result")
                            }
                        }
                        isConnected = true
                        ThreadUtils.isNotMainThread()
                        // Stores a snapshot of link info parsed from Falcon's JSON. Empty strings
                        // are skipped.
                        falcon?.linkInfo?.let {
                            if (!TextUtils.isEmpty(it)) {
                                currentLinkInfo = LinkInfo.parseFromJson(JSONObject(it))
                            }
                        }
                        lastTriggerTime = System.currentTimeMillis()
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    3 -> try {
                        NotificationHelper(this@ProxyService)
                            .update(applicationContext.getString(R.string.Notification_title_stopping), "")
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    4 -> try {
                        // Leaving for state 4 clears the link-info timer and the traffic counters.
                        lastTriggerTime = 0L
                        rxRate = 0L
                        txRate = 0L
                        isConnected = false
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }

                // 当前国家受限时连接成功后立即停止
                if (isRestricted && this@ProxyService.state == VpnState.CONNECTED) {
                    // Stops Falcon right after a connect when the user's country is in the
                    // restricted list.
                    ThreadUtils.isNotMainThread()
                    falcon?.stop()
                }
            }
        }

        // sent and received are persisted as totals. tx and rx are this update's amounts, which
        // are added to the counters and shown in the notification.
        override fun onTrafficUpdated(tx: Long, sent: Long, rx: Long, received: Long) {
            LetsBaseApplication.MK.encode("ServiceSentByte", sent)
            LetsBaseApplication.MK.encode("ServiceReceiveByte", received)
            txRate += tx
            rxRate += rx
            // The first update opens a 300000 ms window. When it closes, link info is refreshed
            // and the counters and window are reset.
            if (fbConnectTime == 0L) {
                fbConnectTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - fbConnectTime > 300000L) {
                ThreadUtils.isNotMainThread()
                falcon?.linkInfo?.let {
                    if (!TextUtils.isEmpty(it)) {
                        currentLinkInfo = LinkInfo.parseFromJson(JSONObject(it))
                    }
                }
                lastTriggerTime = System.currentTimeMillis()
                rxRate = 0L
                txRate = 0L
                fbConnectTime = 0L
            }
            // Moves the report timestamp forward at most once every 300000 ms.
            if (lastFbReportTime == 0L || System.currentTimeMillis() - lastFbReportTime > 300000L) {
                lastFbReportTime = System.currentTimeMillis()
            }

            // Formats only this update's amounts. For example, tx of 2048 shows as "2 KB".
            val up = String.format(getString(R.string.notification_flow_up), formatBytes(tx))
            val down = String.format(getString(R.string.notification_flow_donw), formatBytes(rx))
            val title = getString(R.string.Notification_title_connected)
            // The notification is left alone when no state is known or the state is disconnected,
            // so a stale traffic update does not bring back the connected title.
            if (this@ProxyService.state == VPN_UNKNOWN) {
                return
            }
            if (this@ProxyService.state == VpnState.DISCONNECTED) {
                return
            }
            NotificationHelper(this@ProxyService).update(title, "$up $down")
        }
    }

    /**
     * On each network change, records the snapshot and moves the tunnel onto the new network.
     */
    private val networkListener = object : NetworkListenerHelper.NetworkChangeListener {
        override fun onNetworkChanged(networkState: NetworkListenerHelper.NetworkState) {
            this@ProxyService.networkState = networkState
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setUnderlyingNetworks(arrayOf(networkState.network))
            }
            // When the active network is itself a VPN, the change is logged and Falcon is not
            // reconfigured.
            if (networkState.isVPNConnected == true) {
                logMessage(TAG, "NetworkChange: 当前启用vpn")
                LogFile.log("NetworkChange: 当前启用vpn")
                return
            }
            // Builds a full config, with DNS and server, and sends it as a config update. This
            // happens only while Falcon reports "connected" on a mobile or Wi-Fi network.
            buildConfigObservable(false).subscribe({ config ->
                if (networkState.currentNetworkTypes.contains("TYPE_MOBILE")) {
                    LogFile.log("NetworkChange: 当前启用Mobile Net ${falcon?.state}")
                    if (falcon?.state == "connected") {
                        buildFalconUpdate(true, false, falcon, config).subscribe({}, {})
                    }
                } else if (networkState.currentNetworkTypes.contains("TYPE_WIFI")) {
                    LogFile.log("NetworkChange: 当前启用WiFi Net ${falcon?.state}")
                    if (falcon?.state == "connected") {
                        buildFalconUpdate(true, false, falcon, config).subscribe({}, {})
                    }
                } else {
                    LogFile.log("NetworkChange: 当前无网络")
                }
            }, { })
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        logMessage(TAG, "ProxyService Life onBind")
        // The platform binds with VpnService.SERVICE_INTERFACE and gets VpnService's own binder.
        // Every other bind gets the IProxyService stub.
        return if (VpnService.SERVICE_INTERFACE == intent.action) {
            super.onBind(intent)
        } else {
            binder
        }
    }

    /**
     * Shows the starting notification, reads the network state and starts listening for changes.
     * It then resets the timer timestamp so the first tick counts 1 s, starts the timer at once
     * with a 1000 ms period, and begins Falcon init early.
     */
    override fun onCreate() {
        super.onCreate()
        NotificationHelper(this)
            .show(applicationContext.getString(R.string.Notification_title_starting), "")
        StatReporter().report("开启vpn alive", "")
        NetworkListenerHelper.getInstance()
            .getNetworkState()
            .subscribe({ t -> networkState = t }, { })
        NetworkListenerHelper.getInstance().addOnNetworkChangeListener(networkListener)
        LetsBaseApplication.MK.encode(TIMER_TASK_RUN_TIME_STAMP, 0L)
        timer = Timer()
        //定时器 每秒执行一次
        timer!!.schedule(timerTask, 0, 1000)
        buildInitObservable().subscribe({}, { t ->
            logMessage(TAG, "ProxyService Life waitFalconInitAsync failed")
            LogFile.log("ProxyService Life waitFalconInitAsync failed", t)
        })
    }

    /**
     * Cancels the timer and notifications and stops listening for network changes. Falcon is not
     * stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        logMessage(TAG, "ProxyService Life onDestroy")

        timer?.cancel()

        NotificationHelper(this).cancel()
        StatReporter().cancel()
        AliveNotification().cancel()
        NetworkListenerHelper.getInstance().removeOnNetworkChangeListener(networkListener)
    }

    /**
     * Stops Falcon on an IO thread when the system revokes VPN permission.
     */
    override fun onRevoke() {
        logMessage(TAG, "ProxyService Life onRevoke")
        super.onRevoke()
        Observable.create(ObservableOnSubscribe<Boolean> {
            stopFalconAsync(it)
        })
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Shows the starting notification again on every start command.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logMessage(TAG, "ProxyService Life onStartCommand")
        NotificationHelper(this)
            .show(applicationContext.getString(R.string.Notification_title_starting), "")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        logMessage(TAG, "ProxyService Life onTaskRemoved")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logMessage(TAG, "ProxyService Life onUnbind")
        return super.onUnbind(intent)
    }

    private fun broadcastAliveTime(aliveTime: Long) {
        // Moves the time-left broadcast from the Timer thread to the main looper.
        mainHandler.post(Runnable { emitAliveTime(aliveTime) })
    }

    private fun emitAliveTime(aliveTime: Long) {
        broadcastLock.lock()
        val n: Int = callbacks.beginBroadcast()
        for (i in 0 until n) {
            val item = callbacks.getBroadcastItem(i)
            try {
                item.onTimeLeftUpdated(aliveTime)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        broadcastLock.unlock()
    }

    /**
     * Tells clients the outcome of a start or update. Null link info or error become empty
     * strings, because the callback takes non-null values.
     */
    private fun broadcastStartResult(isUpdateConfig: Boolean, success: Boolean, linkInfo: String?, error: String?) {
        mainHandler.post {
            broadcastLock.lock()
            val n: Int = callbacks.beginBroadcast()
            for (i in 0 until n) {
                val item = callbacks.getBroadcastItem(i)
                try {
                    item.onStartProxyResult(isUpdateConfig, success, linkInfo ?: "", error ?: "")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            broadcastLock.unlock()
        }
    }

    /**
     * Turns default boost on and resets the 60 s window, so calcLimits sends (0, 0) for that time.
     */
    private fun startDefaultBoost() {
        logMessage(TAG, "ProxyService Life DefaultBoost start Default Boosting")
        defaultBoosting = true
        defaultBoostTimeLeft = RELOGIN_BOOST_LIMIT
    }

    /**
     * Ends default boost only when its window has run out and no ads are showing. When it ends
     * while connected and the user has not turned boost on, only the limits are pushed to Falcon,
     * so the non-zero limits take effect. For example, with two ads showing the boost stays on
     * until setAdShowingCount(0).
     */
    private fun onDefaultBoostExpired() {
        logMessage(TAG, "ProxyService Life DefaultBoost stopping")
        if (defaultBoostTimeLeft <= 0L) {
            val adNumber = adShowingCount
            if (adNumber <= 0) {
                logMessage(TAG, "ProxyService Life DefaultBoost stop Default Boosting success: mState=$state")
                defaultBoosting = false
                if (state == VpnState.CONNECTED) {
                    if (currentVpnConfig?.isBoost != true) {
                        buildInitObservable().subscribe({ updateFalcon(true, true) }, { })
                    }
                }
            } else {
                logMessage(
                    TAG,
                    "ProxyService Life DefaultBoost stop Default Boosting failed: have ad showing mCurrentADShowingNumber=$adNumber"
                )
            }
        } else {
            logMessage(TAG, "ProxyService Life DefaultBoost stop Default Boosting failed: have message in queue")
        }
    }

    /**
     * Builds the config, sends it to Falcon, then broadcasts the result. Link info is sent only on
     * success, and any error in either step is broadcast as a failure carrying its message.
     */
    private fun updateFalcon(isOnlyUpdateLimit: Boolean, isUpdateConfig: Boolean) {
        buildConfigObservable(isOnlyUpdateLimit).subscribe({ config ->
            buildFalconUpdate(isUpdateConfig, isOnlyUpdateLimit, falcon, config)
                .subscribe({ result ->
                    val linkInfo = if (result) falcon?.linkInfo else ""
                    broadcastStartResult(isUpdateConfig, result, linkInfo, null)
                }, { e ->
                    broadcastStartResult(isUpdateConfig, false, null, e.message)
                })
        }, { e -> broadcastStartResult(isUpdateConfig, false, null, e.message) })
    }

    /**
     * A cold Observable: each subscription calls initFalcon again on an IO thread, which either
     * returns at once or waits for the running init.
     */
    private fun buildInitObservable(): Observable<Boolean> {
        return Observable
            .create(ObservableOnSubscribe<Boolean> { emitter ->
                initFalcon(emitter)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * The first caller builds the Falcon, and callers that arrive meanwhile park their emitters.
     * Later callers get onNext(true) without onComplete.
     */
    private fun initFalcon(emitter: ObservableEmitter<Boolean>) {
        synchronized(initEmitters) {
            if (initialized) {
                emitter.onNext(true)
                return
            }

            if (!initializing) {
                initializing = true
                initEmitters.add(emitter)
            } else {
                initEmitters.add(emitter)
                return
            }
        }

        val beginTime = System.currentTimeMillis()
        logMessage(TAG, "ProxyService Life onCreate beginTime=$beginTime")

        // The init config has the shape
        // {"client":{"version":<versionName>,"system":"android"},"tun":{"file_path":<filesDir>}}.
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val clientVersion = pInfo.versionName
        val initConfigOb = JSONObject()
        val joClient = JSONObject()
        joClient.put("version", clientVersion)
        joClient.put("system", "android")

        val joTun = JSONObject()
        joTun.put("file_path", filesDir.absolutePath)

        initConfigOb.put("client", joClient)
        initConfigOb.put("tun", joTun)

        val debugLog = "ProxyService Life FalconInit: config=$initConfigOb"
        logMessage(TAG, debugLog)
        LogFile.log(debugLog)

        ThreadUtils.isNotMainThread()
        falcon = Falcon(
            protector,
            proxyCallback,
            tunController,
            this.cacheOp,
            events,
            initConfigOb.toString()
        )
        // Sets the info log level and installs the line logger before any waiter is released.
        falcon!!.setLogLevel(Wsproxy.LogLevelInfo)
        falcon!!.setLogger(logger)

        val endTime = System.currentTimeMillis()
        logMessage(TAG, "ProxyService Life onCreate end last=${endTime - beginTime}")

        if (LetsBaseApplication.MK.decodeBool(SDK_ENV_TESTER, false)) {
            FileOperationUtils.createFileDir(this, "falcon-test")
        }

        // Set before the queue is drained, so new callers take the fast path while the parked ones
        // are completed.
        initialized = true
        synchronized(this.initEmitters) {
            for (it in initEmitters) {
                it.onNext(true)
                it.onComplete()
            }
            initEmitters.clear()
        }
    }

    /**
     * Stops Falcon if it exists and signals done without completing the stream.
     */
    private fun stopFalconAsync(emitter: ObservableEmitter<Boolean>) {
        ThreadUtils.isNotMainThread()
        falcon?.stop()
        emitter.onNext(true)
    }

    /**
     * With isUpdate true the result is only {"client":{"tcplimit","udplimit"}}. With false it is
     * the full account, server and client config.
     */
    private fun buildConfigObservable(isUpdate: Boolean): Observable<JSONObject> {
        return Observable
            .create(ObservableOnSubscribe<JSONObject> { emitter -> fetchStartConfig(isUpdate, this, emitter) })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { }
    }

    /**
     * Fetches the ad config first, because both the limits and the initial connection limit come
     * from it.
     */
    private fun fetchStartConfig(isUpdate: Boolean, service: ProxyService, emitter: ObservableEmitter<JSONObject>) {
        ThreadUtils.isNotMainThread()
        AdsManager.getInstance().getAdConfigAsync()
            .subscribe({ config ->
                onAdConfigLoaded(isUpdate, service, emitter, config)
            }) { }
    }

    private fun onAdConfigLoaded(isUpdate: Boolean, service: ProxyService, emitter: ObservableEmitter<JSONObject>, adsConfig: AdsConfig?) {
        // The ad config's duration sets the limit only while none exists, so a later config does
        // not reset a running countdown.
        if (adsConfig != null) {
            val connection: AdsConfigConnection? = adsConfig.connection
            if (connection != null && service.connectLimitTime == null) {
                service.connectLimitTime = connection.durationInSeconds
            }
        }

        if (isUpdate) {
            val client = JSONObject()
            // The limits are stored on the service as well as written into the config, so the
            // timer's report shows what Falcon was given.
            service.limits = service.calcLimits(adsConfig)
            client.put("tcplimit", service.limits.first)
            client.put("udplimit", service.limits.second)

            val result = JSONObject()
            result.put("client", client)

            emitter.onNext(result)
            emitter.onComplete()
        } else {
            // Defaults to "cn" when no country has been stored yet.
            val country = LetsBaseApplication.MK.decodeString("user_current_country", "cn")
            service.readDnsServers()
                .subscribe({ dnses -> onDnsServersLoaded(service, country, adsConfig, emitter, dnses) }) { throwable ->
                    emitter.onError(throwable)
                    emitter.onComplete()
                }
        }
    }

    /**
     * Builds the full start config: account ids, server nodes and URL, and client country, DNS and
     * limits.
     */
    private fun onDnsServersLoaded(
        service: ProxyService,
        country: String,
        adsConfig: AdsConfig?,
        emitter: ObservableEmitter<JSONObject>,
        dnses: List<String>
    ) {
        val dnsArray = JSONArray()
        dnses.forEach { dnsArray.put(it) }

        val account = JSONObject()
        account.put("gid", LetsBaseApplication.INSTANCE.gid.toString())
        account.put("rid", LetsBaseApplication.INSTANCE.rid.toString())

        val server = JSONObject()
        val nodes = JSONObject()
        val url = JSONObject()

        // The stored address must be JSON object text, because it is parsed into the node list.
        // Without a stored config, the server block holds only an empty url.
        if (service.currentVpnConfig != null) {
            val nodeList = JSONObject(service.currentVpnConfig!!.address)

            nodes.put("list", nodeList)
            nodes.put("version", service.currentVpnConfig!!.lineVersion)
            nodes.put("country", service.currentVpnConfig!!.country)

            server.put("nodes", nodes)

            url.put("hostname", service.currentVpnConfig!!.hostname)
            url.put("path", service.currentVpnConfig!!.path)
        }

        server.put("url", url)

        val client = JSONObject()
        client.put("country", country)
        client.put("dns", dnsArray)

        service.limits = service.calcLimits(adsConfig)
        client.put("tcplimit", service.limits.first)
        client.put("udplimit", service.limits.second)

        val result = JSONObject()
        result.put("account", account)
        result.put("server", server)
        result.put("client", client)

        emitter.onNext(result)
        emitter.onComplete()
    }

    // MARK: - Limit计算
    private fun calcLimits(adsConfig: AdsConfig?): Pair<Long, Long> {
        val isBoost = currentVpnConfig?.isBoost == true

        return if (isBoost || defaultBoosting) {
            Pair(0L, 0L)
        } else {
            val tcpLimit = adsConfig?.connection?.count?.tcplimit ?: 0L
            val udpLimit = adsConfig?.connection?.count?.udplimit ?: 0L
            Pair(tcpLimit, udpLimit)
        }
    }

    /**
     * Results are delivered on the main thread, so onDnsServersLoaded runs there before the config
     * moves on.
     */
    private fun readDnsServers(): Observable<List<String>> {
        return Observable
            .create(ObservableOnSubscribe<List<String>> { emitter ->
                fetchDnsServers(this, emitter)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Smart mode, including a missing config, uses the system DNS servers. When those come back
     * empty it falls back to a fixed pair chosen by country. Global mode, or a failed lookup,
     * emits an empty list.
     */
    private fun fetchDnsServers(service: ProxyService, emitter: ObservableEmitter<List<String>>) {

        var dns: List<String> = ArrayList()

        // 智能分流
        if (service.currentVpnConfig?.smartStreamMode != false) {
            // Defaults to "cn" when no country is stored. The check below ignores case.
            val localCountry = LetsBaseApplication.MK.decodeString("user_current_country", "cn")

            val debugMessage = "ProxyService Life readDnsServersAsync --- 智能分流: localCountry=$localCountry"
            LogFile.log(debugMessage)
            logMessage(TAG, debugMessage)

            NetworkUtils.readDnsServersAsync()
                .subscribe({ readDnsServers ->
                    // 成功获取
                    dns = if (!readDnsServers.isNullOrEmpty()) {
                        readDnsServers
                    } else if (localCountry.equals("cn", ignoreCase = true)) {
                        val cnDns = mutableListOf("223.5.5.5", "223.6.6.6")
                        LogFile.log("ProxyService Life readDnsServersAsync gain local dns fail set default dns cn")
                        logMessage(TAG, "ProxyService Life readDnsServersAsync gain local dns fail set default dns cn")
                        cnDns
                    } else {
                        val otherDns = mutableListOf("9.9.9.9", "208.67.222.222")
                        LogFile.log("ProxyService Life readDnsServersAsync gain local dns fail set default dns !cn")
                        logMessage(TAG, "ProxyService Life readDnsServersAsync gain local dns fail set default dns !cn")
                        otherDns
                    }
                    emitter.onNext(dns)
                }, { throwable ->
                    // 失败
                    emitter.onNext(dns)
                })
        } else {
            LogFile.log("ProxyService Life readDnsServersAsync --- 全局加速")
            logMessage(TAG, "ProxyService Life readDnsServersAsync --- 全局加速")

            emitter.onNext(dns)
        }
    }

    // MARK: - 更新Falcon配置
    @SuppressLint("CheckResult")
    private fun buildFalconUpdate(
        isUpdateConfig: Boolean,
        isOnlyUpdateLimit: Boolean,
        falcon: Falcon?,
        json: JSONObject
    ): Observable<Boolean> {
        return Observable
            .create<Boolean> { emitter ->
                runFalconUpdate(isUpdateConfig, isOnlyUpdateLimit, json, falcon, emitter)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext {
                if (isUpdateConfig) {
                    ThreadUtils.isNotMainThread()
                    // Reads the service's field, not the falcon parameter, so the link info comes
                    // from whatever instance is current.
                    this.falcon?.linkInfo?.let {
                        if (!TextUtils.isEmpty(it)) {
                            currentLinkInfo = LinkInfo.parseFromJson(JSONObject(it))
                        }
                    }

                    lastTriggerTime = System.currentTimeMillis()
                    rxRate = 0L
                    txRate = 0L
                    fbConnectTime = 0L
                }
            }
    }

    /**
     * updateConfig is used when isUpdateConfig is true, otherwise start. A null falcon gives a
     * null result, which is emitted as false.
     */
    private fun runFalconUpdate(
        isUpdateConfig: Boolean,
        isOnlyUpdateLimit: Boolean,
        json: JSONObject,
        falcon: Falcon?,
        emitter: ObservableEmitter<Boolean>
    ) {
        ThreadUtils.isNotMainThread()
        // 记录日志
        val debugLog = "ProxyService Life falcon Update: isUpdateConfig=$isUpdateConfig isOnlyUpdateLimit=$isOnlyUpdateLimit config=$json"
        logMessage("ProxyService", debugLog)
        LogFile.log(debugLog)

        // 执行 Falcon 更新
        try {
            val result = if (isUpdateConfig) {
                falcon?.updateConfig(json.toString())
            } else {
                falcon?.start(json.toString())
            }

            // 如果成功，记录日志
            val successLog = "ProxyService Life falcon Update success: " +
                    "isUpdateConfig=$isUpdateConfig isOnlyUpdateLimit=$isOnlyUpdateLimit result=$result"
            logMessage("ProxyService", successLog)
            LogFile.log(successLog)

            // 发出成功信号
            emitter.onNext(result == true)
        } catch (e: Exception) {
            // 捕获异常并记录日志
            val errorLog = "ProxyService Life falcon Update failed: " +
                    "isUpdateConfig=$isUpdateConfig isOnlyUpdateLimit=$isOnlyUpdateLimit Exception=${e.message}"
            logMessage("ProxyService", errorLog)
            LogFile.log(errorLog)

            // 发出失败信号
            emitter.onError(e)
        }
    }

    /**
     * Handles Falcon events on an IO thread and ignores any errors.
     */
    private fun reportFalconCrash(msg: String?, error: String?) {

        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            writeCrashReport(msg, error, emitter)
        })
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})

    }

    /**
     * The event name "writePermission", in any case, is recorded as its own exception. A non-empty
     * detail is logged and recorded too, and Crashlytics failures are swallowed.
     */
    private fun writeCrashReport(
        msg: String?,
        detail: String?,
        emitter: ObservableEmitter<Boolean>
    ) {

        if (msg.equals("writePermission", ignoreCase = true)) {
            FirebaseCrashlytics.getInstance().recordException(Throwable("writePermission"))
        }

        if (!TextUtils.isEmpty(detail)) {
            try {
                LogFile.log("falcon crash: $detail")
                FirebaseCrashlytics.getInstance().log(detail!!)
                FirebaseCrashlytics.getInstance().recordException(Throwable(detail))
            } catch (ignored: Exception) {

            }
        }
        emitter.onNext(true)
    }


    /**
     * The fields a client sends through startProxy. The two comparisons below drive the
     * start-or-update choice.
     */
    class VpnConfig(
        val smartStreamMode: Boolean,
        // 连接地址
        val address: String,
        val hostname: String,
        val path: String,
        val country: String,
        val lineVersion: String,
        // 是否加速中
        val isBoost: Boolean,
    ) {
        /**
         * True when at least one of the seven fields differs.
         */
        fun isChanged(targetVPNConfig: VpnConfig): Boolean {
            return smartStreamMode != targetVPNConfig.smartStreamMode ||
                    address != targetVPNConfig.address ||
                    hostname != targetVPNConfig.hostname ||
                    path != targetVPNConfig.path ||
                    country != targetVPNConfig.country ||
                    lineVersion != targetVPNConfig.lineVersion ||
                    isBoost != targetVPNConfig.isBoost
        }

        /**
         * True when every field matches except isBoost, which differs. Example: the same nodes
         * with boost going from false to true gives true.
         */
        fun isOnlyBoostChanged(targetVPNConfig: VpnConfig): Boolean {
            return smartStreamMode == targetVPNConfig.smartStreamMode &&
                    address == targetVPNConfig.address &&
                    hostname == targetVPNConfig.hostname &&
                    path == targetVPNConfig.path &&
                    country == targetVPNConfig.country &&
                    lineVersion == targetVPNConfig.lineVersion &&
                    isBoost != targetVPNConfig.isBoost
        }

        override fun toString(): String {
            return "(isSmartStreamMode=$smartStreamMode, address='$address', hostname='$hostname', path='$path', country='$country', lineVersion='$lineVersion', isBoost=$isBoost)"
        }
    }

    /**
     * Picks the unit by base-1024 magnitude and keeps one decimal. Example: 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so the group is 1 and the text is "1.5 KB".
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return "0 B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        val df = DecimalFormat("#,##0.#")

        // The group index is capped at 4, because units has only five entries.
        return when {
            digitGroups > 4 -> df.format(bytes / 1024.0.pow(4)) + " " + units[4] // 超过TB时直接用TB单位
            else -> df.format(bytes / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        }
    }

    /**
     * RELOGIN_BOOST_LIMIT is the default boost window in seconds.
     */
    companion object {
        private const val TAG = "ProxyService"
        private const val VPN_UNKNOWN = 0
        private const val TIMER_TASK_RUN_TIME_STAMP = "VPN_TIMER_TASK_RUN_TIME_STAMP"
        private const val SDK_ENV_TESTER = "sdkEnvTester"
        private const val RELOGIN_BOOST_LIMIT = 60L
    }
}
