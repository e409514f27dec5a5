/*
 * Loads, caches and shows Google Mobile Ads full-screen and native ads for each AdScene, and
 * reports timing and revenue to analytics. showAd first polls a per-scene cache queue through
 * getAdAsync; on a miss, fetchAdAsync waits for SDK initialisation and the scene's ad id from the
 * stored config, then execFetchAdAsync and loadAdFromNetwork register an ADFetchingData under the
 * class lock. Only one registration per scene sends a network request, and the others wait on it.
 * onADFetchSuccess puts the loaded ad into the scene's queue before it signals every waiter with
 * true, and each waiter then takes an ad from that queue. VPN status changes arrive through
 * EventBus: they fail pending fetches that began under the other status and start cache warm-up.
 */
package ads.manager

import com.calveria.wifi.vpn.free.R
import app.ads.config.AdScene
import app.ads.config.AdStyle
import app.ads.config.AdsConfig
import app.ads.config.AdsConfigAdMOB
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams
import app.event.message.AdShowMessage
import app.event.message.AdUnitInfo
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.VpnStatusMessage
import app.helper.LogFile
import app.helper.logMessage
import app.helper.logMessageWithThrowable
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.res.LoadingDialogTransformer
import app.ui.fragment.addToDisposable
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.common.base.Strings
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.valtavo.logic.core.ads.ADException
import com.valtavo.logic.core.ads.ADLoadResult
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.util.NetworkListenerHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Collections
import java.util.Queue
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Gives the manager a second name; both names refer to the same class and the same singleton.
 */
typealias LetsAdsManager = AdsManager

/**
 * Process-wide singleton that holds the config, the per-scene ad caches and the registry of
 * in-flight fetches. Reads and writes of the fetch registry go through
 * synchronized(AdsManager::class.java), the same monitor getInstance locks on. SDK initialisation
 * state is guarded separately by initEmitterList's own lock.
 */
class AdsManager private constructor() {
    /**
     * Set to true by the first initGoogleAdsAsync subscriber, under initEmitterList's lock. It is
     * reset only when MobileAds.initialize throws. After a successful callback it stays true, and
     * later subscribers are served from initializationStatus instead.
     */
    private var isInitializing = false
    /**
     * Becomes non-null once the SDK init callback has run; isGoogleAdsInitSuccess reports exactly
     * this. It is written on an io thread inside the callback chain and read without a lock.
     */
    private var initializationStatus: InitializationStatus? = null
    /**
     * Emitters of initGoogleAdsAsync subscribers that arrived before the status was stored. The
     * list is drained and cleared either by the init callback (each emitter gets onNext) or by the
     * exception path (each emitter gets onError).
     */
    private val initEmitterList: MutableList<ObservableEmitter<InitializationStatus>> = Collections.synchronizedList(ArrayList())
    /**
     * Counter used only in log lines. It goes up when a registration becomes the real fetch, and
     * goes down when a found registration succeeds or fails, or when a real fetch is broken by a
     * VPN change.
     */
    private var numberTrace: Long = 0

    companion object {
        private const val TAG = "DLetsAdsManager"

        /**
         * Created lazily by getInstance and never replaced afterwards.
         */
        private var instance: AdsManager? = null

        /**
         * Double-checked creation. The outer null test skips the lock once the manager exists. The
         * inner test stops two threads that both saw null from building two managers, each of
         * which would register with EventBus.
         */
        fun getInstance(): AdsManager {
            if (instance == null) {
                synchronized(AdsManager::class.java) {
                    if (instance == null) {
                        instance = AdsManager()
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Registers with the default EventBus so onMessageEvent receives VPN status messages. This
     * happens once, when getInstance first builds the manager.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Null until loadAdConfigCache runs. getAdConfig fills it on first use, and both save methods
     * replace it with a fresh parse.
     */
    private var adsConfig: AdsConfig? = null
    /**
     * Every live fetch registration across all scenes. onVpnStatusChanged walks this list to find
     * fetches started under the other VPN status.
     */
    private val fetchingDataList: MutableList<ADFetchingData> = Collections.synchronizedList(ArrayList())
    /**
     * The same registrations grouped by scene. The inner lists are plain mutable lists, changed
     * only under the class lock. A scene's list decides which registration is the real fetch, and
     * all entries in it are answered together when that fetch ends.
     */
    private val fetchingDataListByType: ConcurrentHashMap<AdScene, MutableList<ADFetchingData>> = ConcurrentHashMap()
    /**
     * Lookup from fetchUUID to registration, used by the load callbacks and by timeout marking. A
     * missing key means the registration was already answered or broken, and the callbacks then do
     * nothing.
     */
    private val fetchingDataMapByFetchUUID: ConcurrentHashMap<String, ADFetchingData> = ConcurrentHashMap()
    /**
     * Per-scene FIFO of loaded ads, created on demand with putIfAbsent. A node counts as usable
     * only while its age is at most the scene's adStyle.cacheUsableTime; older nodes are discarded
     * when the queue head is read.
     */
    private val adCacheQueues: ConcurrentHashMap<AdScene, Queue<AdDataNode>> = ConcurrentHashMap()

    /**
     * A loaded ad with its identifiers. adData holds the SDK object, and showAdNode checks its
     * type against the scene's adStyle. timestampAddForCacheUsable is taken when the node is built
     * in the load callback, and the cache expiry is measured from it. isFetchFromCache is mutable
     * and is only logged here: it is set to true when fetchAdAsync returns the node from cache,
     * and to false after a fresh load.
     */
    data class AdDataNode(
        val fetchUUID: String,
        val adsShowTypes: AdScene,
        val adId: String,
        val adUnitId: String,
        val responseInfoId: String?,
        val adData: Any, // AppOpenAd, InterstitialAd, RewardedInterstitialAd, RewardedAd or a native ad
        val mediationAdapterClassName: String?,
        val timestampAddForCacheUsable: Long = System.currentTimeMillis(),
        var isFetchFromCache: Boolean = true,
    )

    /**
     * Registration for one fetchAdAsync run. waitEmitter is the emitter of that run's
     * loadAdFromNetwork Observable and is completed by whichever fetch answers the scene.
     * isVPNRealConnectWhileStartFetching snapshots the VPN-or-boost state, which
     * onVpnStatusChanged later compares. isRealFetching marks the single entry that sent the SDK
     * request. isBrokenByTimeout changes the success label. startTime is the base for the reported
     * load time.
     */
    data class ADFetchingData(
        val adsShowTypes: AdScene,
        val adId: String,
        val callForCache: Boolean,
        val fetchUUID: String,

        val waitEmitter: ObservableEmitter<Boolean>,
        val isVPNRealConnectWhileStartFetching: Boolean,
        val isTestDevice: Boolean,

        var isBrokenByTimeout: Boolean = false,
        var isBrokenByVPNStatus: Boolean = false,
        var isRealFetching: Boolean = false,

        val startTime: Long = System.currentTimeMillis(),
        var adLoadTrace: Trace? = null,
    )

    /**
     * Removes a registration from all three structures. Callers in this class hold the class lock
     * while calling it. Once an entry leaves its scene list, the next fetch for that scene can
     * become the real one.
     */
    fun cleanAdFetchingData(adFetchingData: ADFetchingData) {
        fetchingDataList.remove(adFetchingData)
        fetchingDataListByType[adFetchingData.adsShowTypes]?.remove(adFetchingData)
        fetchingDataMapByFetchUUID.remove(adFetchingData.fetchUUID)
    }

    /**
     * One random id per fetchAdAsync call. The id is fixed when the Observable is built, so
     * subscribing to the same Observable twice reuses it, and checkFetchingAvailable rejects the
     * second registration while the first is still live.
     */
    fun generateFetchUUID() = UUID.randomUUID().toString()

    /**
     * Only sets a flag; the registration stays in place. An ad that arrives after the Rx timeout
     * is still cached, and it is labelled SUCCESS_BROKEN. If the UUID is not registered, either
     * not yet or no longer, nothing happens.
     */
    private fun markAdFetchingBrokenByTimeout(fetchUUID: String) {
        synchronized(AdsManager::class.java) {
            val adFetchingData = fetchingDataMapByFetchUUID[fetchUUID] ?: return

            adFetchingData.isBrokenByTimeout = true
        }
    }

    /**
     * Logs the node and then appends it. putIfAbsent makes sure concurrent callers share one queue
     * per scene, and the following get returns that shared queue.
     */
    private fun addCachedAd(adsShowTypes: AdScene, adDataNode: AdDataNode) {
        logMessage(
            TAG, "ad monitor [cache]: [add] adsShowTypes=${adsShowTypes}" +
                    " fetchUUID=${adDataNode.fetchUUID}" +
                    " AdapterClassName=${adDataNode.mediationAdapterClassName}"
        )
        LogFile.log(
            "ad monitor [cache]: [add] adsShowTypes=${adsShowTypes}" +
                    " fetchUUID=${adDataNode.fetchUUID}" +
                    " AdapterClassName=${adDataNode.mediationAdapterClassName}"
        )

        adCacheQueues.putIfAbsent(adsShowTypes, ConcurrentLinkedQueue())
        adCacheQueues[adsShowTypes]?.add(adDataNode)
    }

    /**
     * Removes and returns the oldest unexpired node, or null when the queue has none. Every
     * expired node polled along the way is discarded. Example: with cacheUsableTime 3600000 and a
     * head added 3700000 ms ago, the test is 3700000 > 3600000, so that node is dropped and the
     * next one is tried. A node exactly at the limit is still returned.
     */
    private fun tryPollAdFromCache(adsShowTypes: AdScene): AdDataNode? {
        adCacheQueues.putIfAbsent(adsShowTypes, ConcurrentLinkedQueue())
        val queue = adCacheQueues[adsShowTypes]
        var adDataNode: AdDataNode? = null
        while (true) {
            adDataNode = queue?.poll()
            if (adDataNode == null) {
                break
            }
            // expired nodes are dropped
            if (System.currentTimeMillis() - adDataNode.timestampAddForCacheUsable > adsShowTypes.adStyle.cacheUsableTime) {
                continue
            }
            // The fresh node has already left the queue. From here the caller owns it, and it is
            // not put back even if showing it fails.
            break
        }

        logMessage(
            TAG, "ad monitor [cache]: [poll] adsShowTypes=${adsShowTypes}" +
                    " fetchUUID=${adDataNode?.fetchUUID}" +
                    " AdapterClassName=${adDataNode?.mediationAdapterClassName}" +
                    " isSuccess=${adDataNode != null}"
        )
        LogFile.log(
            "ad monitor [cache]: [poll] adsShowTypes=${adsShowTypes}" +
                    " fetchUUID=${adDataNode?.fetchUUID}" +
                    " AdapterClassName=${adDataNode?.mediationAdapterClassName}" +
                    " isSuccess=${adDataNode != null}"
        )

        return adDataNode
    }

    /**
     * Called from each ad's paid-event listener while the ad is shown. It maps the SDK precision
     * constant to a text label, and any value outside the four known ones becomes UNKNOWN. Time is
     * milliseconds since startValue, which showAdNode resets when it is subscribed. The value is
     * reported in micros as the SDK gives it, together with the currency code.
     */
    fun recordAdValue(adDataNode: AdDataNode, adValue: AdValue, startValue: Long) {
        val precision = when (adValue.precisionType) {
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            else -> "UNKNOWN"
        }
        val usedTime = System.currentTimeMillis() - startValue
        EventParams().let { eventParams ->
            eventParams.put("Time", usedTime)
            eventParams.put("Position", adDataNode.adsShowTypes.configKey)
            eventParams.put("Connection", ProxyServiceManager.getInstance().vpnStatusMessage.vpnStatusForLogic.adLoadEventLabel)
            eventParams.put("Target", ProxyServiceManager.getInstance().selectedLineArea)
            eventParams.put("ADID", adDataNode.adId)
            eventParams.put("currency", adValue.currencyCode)
            eventParams.put("value", adValue.valueMicros)
            eventParams.put("type", precision)
            AnalyticsTracker.trackEvent(eventParams, 3, "ad_earning")
        }
    }

    /**
     * Runs loadAdFromNetwork on an io thread and, for show calls, bounds the wait with an Rx
     * timeout. A timeout only fails this stream. The SDK request keeps running and its
     * registration stays, so a late ad still lands in the scene's cache.
     */
    private fun execFetchAdAsync(
        adsShowTypes: AdScene,
        adId: String,
        callForCache: Boolean,
        loadTimeoutInSeconds: Long,
        fetchUUID: String
    ): Observable<Boolean> {
        // Single-element holder shared by the create block and the timeout's doOnError. It lets
        // the create block see that the timeout already fired by the time loadAdFromNetwork's
        // subscribe call returns.
        val isBrokenByTimeout = booleanArrayOf(false)
        var loadAdObservable = Observable.create<Boolean> { emitter ->
            loadAdFromNetwork(
                adsShowTypes = adsShowTypes,
                adId = adId,
                callForCache = callForCache,
                fetchUUID = fetchUUID,
            )
                .subscribe({ result ->
                    emitter.onNext(result)
                    emitter.onComplete()
                }, { error ->
                    emitter.onError(error)
                    emitter.onComplete()
                })

            // the timeout may have fired while the request was being started
            if (isBrokenByTimeout[0]) {
                // Marking is a no-op when the UUID is not registered yet, for example when
                // registration is still queued on the main thread, or when it has already been
                // answered.
                markAdFetchingBrokenByTimeout(fetchUUID = fetchUUID)
            }
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }

        // Only show calls with a positive timeout are bounded; cache warm-ups wait as long as the
        // SDK takes. Example: with a load timeout of 5, no emission within 5 seconds of
        // subscription gives a TimeoutException, and fetchAdAsync tracks it as a broken request.
        if (!callForCache && loadTimeoutInSeconds > 0) {
            loadAdObservable = loadAdObservable.timeout(loadTimeoutInSeconds, TimeUnit.SECONDS)
                .doOnError { error ->
                    if (error is TimeoutException) {
                        isBrokenByTimeout[0] = true
                        markAdFetchingBrokenByTimeout(fetchUUID = fetchUUID)
                    }
                }
        }

        return loadAdObservable
    }

    /**
     * After a show finishes, starts a cache fetch for the scene's fallback scene, if it has one;
     * scenes without a fallback trigger nothing. It runs on an io thread after sleeping 200 ms,
     * and all results and errors are ignored.
     */
    private fun loadAdAfterShow(adsShowTypes: AdScene) {
        Observable.create<Boolean> { emitter ->
            Thread.sleep(200)

            // if cached, it returns directly, otherwise a new ad request is sent
            adsShowTypes.fallback?.let { fallbackAdsScene ->
                fetchAdAsync(
                    adsShowTypes = fallbackAdsScene,
                    callForCache = true
                )
                    .subscribe({ }, { })
            }

            emitter.onNext(true)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ }, { })
    }

    /**
     * Rebuilds the whole config from MMKV. A missing key, an empty string or unparsable JSON under
     * the primary key all give a default AdsConfig. The secondary key can then replace the
     * OPEN_COLD_FIRST and OPEN_HOT_FIRST ids, and only those. The result replaces adsConfig in one
     * assignment.
     */
    fun loadAdConfigCache() {
        val config = if (LetsBaseApplication.mmkv.contains("SHARE_AD_CONFIG_CACHE")) {
            val json = LetsBaseApplication.mmkv.getString("SHARE_AD_CONFIG_CACHE", null)
            if (Strings.isNullOrEmpty(json)) {
                AdsConfig()
            } else {
                runCatching { AdsConfig.parse(JSONObject(json)) }.getOrNull() ?: AdsConfig()
            }
        } else {
            AdsConfig()
        }

        // the secondary config only overrides the cold and hot first ad ids
        if (LetsBaseApplication.mmkv.contains("SHARE_AD_CONFIG_CACHE_1")) {
            val mmkvContent = LetsBaseApplication.mmkv.getString("SHARE_AD_CONFIG_CACHE_1", null)
            if (!Strings.isNullOrEmpty(mmkvContent)) {
                val secondaryConfig = runCatching { AdsConfig.parse(JSONObject(mmkvContent)) }.getOrNull()
                // This branch runs whenever the secondary string is non-empty, even if parsing it
                // failed. In that case an empty AdsConfigAdMOB may be created without any id being
                // copied into it.
                if (config.adMob == null) {
                    config.adMob = AdsConfigAdMOB()
                }
                secondaryConfig?.adMob?.getAdId(AdScene.OPEN_COLD_FIRST)?.let { adId ->
                    config.adMob?.setAdId(AdScene.OPEN_COLD_FIRST, adId)
                }
                secondaryConfig?.adMob?.getAdId(AdScene.OPEN_HOT_FIRST)?.let { adId ->
                    config.adMob?.setAdId(AdScene.OPEN_HOT_FIRST, adId)
                }
            }
        }

        adsConfig = config
    }

    /**
     * Loads from MMKV on first use. After that, the in-memory config is returned until
     * saveAdConfig or saveSecondaryAdConfig reloads it.
     */
    fun getAdConfig(): AdsConfig {
        if (adsConfig == null) {
            loadAdConfigCache()
        }
        return adsConfig!!
    }

    /**
     * Emits the current config once on an io thread and does not call onComplete. Subscribers
     * therefore see one item and no completion. Failures are logged before they reach the
     * subscriber.
     */
    fun getAdConfigAsync(): Observable<AdsConfig> {
        return Observable.create<AdsConfig> { emitter ->
            val config = getAdConfig()
            emitter.onNext(config)
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { throwable ->
                logMessageWithThrowable(
                    TAG,
                    "ad monitor [common]: getAdConfig failed",
                    throwable
                )
                LogFile.log(
                    "ad monitor [common]: getAdConfig failed",
                    throwable
                )
            }
    }

    /**
     * Emits the scene's ad id, or an error when the config has no adMob section or the id is null
     * or empty. Example: a scene with no configured id fails with "adsShowTypes <scene> adId is
     * empty", and fetchAdAsync passes that error on.
     */
    fun getAdIdAsync(adsShowTypes: AdScene): Observable<String> {
        return Observable.create<String> { emitter ->
            var result = ""
            getAdConfigAsync().subscribe({ config ->
                config?.adMob?.getAdId(adsShowTypes)?.let { adId ->
                    result = adId
                }

                if (!Strings.isNullOrEmpty(result)) {
                    emitter.onNext(result)
                } else {
                    emitter.onError(Exception("adsShowTypes $adsShowTypes adId is empty"))
                }
            }, { throwable ->
                emitter.onError(throwable)
            })
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Emits true only when a non-empty id exists for the scene. A config failure is turned into
     * false rather than an error.
     */
    fun checkAdIdExist(adsShowTypes: AdScene): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            getAdConfigAsync().subscribe({ config ->
                emitter.onNext(!Strings.isNullOrEmpty(config?.adMob?.getAdId(adsShowTypes)))
            }, {
                emitter.onNext(false)
            })
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Writes the secondary JSON and reparses at once, so the two open-ad id overrides take effect
     * without waiting for the next getAdConfig.
     */
    fun saveSecondaryAdConfig(json: String?) {
        LetsBaseApplication.mmkv.putString("SHARE_AD_CONFIG_CACHE_1", json)
        loadAdConfigCache()
    }

    /**
     * The key's presence is read before the write. That means only a save made while no primary
     * config is stored starts SDK initialisation and the cold-start cache warm-up; later saves
     * only reload the config. Initialisation errors are ignored here.
     */
    fun saveAdConfig(json: String?) {
        val hasAdConfigCached = LetsBaseApplication.mmkv.contains("SHARE_AD_CONFIG_CACHE")
        LetsBaseApplication.mmkv.putString("SHARE_AD_CONFIG_CACHE", json)
        loadAdConfigCache()

        if (!hasAdConfigCached) {
            initGoogleAdsAsync().subscribe({
                startCacheForStart(true)
            }, {

            })
        }
    }

    /**
     * True once the init callback has stored a status. The per-adapter states inside the status
     * are not checked.
     */
    fun isGoogleAdsInitSuccess(): Boolean = initializationStatus != null

    /**
     * Warms the cache for LINK_BOOST_X, but only when the resource flag is on and the scene has a
     * non-empty id; otherwise the list stays empty and nothing is fetched. Config errors are
     * ignored.
     */
    fun initLinkBoostAds() {
        getAdConfigAsync()
            .subscribe({ config ->
                val adMob: AdsConfigAdMOB? = config?.adMob
                adMob?.let {
                    val list = mutableListOf<AdScene>()

                    if (LetsBaseApplication.getInstance().resources.getBoolean(R.bool.is_support_link_boost)
                        && !Strings.isNullOrEmpty(it.getAdId(AdScene.LINK_BOOST_X))
                    ) {
                        list.add(AdScene.LINK_BOOST_X)
                    }

                    list.forEach { adsShowType ->
                        fetchAdAsync(
                            adsShowTypes = adsShowType,
                            callForCache = true
                        ).subscribe({ }, { })
                    }
                }
            }, { throwable ->

            })
    }

    /**
     * Only the first subscriber calls MobileAds.initialize, and the next one again if that call
     * throws. Later ones wait in initEmitterList until its callback, and once the status is stored
     * they get it at once.
     */
    fun initGoogleAdsAsync(): Observable<InitializationStatus> {
        return Observable.create<InitializationStatus> { emitter ->
            if (isGoogleAdsInitSuccess()) {
                emitter.onNext(initializationStatus!!)
                return@create
            }
            // The emitter is added to the list before isInitializing is checked, and both happen
            // under the list's lock. A subscriber that arrives while initialisation is under way
            // is therefore queued for the callback instead of starting a second initialize.
            synchronized(initEmitterList) {
                initEmitterList.add(emitter)

                if (isInitializing) {
                    return@create
                }
                isInitializing = true
            }

            try {
                // Only synchronous exceptions from initialize itself reach the catch block. The
                // callback's work is moved to an io thread after a 100 ms sleep.
                MobileAds.initialize(LetsBaseApplication.getInstance()) { initializationStatus ->
                    Observable.create<Boolean> { emitter ->
                        Thread.sleep(100)

                        // The status is stored before the waiters are notified. Subscribers
                        // arriving from this point on take the fast path instead of joining the
                        // list.
                        this.initializationStatus = initializationStatus

                        val adapterInfoList: MutableList<String> = ArrayList()
                        // Builds one log line per mediation adapter with its description and
                        // latency. The lines are serialised to JSON only for the debug log.
                        for ((key, adapterStatus) in initializationStatus.adapterStatusMap) {
                            adapterInfoList.add(String.format("Adapter name: %s, Description: %s, Latency: %d", key, adapterStatus.description, adapterStatus.latency))
                        }
                        val debugLog = "ad monitor [init]: initGoogleAds success" +
                                " adapterInfo=${Gson().toJson(adapterInfoList)}"
                        logMessage(TAG, debugLog)
                        LogFile.log(debugLog)

                        // 依次通知在等待的方法
                        synchronized(initEmitterList) {
                            // Each waiter receives the status through onNext but no onComplete.
                            initEmitterList.forEach {
                                it.onNext(initializationStatus)
                            }
                        }
                        // isInitializing is left true, so later subscribers rely on
                        // initializationStatus and no further initialize call is made.
                        initEmitterList.clear()

                        emitter.onNext(true)
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io())
                        .subscribe({}, {})
                }
            } catch (e: Exception) {
                // Every waiter gets the same exception, the list is emptied, and isInitializing is
                // reset under the lock, so the next subscriber calls initialize again.
                logMessageWithThrowable(TAG, "ad monitor [init]: initGoogleAds Failed", e)
                LogFile.log("ad monitor [init]: initGoogleAds Failed", e)

                // 依次通知在等待的方法
                synchronized(initEmitterList) {
                    initEmitterList.forEach {
                        it.onError(e)
                    }
                    initEmitterList.clear()
                    isInitializing = false
                }
            }
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Returns how many nodes the scene's queue holds, together with its head, without removing the
     * head. Only head nodes are checked for expiry; once a fresh head is found, the count covers
     * every remaining node. Example: for a queue of [expired, fresh, fresh] the first node is
     * polled away, and the result is (2, the first fresh node).
     */
    fun getCachedAdCount(adsShowTypes: AdScene): Pair<Int, AdDataNode?> {
        adCacheQueues.putIfAbsent(adsShowTypes, ConcurrentLinkedQueue())
        val queue = adCacheQueues[adsShowTypes]
        var nextData: AdDataNode?
        while (true) {
            // An empty queue leaves the loop, and the returned pair is then (0, null).
            nextData = queue?.peek() ?: break
            // 超时直接跳过
            if (System.currentTimeMillis() - nextData.timestampAddForCacheUsable > adsShowTypes.adStyle.cacheUsableTime) {
                queue?.poll()
            } else {
                break
            }
        }

        return Pair(queue?.size ?: 0, queue?.peek())
    }

    /**
     * Shows an already loaded full-screen ad on the main thread and reports its progress. The
     * stream emits false when the ad appears on screen. For interstitial and app-open ads it emits
     * true and completes on dismissal; for the two rewarded styles it does so when the reward is
     * earned. Failure to show gives an ADException, and native or banner styles give a plain
     * error.
     */
    fun showAdNode(
        adsShowTypes: AdScene,
        adDataNode: AdDataNode
    ): Observable<Boolean> {
        // Captured by reference in the paid-event listeners and the analytics callbacks.
        // doOnSubscribe resets it, so reported times start at subscription rather than at
        // construction.
        var startTime = System.currentTimeMillis()
        return Observable.create<Boolean> { emitter ->
            val context = LetsBaseApplication.getInstance().currentActivityRef.get()
            // Checked again here because the foreground activity can change while an ad is being
            // loaded before this call.
            if (context == null || context !is BaseSwipeBackActivity || !context.canShowDialog()) {
                emitter.onError(Exception("adsShowTypes $adsShowTypes show failed: Can not find activity while show ad"))
                emitter.onComplete()
                return@create
            }

            when (adsShowTypes.adStyle) {
                AdStyle.NATIVE_STYLE_AD,
                AdStyle.BANNER_STYLE_AD,
                AdStyle.BANNER_ADAPTIVE_STYLE_AD -> {
                    emitter.onError(Exception("can not show ${adsShowTypes}[AdMOBShowWay:${adsShowTypes.adStyle}] by this way"))
                    emitter.onComplete()
                }
                AdStyle.REWARD_STYLE_AD -> {
                    if (adDataNode.adData is RewardedAd) {
                        val ad = adDataNode.adData
                        // Earning the reward is what ends a rewarded show. Dismissal only posts
                        // the hide message, so a rewarded ad closed without a reward emits false
                        // and never true.
                        val listener = OnUserEarnedRewardListener {
                            emitter.onNext(true)
                            emitter.onComplete()
                        }

                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                val adException = e.toAdException()
                                // The hide message (2) is posted on show failure too, so listeners
                                // receive a hide after the show (1) that was posted before show()
                                // was called.
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onError(adException)
                                emitter.onComplete()
                            }

                            override fun onAdShowedFullScreenContent() {
                                emitter.onNext(false)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                            }
                        })
                        // Revenue is reported with startTime read when the paid event fires, which
                        // is the time set at subscription.
                        ad.setOnPaidEventListener { recordAdValue(adDataNode, it, startTime) }

                        // The show message (1) is posted before show() is called, so listeners
                        // hear of it before any full-screen callback arrives.
                        EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 1))
                        ad.show(context, listener)
                    }
                }

                // Same flow as the rewarded branch: the reward listener ends the stream with true,
                // and dismissal only posts the hide message.
                AdStyle.REWARDED_INTERSTITIAL_STYLE_AD -> {
                    if (adDataNode.adData is RewardedInterstitialAd) {
                        val ad = adDataNode.adData
                        val listener = OnUserEarnedRewardListener {
                            emitter.onNext(true)
                            emitter.onComplete()
                        }

                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                val adException = e.toAdException()
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onError(adException)
                                emitter.onComplete()
                            }

                            override fun onAdShowedFullScreenContent() {
                                emitter.onNext(false)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                            }
                        })
                        ad.setOnPaidEventListener { recordAdValue(adDataNode, it, startTime) }

                        EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 1))
                        ad.show(context, listener)
                    }
                }

                // Interstitials have no reward listener, so the stream ends on dismissal with
                // true, right after the hide message is posted.
                AdStyle.INTERSTITIAL_STYLE_AD -> {
                    if (adDataNode.adData is InterstitialAd) {
                        val ad = adDataNode.adData

                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                val adException = e.toAdException()
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onError(adException)
                                emitter.onComplete()
                            }

                            override fun onAdShowedFullScreenContent() {
                                emitter.onNext(false)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        })
                        ad.setOnPaidEventListener { recordAdValue(adDataNode, it, startTime) }

                        EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 1))
                        ad.show(context)
                    }
                }

                // App-open ads follow the interstitial flow: false when shown, true and completion
                // on dismissal.
                AdStyle.OPEN_APP_STYLE_AD -> {
                    if (adDataNode.adData is AppOpenAd) {
                        val ad = adDataNode.adData

                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                val adException = e.toAdException()
                                // 2: hide
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onError(adException)
                                emitter.onComplete()
                            }

                            override fun onAdShowedFullScreenContent() {
                                emitter.onNext(false)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 2))
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        })
                        ad.setOnPaidEventListener { recordAdValue(adDataNode, it, startTime) }

                        // 1: show
                        EventBus.getDefault().post(AdShowMessage(AdUnitInfo(ad.adUnitId), 1))
                        ad.show(context)
                    }
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .doOnSubscribe { startTime = System.currentTimeMillis() }
            .doOnNext { isUsed ->
                if (!isUsed) {
                    // ad is showing
                    val usedTime = System.currentTimeMillis() - startTime
                    EventParams().let { eventParams ->
                        eventParams.put("Time", usedTime)
                        eventParams.put("Position", adsShowTypes.configKey)
                        eventParams.put("Connection", ProxyServiceManager.getInstance().vpnStatusMessage.vpnStatusForLogic.adLoadEventLabel)
                        eventParams.put("Target", ProxyServiceManager.getInstance().selectedLineArea)
                        eventParams.put("ADID", adDataNode.adId)
                        eventParams.put("Result", "SUCCESS")
                        AnalyticsTracker.trackEvent(eventParams, 3, "ad_show_successful")
                    }
                }
            }
            .doOnError { error ->
                if (error is ADException) {
                    val usedTime = System.currentTimeMillis() - startTime
                    EventParams().let { eventParams ->
                        eventParams.put("Time", usedTime)
                        eventParams.put("Position", adsShowTypes.configKey)
                        eventParams.put("Connection", ProxyServiceManager.getInstance().vpnStatusMessage.vpnStatusForLogic.adLoadEventLabel)
                        eventParams.put("Target", ProxyServiceManager.getInstance().selectedLineArea)
                        eventParams.put("ADID", adDataNode.adId)
                        eventParams.put("Result", error.errorCode)
                        // A retryable ADException is still sent as ad_show_successful, with its
                        // error code as Result; other ADExceptions are sent as ad_show_failed.
                        // Errors that are not ADException, such as a missing activity or an
                        // unsupported style, send no event.
                        if (error.isRetryableError) {
                            AnalyticsTracker.trackEvent(eventParams, 3, "ad_show_successful")
                        } else {
                            AnalyticsTracker.trackEvent(eventParams, 3, "ad_show_failed")
                        }
                    }
                }
            }
    }

    /**
     * Main entry for showing a scene's ad. It checks the activity, gets an ad from the cache or
     * from a fresh load through getAdAsync, wraps five boost and link scenes in a loading dialog
     * when needLoading is set, and passes on showAdNode's false and true. On true the stream
     * completes, and doOnNext starts a fallback cache fetch through loadAdAfterShow.
     */
    fun showAd(adsShowTypes: AdScene, needLoading: Boolean = true): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val context = LetsBaseApplication.getInstance().currentActivityRef.get()
            if (context == null || context !is BaseSwipeBackActivity || !context.canShowDialog()) {
                emitter.onError(Exception("adsShowTypes $adsShowTypes show failed: Can not find activity while show ad"))
                emitter.onComplete()
                return@create
            }

            val loadAdObservable = getAdAsync(
                adsShowTypes = adsShowTypes,
            )

            // Only MAIN_BOOST, MAIN_BOOST_X, LINK_EXTEND, LINK_EXTEND_X and LINK_BOOST_X get the
            // loading dialog transformer, and only when needLoading is true; every other case uses
            // the bare load stream.
            val showAdObservable: Observable<Pair<AdDataNode, Boolean>> = if (needLoading) {
                when (adsShowTypes) {
                    AdScene.MAIN_BOOST, AdScene.MAIN_BOOST_X,
                    AdScene.LINK_EXTEND, AdScene.LINK_EXTEND_X,
                    AdScene.LINK_BOOST_X -> {
                        loadAdObservable.compose(LoadingDialogTransformer.create())
                    }
                    else -> {
                        loadAdObservable
                    }
                }
            } else {
                loadAdObservable
            }

            showAdObservable.observeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    emitter.tryOnError(Exception("adsShowTypes $adsShowTypes show failed: operation have been dispose"))
                    emitter.onComplete()
                }
                .subscribe({ (adDataNode, _) ->
                    showAdNode(
                        adsShowTypes = adsShowTypes,
                        adDataNode = adDataNode
                    )
                        .subscribe({ isAdShowFinished ->
                            emitter.onNext(isAdShowFinished)
                            // Completion waits for true. A false only signals that the ad is on
                            // screen, so the stream stays open while the user views it.
                            if (isAdShowFinished) {
                                emitter.onComplete()
                            }
                        }, { error ->
                            emitter.onError(error)
                            emitter.onComplete()
                        })
                }, { error ->
                    if (error is ADException && error.isRetryableError) {
                        // A retryable load error is turned into false and then true. Callers see
                        // the same sequence as an ad that was shown and finished, and the true
                        // also starts the fallback cache fetch in doOnNext.
                        emitter.onNext(false)
                        emitter.onNext(true)
                        emitter.onComplete()
                    } else {
                        emitter.onError(error)
                        emitter.onComplete()
                    }
                }).let {
                    // The subscription is tied to the activity's autoDisposable only when the
                    // loading dialog may be shown.
                    addToDisposable(it, if (needLoading) context.autoDisposable else null)
                }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                val debugLog = "ad monitor [show]: [start] adsShowTypes=${adsShowTypes}" +
                        " AdsShowWay=${adsShowTypes.adStyle}"
                logMessage(TAG, debugLog)
                LogFile.log(debugLog)
            }
            .doOnNext { isFinished ->
                if (!isFinished) {
                    val debugLog = "ad monitor [show]: [show success] adsShowTypes=${adsShowTypes}" +
                            " AdsShowWay=${adsShowTypes.adStyle}"
                    logMessage(TAG, debugLog)
                    LogFile.log(debugLog)
                } else {
                    val debugLog = "ad monitor [show]: [show finish] adsShowTypes=${adsShowTypes}" +
                            " AdsShowWay=${adsShowTypes.adStyle}"
                    logMessage(TAG, debugLog)
                    LogFile.log(debugLog)
                    loadAdAfterShow(adsShowTypes = adsShowTypes)
                }
            }
            .doOnError { error ->
                val debugLog = "ad monitor [show]: [show error]" +
                        " adsShowTypes=${adsShowTypes}" +
                        " AdsShowWay=${adsShowTypes.adStyle}"
                logMessageWithThrowable(TAG, debugLog, error)
                LogFile.log(debugLog, error)
            }
    }

    /**
     * Registers this fetch and, if it is the scene's real fetch, starts the SDK load that matches
     * the scene's style on the main thread. A registration that only waits returns with its
     * emitter open. That emitter is later answered through waitEmitter by onADFetchSuccess or
     * onAdFetchFailed, or by onVpnStatusChanged. SDK results never reach this emitter directly;
     * they go through those callbacks.
     */
    fun loadAdFromNetwork(
        adsShowTypes: AdScene,
        adId: String,
        callForCache: Boolean,
        fetchUUID: String
    ): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val adRequest = AdRequest.Builder().build()
            // The test-device flag is worked out from a default request and stored in the
            // registration.
            val isTestDevice: Boolean = adRequest.isTestDevice(LetsBaseApplication.getInstance())

            // A duplicate fetchUUID makes this call throw, and Observable.create passes the
            // exception to the subscriber as onError.
            val isNeedAdFetching = checkFetchingAvailable(
                adsShowTypes, adId, callForCache, fetchUUID, isTestDevice, emitter
            )
            if (!isNeedAdFetching) {
                return@create
            }

            when (adsShowTypes.adStyle) {
                AdStyle.REWARD_STYLE_AD -> {
                    RewardedAd.load(LetsBaseApplication.getInstance(), adId, adRequest, object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            onADFetchSuccess(
                                AdDataNode(
                                    fetchUUID,
                                    adsShowTypes = adsShowTypes,
                                    adId = adId,
                                    ad.adUnitId,
                                    ad.responseInfo?.responseId,
                                    adData = ad,
                                    ad.responseInfo?.mediationAdapterClassName
                                )
                            )
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            onAdFetchFailed(
                                fetchUUID = fetchUUID,
                                fetchException = adError.toAdException()
                            )
                        }
                    })
                }
                AdStyle.OPEN_APP_STYLE_AD -> {
                    // App-open ads are requested in portrait orientation, and the load callback
                    // reads responseInfo without a null check.
                    AppOpenAd.load(LetsBaseApplication.getInstance(), adId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            onADFetchSuccess(
                                AdDataNode(
                                    fetchUUID,
                                    adsShowTypes = adsShowTypes,
                                    adId = adId,
                                    ad.adUnitId,
                                    ad.responseInfo.responseId,
                                    adData = ad,
                                    ad.responseInfo.mediationAdapterClassName
                                )
                            )
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            onAdFetchFailed(
                                fetchUUID = fetchUUID,
                                fetchException = adError.toAdException()
                            )
                        }
                    })
                }
                AdStyle.INTERSTITIAL_STYLE_AD -> {
                    InterstitialAd.load(LetsBaseApplication.getInstance(), adId, adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            onADFetchSuccess(
                                AdDataNode(
                                    fetchUUID,
                                    adsShowTypes = adsShowTypes,
                                    adId = adId,
                                    ad.adUnitId,
                                    ad.responseInfo?.responseId,
                                    adData = ad,
                                    ad.responseInfo?.mediationAdapterClassName
                                )
                            )
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            onAdFetchFailed(
                                fetchUUID = fetchUUID,
                                fetchException = adError.toAdException()
                            )
                        }
                    })
                }
                AdStyle.REWARDED_INTERSTITIAL_STYLE_AD -> {
                    RewardedInterstitialAd.load(LetsBaseApplication.getInstance(), adId, adRequest, object : RewardedInterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedInterstitialAd) {
                            onADFetchSuccess(
                                AdDataNode(
                                    fetchUUID,
                                    adsShowTypes = adsShowTypes,
                                    adId = adId,
                                    ad.adUnitId,
                                    ad.responseInfo?.responseId,
                                    adData = ad,
                                    ad.responseInfo?.mediationAdapterClassName
                                )
                            )
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            onAdFetchFailed(
                                fetchUUID = fetchUUID,
                                fetchException = adError.toAdException()
                            )
                        }
                    })
                }
                // Native loads can yield a NativeAd or a custom-format ad. A response id is kept
                // only for NativeAd, and adUnitId is left empty because the loader does not report
                // one here.
                AdStyle.NATIVE_STYLE_AD -> {
                    fetchNativeAdAsync(adId)
                        .subscribe({ data ->
                            onADFetchSuccess(
                                AdDataNode(
                                    fetchUUID,
                                    adsShowTypes = adsShowTypes,
                                    adId = adId,
                                    adUnitId = "",
                                    responseInfoId = if (data is NativeAd) {
                                        data.responseInfo?.responseId
                                    } else {
                                        null
                                    },
                                    adData = data,
                                    mediationAdapterClassName = null
                                )
                            )
                        }, { throwable ->
                            onAdFetchFailed(
                                fetchUUID = fetchUUID,
                                fetchException = throwable
                            )
                        })
                }
                // Banner styles cannot be fetched through this path, and the stream fails
                // immediately.
                AdStyle.BANNER_STYLE_AD -> {
                    emitter.onError(Exception("Not support $adsShowTypes fetch"))
                    emitter.onComplete()
                }
                AdStyle.BANNER_ADAPTIVE_STYLE_AD -> {
                    emitter.onError(Exception("Not support $adsShowTypes fetch"))
                    emitter.onComplete()
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
            .doOnComplete {  }
    }

    /**
     * Returns an ad for the scene, for either a cache warm-up or a show. The chain waits for SDK
     * initialisation, then the ad id, then checks the cache. A cache call with a live cached ad
     * returns the head without removing it; any other call loads through execFetchAdAsync. The
     * fetchUUID and timeout are fixed when this method is called, not when the Observable is
     * subscribed.
     */
    fun fetchAdAsync(
        adsShowTypes: AdScene,
        callForCache: Boolean,
    ): Observable<AdDataNode> {
        var startTime = System.currentTimeMillis()
        val fetchUUID = generateFetchUUID()
        // Only used when callForCache is false, because execFetchAdAsync adds the timeout only for
        // show calls.
        val timeoutInSeconds = adsShowTypes.getLoadTimeout()

        return Observable.create<AdDataNode> { emitter ->
            initGoogleAdsAsync().subscribe({ status ->
                getAdIdAsync(adsShowTypes = adsShowTypes).subscribe({ adId ->
                    if (!Strings.isNullOrEmpty(adId)) {
                        val cacheData = getCachedAdCount(adsShowTypes)
                        // A cache call with a live cached ad returns it at once and sends no
                        // request. Show calls always go on to load, because getAdAsync has
                        // already tried the cache.
                        if (callForCache && cacheData.first > 0) {
                            // The node is the same object that stays in the queue, so this flag
                            // change is also seen by a later poll of it.
                            cacheData.second?.isFetchFromCache = true
                            emitter.onNext(cacheData.second!!)
                            emitter.onComplete()
                        } else {
                            var loadStartTime = System.currentTimeMillis()
                            execFetchAdAsync(adsShowTypes, adId, callForCache, timeoutInSeconds, fetchUUID)
                                .doOnSubscribe { loadStartTime = System.currentTimeMillis() }
                                .doOnNext { }
                                .doOnError { error ->
                                    val loadTimeCost = System.currentTimeMillis() - loadStartTime
                                    // Only Rx timeouts are tracked here as broken requests. SDK
                                    // load failures were already tracked in onAdFetchFailed.
                                    if (error is TimeoutException) {
                                        AdTracker.trackRequestBroken(loadTimeCost, adsShowTypes, adId)
                                    }
                                }
                                .subscribe({ result ->
                                    val adDataNode = if (callForCache) {
                                        getCachedAdCount(adsShowTypes).second
                                    } else {
                                        tryPollAdFromCache(adsShowTypes)
                                    }
                                    // Marks the node as freshly loaded, even when the poll
                                    // returned an older cached ad rather than the one this load
                                    // produced.
                                    adDataNode?.isFetchFromCache = false
                                    if (adDataNode != null) {
                                        emitter.onNext(adDataNode)
                                    } else {
                                        emitter.onError(Exception("can not find cache data from queue: logic error"))
                                    }
                                }, { error ->
                                    emitter.onError(error)
                                })
                        }
                    } else {
                        emitter.onError(Exception("fetchAdAsync failed: adsShowTypes $adsShowTypes Get Ad id failed"))
                    }
                }, { throwable ->
                    emitter.onError(throwable)
                })
            }, { throwable ->
                emitter.onError(throwable)
            })
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe {
                startTime = System.currentTimeMillis()

                logMessage(
                    TAG, "ad monitor [fetch]: [fetchAdAsync Start]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " timeoutInSeconds=$timeoutInSeconds"
                )
                LogFile.log(
                    "ad monitor [fetch]: [fetchAdAsync Start]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " timeoutInSeconds=$timeoutInSeconds"
                )
            }
            .doOnNext { adDataNode ->
                val usedTime = System.currentTimeMillis() - startTime
                logMessage(
                    TAG, "ad monitor [fetch]: [fetchAdAsync Success]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " responseFetchUUID=${adDataNode.fetchUUID}" +
                            " id=${adDataNode.adId}" +
                            " unitID=${adDataNode.adUnitId}" +
                            " responseInfoId=${adDataNode.responseInfoId}" +
                            " isFetchFromCache=${adDataNode.isFetchFromCache}" +
                            " usedTime=$usedTime"
                )
                LogFile.log(
                    "ad monitor [fetch]: [fetchAdAsync Success]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " responseFetchUUID=${adDataNode.fetchUUID}" +
                            " id=${adDataNode.adId}" +
                            " unitID=${adDataNode.adUnitId}" +
                            " responseInfoId=${adDataNode.responseInfoId}" +
                            " isFetchFromCache=${adDataNode.isFetchFromCache}" +
                            " usedTime=$usedTime"
                )
            }
            .doOnError { error ->
                val usedTime = System.currentTimeMillis() - startTime
                logMessageWithThrowable(
                    TAG, "ad monitor [fetch]: [fetchAdAsync failed]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " usedTime=$usedTime",
                    error
                )
                LogFile.log(
                    "ad monitor [fetch]: [fetchAdAsync failed]" +
                            " callForCache=$callForCache" +
                            " adsShowTypes=${adsShowTypes}" +
                            " AdMOBShowWay=${adsShowTypes.adStyle}" +
                            " fetchUUID=$fetchUUID" +
                            " usedTime=$usedTime",
                    error
                )
            }
    }

    /**
     * Registers a fetch under the class lock and decides whether it sends the real request. A
     * registration becomes the real fetch only when it is the only entry for its scene that is not
     * broken by a VPN change. Example: if the scene already holds one pending entry, the count is
     * 2, so the new entry waits for that entry's result.
     */
    private fun checkFetchingAvailable(
        adsShowTypes: AdScene,
        adId: String,
        callForCache: Boolean,
        fetchUUID: String,
        isTestDevice: Boolean,
        waitEmitter: ObservableEmitter<Boolean>
    ): Boolean {
        var isNeedAdFetching: Boolean
        synchronized(AdsManager::class.java) {
            // fetchAdAsync makes one UUID per returned Observable. Subscribing to that Observable
            // again while its first run is still registered ends up here.
            if (fetchingDataMapByFetchUUID.containsKey(fetchUUID)) {
                // Thrown inside the create block of loadAdFromNetwork, so it reaches that
                // Observable's subscriber as an error.
                throw Exception("mADFetchingDataMapByFetchUUID can not contain fetchUUID")
            }
            // record fetching data
            val newData = ADFetchingData(
                adsShowTypes = adsShowTypes,
                adId = adId,
                callForCache = callForCache,
                fetchUUID = fetchUUID,
                waitEmitter = waitEmitter,
                isVPNRealConnectWhileStartFetching = ProxyServiceManager.getInstance().vpnStatusMessage.isVpnOrBoost(),
                isTestDevice = isTestDevice
            )
            fetchingDataList.add(newData)
            val dataListByType = fetchingDataListByType[adsShowTypes]
            if (dataListByType != null) {
                dataListByType.add(newData)
            } else {
                fetchingDataListByType[adsShowTypes] = mutableListOf(newData)
            }
            fetchingDataMapByFetchUUID[newData.fetchUUID] = newData

            // only the first fetching of a type not broken by the VPN status sends the real request, the others wait for its result
            val adFetchingDataList = fetchingDataListByType[adsShowTypes]
                ?: throw Exception("adFetchingDataList can not be null at this moment")
            // The count includes the entry that was just added, so a value of at most 1 means no
            // other live entry exists for this scene.
            newData.isRealFetching = adFetchingDataList.stream().filter { !it.isBrokenByVPNStatus }.count() <= 1

            // send trace info
            if (newData.isRealFetching) {
                // Only the real fetch opens a performance trace and a request-sent event; waiting
                // entries send no request events.
                newData.adLoadTrace = AdTracker.startAdTrace(adsShowTypes)
                AdTracker.trackRequestSent(adsShowTypes, adId)
                ++numberTrace
            }

            logMessage(
                TAG, "ad monitor [fetch]: [sent] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                        " fetchingAdsShowTypes=${adsShowTypes}" +
                        " fetchUUID=$fetchUUID" +
                        " isRealFetching=${newData.isRealFetching}"
            )
            LogFile.log(
                "ad monitor [fetch]: [sent] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                        " fetchingAdsShowTypes=${adsShowTypes}" +
                        " fetchUUID=$fetchUUID" +
                        " isRealFetching=${newData.isRealFetching}"
            )

            isNeedAdFetching = newData.isRealFetching
        }

        return isNeedAdFetching
    }

    /**
     * Fails every registration whose VPN snapshot differs from the new status and removes it. For
     * real fetches it also closes the trace and records a failed request. A real fetch for the
     * cache is restarted only when the new status is VPN-or-boost. The SDK request already in
     * flight is not cancelled; its later callback finds no UUID in the map and is ignored, so that
     * ad is never cached.
     */
    fun onVpnStatusChanged(vpnStatus: VpnStatusMessage) {
        synchronized(AdsManager::class.java) {
            val removeList: MutableList<ADFetchingData> = mutableListOf()
            // Used only for log output; it counts down once for each broken real fetch.
            var dynamicFetchingSize = fetchingDataList.size

            fetchingDataList.forEach { data ->
                if (data.isVPNRealConnectWhileStartFetching != vpnStatus.isVpnOrBoost()) {
                    // mark it
                    data.isBrokenByVPNStatus = true

                    val adException = ADException.createVpnStatusChangeException()
                    data.waitEmitter.onError(adException)
                    data.waitEmitter.onComplete()
                    removeList.add(data)

                    if (data.isRealFetching) {
                        // send trace info
                        AdTracker.stopAdTraceWithError(adException, data.adLoadTrace)
                        val loadTimeCost = System.currentTimeMillis() - data.startTime
                        AdTracker.trackRequestFailed(
                            loadTimeCost,
                            data.adsShowTypes,
                            data.adId,
                            adException
                        )

                        // change debug data
                        --numberTrace
                        --dynamicFetchingSize

                        logMessage(
                            TAG, "ad monitor [fetch]: [suspend] onVPNStatusChange numberTrace=$numberTrace fetchingDataSize=${dynamicFetchingSize}" +
                                    " fetchingAdsShowTypes=${data.adsShowTypes}" +
                                    " fetchUUID=${data.fetchUUID}" +
                                    " isRealFetching=${data.isRealFetching}"
                        )
                        LogFile.log(
                            "ad monitor [fetch]: [suspend] onVPNStatusChange numberTrace=$numberTrace fetchingDataSize=${dynamicFetchingSize}" +
                                    " fetchingAdsShowTypes=${data.adsShowTypes}" +
                                    " fetchUUID=${data.fetchUUID}" +
                                    " isRealFetching=${data.isRealFetching}"
                        )

                        // refetch cache requests for the new VPN status
                        if (data.callForCache && vpnStatus.isVpnOrBoost()) {
                            // The restarted fetch runs on an io thread with a new UUID, so it
                            // registers after this method releases the lock.
                            fetchAdAsync(
                                adsShowTypes = data.adsShowTypes,
                                callForCache = data.callForCache,
                            ).subscribe({ }, { })
                        }
                    }
                }
            }

            // remove the waiting data list
            removeList.forEach {
                // Removal happens after the loop, because cleanAdFetchingData removes from
                // fetchingDataList, the list being iterated above.
                cleanAdFetchingData(it)
            }
        }
    }

    /**
     * Handles a real fetch's loaded ad. A UUID no longer in the map, for example one broken by a
     * VPN change, is ignored. A success reported by a waiting registration breaks the invariant
     * and throws. If the entry is flagged as broken by VPN, nothing is cached or notified; only
     * the counter and the log change.
     */
    fun onADFetchSuccess(adDataNode: AdDataNode) {
        synchronized(AdsManager::class.java) {
            val adFetchingData = fetchingDataMapByFetchUUID[adDataNode.fetchUUID]
            if (adFetchingData != null) {
                if (!adFetchingData.isRealFetching) {
                    throw Exception("onADFetchSuccess adFetchingData.isRealFetching must be true")
                }

                val needCallbackFetchingData = fetchingDataListByType[adFetchingData.adsShowTypes]
                    ?: throw Exception("onADFetchSuccess needCallbackFetchingData can not be null")
                if (needCallbackFetchingData.size <= 0) {
                    throw Exception("onADFetchSuccess needCallbackFetchingData can not be empty")
                }

                // The loaded ad goes into the scene's cache queue before any waiter is told.
                // Waiters get only `true` and then take the ad from that queue in fetchAdAsync.
                if (!adFetchingData.isBrokenByVPNStatus) {
                    // add to cache
                    addCachedAd(adDataNode.adsShowTypes, adDataNode)

                    // Cache calls are labelled SUCCESS_LOAD. Show calls whose Rx timeout already
                    // fired are labelled SUCCESS_BROKEN, and their ad is only cached. All other
                    // show calls are labelled SUCCESS_SHOW.
                    val adLoadResult = if (adFetchingData.callForCache) {
                        ADLoadResult("SUCCESS_LOAD")
                    } else if (adFetchingData.isBrokenByTimeout) {
                        ADLoadResult("SUCCESS_BROKEN")
                    } else {
                        ADLoadResult("SUCCESS_SHOW")
                    }

                    // send trace info
                    val loadTimeCost = System.currentTimeMillis() - adFetchingData.startTime
                    AdTracker.stopAdTrace(loadTimeCost, adLoadResult, adFetchingData.adLoadTrace)
                    AdTracker.trackRequestSuccess(
                        loadTimeCost,
                        adFetchingData.adsShowTypes,
                        adFetchingData.adId,
                        null
                    )

                    // notify all requests waiting for this type
                    val removeList = mutableListOf<ADFetchingData>()
                    // Every registration of the scene, real or waiting, gets true and is then
                    // removed. The next fetch for the scene therefore becomes a new real fetch.
                    needCallbackFetchingData.forEach {
                        removeList.add(it)
                        it.waitEmitter.onNext(true)
                        it.waitEmitter.onComplete()
                    }
                    // Removal happens in a second pass, because cleanAdFetchingData removes from
                    // needCallbackFetchingData, the list iterated above.
                    removeList.forEach {
                        cleanAdFetchingData(it)
                    }
                }

                // change debug data
                --numberTrace
                logMessage(
                    TAG, "ad monitor [fetch]: [success] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                            " fetchingAdsShowTypes=${adDataNode.adsShowTypes}" +
                            " fetchUUID=${adDataNode.fetchUUID}" +
                            " isRealFetching=${adFetchingData.isRealFetching}"
                )
                LogFile.log(
                    "ad monitor [fetch]: [success] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                            " fetchingAdsShowTypes=${adDataNode.adsShowTypes}" +
                            " fetchUUID=${adDataNode.fetchUUID}" +
                            " isRealFetching=${adFetchingData.isRealFetching}"
                )
            }
        }
    }

    /**
     * Handles a real fetch's load failure and passes the same throwable to every registration
     * waiting on the scene, then removes them all. Unknown UUIDs are ignored, and a failure
     * reported by a waiting entry throws. An Rx timeout never arrives here; it fails only the
     * timed-out stream downstream.
     */
    fun onAdFetchFailed(
        fetchUUID: String,
        fetchException: Throwable,
    ) {
        synchronized(AdsManager::class.java) {
            val adFetchingData = fetchingDataMapByFetchUUID[fetchUUID]
            if (adFetchingData != null) {
                if (!adFetchingData.isRealFetching) {
                    throw Exception("onAdFetchFailed adFetchingData.isRealFetching must be true")
                }

                val needCallbackFetchingData = fetchingDataListByType[adFetchingData.adsShowTypes]
                    ?: throw Exception("onAdFetchFailed needCallbackFetchingData can not be null")
                if (needCallbackFetchingData.size <= 0) {
                    throw Exception("onAdFetchFailed needCallbackFetchingData can not be empty")
                }

                // send trace info
                val loadTimeCost = System.currentTimeMillis() - adFetchingData.startTime
                // A retryable ADException is recorded as a request success that carries the
                // exception, and other ADExceptions as failures. A throwable that is not an
                // ADException, such as one from the native loader's stream, closes the trace with
                // no exception and counts as a failure.
                if (fetchException is ADException) {
                    AdTracker.stopAdTraceWithError(fetchException, adFetchingData.adLoadTrace)
                    if (fetchException.isRetryableError) {
                        AdTracker.trackRequestSuccess(
                            loadTimeCost,
                            adFetchingData.adsShowTypes,
                            adFetchingData.adId,
                            fetchException
                        )
                    } else {
                        AdTracker.trackRequestFailed(
                            loadTimeCost,
                            adFetchingData.adsShowTypes,
                            adFetchingData.adId,
                            fetchException
                        )
                    }
                } else {
                    AdTracker.stopAdTraceWithError(null, adFetchingData.adLoadTrace)
                    AdTracker.trackRequestFailed(
                        loadTimeCost,
                        adFetchingData.adsShowTypes,
                        adFetchingData.adId,
                        null
                    )
                }

                // notify all requests waiting for this type
                val removeList = mutableListOf<ADFetchingData>()
                // Each waiter receives the original throwable, so a show call sees the SDK's
                // error, including whether it is retryable.
                needCallbackFetchingData.forEach {
                    removeList.add(it)
                    it.waitEmitter.onError(fetchException)
                    it.waitEmitter.onComplete()
                }
                removeList.forEach {
                    cleanAdFetchingData(it)
                }

                // change debug data
                --numberTrace
                logMessageWithThrowable(
                    TAG, "ad monitor [fetch]: [failed] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                            " fetchingAdsShowTypes=${adFetchingData.adsShowTypes}" +
                            " fetchUUID=$fetchUUID" +
                            " isRealFetching=${adFetchingData.isRealFetching}",
                    fetchException
                )
                LogFile.log(
                    "ad monitor [fetch]: [failed] numberTrace=$numberTrace fetchingDataSize=${fetchingDataList.size}" +
                            " fetchingAdsShowTypes=${adFetchingData.adsShowTypes}" +
                            " fetchUUID=$fetchUUID" +
                            " isRealFetching=${adFetchingData.isRealFetching}",
                    fetchException
                )
            }
        }
    }

    /**
     * Builds an AdLoader that emits either a native ad or a custom-format ad with the given format
     * id, with video starting muted. Each loaded ad is emitted through onNext without onComplete.
     * A load failure is converted to an ADException and emitted as an error.
     */
    private fun fetchNativeAdAsync(adId: String): Observable<Any> {
        return Observable.create<Any> { emitter ->
            val builder = AdLoader.Builder(LetsBaseApplication.getInstance(), adId)

            builder.forNativeAd { ad ->
                emitter.onNext(ad)
            }

            // Custom clicks are only logged, and the click handler's arguments are ignored.
            builder.forCustomFormatAd(
                "10104090",
                { ad -> emitter.onNext(ad) },
                { _, _ -> logMessage(TAG, "A custom click has occurred in the simple template") }
            )

            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
            builder.withNativeAdOptions(adOptions)

            val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val adException = adError.toAdException()
                    emitter.onError(adException)
                }
            }).build()

            adLoader.loadAd(AdManagerAdRequest.Builder().build())
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Runs on the main thread for every BaseMessage, but only VPN status messages are handled.
     * Cache warm-up for the new state is set up first, and stale fetches are broken second. The
     * warm-up fetches only start after observeVpnConnected emits.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: BaseMessage) {
        if (message.messageType == MessageType.ON_VPN_STATUS_CHANGED) {
            val vpnStatus = message as VpnStatusMessage
            startCacheForVPNStateChange(vpnStatus)
            onVpnStatusChanged(vpnStatus)
        }
    }

    /**
     * Handles connect and disconnect only; other states do nothing. On connect, it waits up to the
     * 5000 ms given to observeVpnConnected and then, if the VPN is still connected, warms the
     * cache for OPEN_HOT_LINKED and the configured boost scene or scenes. On disconnect it only
     * logs.
     */
    fun startCacheForVPNStateChange(vpnState: VpnStatusMessage) {
        // state 2: connected, state 4: disconnected
        if (vpnState.state == VpnState.CONNECTED) {
            logMessage(
                TAG,
                "ad monitor [cache]: startCacheForVPNStateChange vpnState.state=${vpnState.getStateName()}"
            )
            LogFile.log(
                "ad monitor [cache]: startCacheForVPNStateChange vpnState.state=${vpnState.getStateName()}"
            )

            // The resource flag adds newBoostAdScene as a third scene. If it equals boostAdScene,
            // the two fetches usually share one request, because the second registration waits on
            // the first.
            val adsShowTypes = if (LetsBaseApplication.getInstance().resources.getBoolean(R.bool.is_support_new_boost_logic)) {
                listOf(
                    AdScene.OPEN_HOT_LINKED,
                    LetsBaseApplication.getInstance().config.boostAdScene,
                    LetsBaseApplication.getInstance().config.newBoostAdScene,
                )
            } else {
                listOf(
                    AdScene.OPEN_HOT_LINKED,
                    LetsBaseApplication.getInstance().config.boostAdScene,
                )
            }
            NetworkListenerHelper.getInstance().observeVpnConnected(5000L).subscribe({ isSuccess ->
                logMessage(TAG, "ad monitor [cache]: startCacheForVPNStateChange wait vpn status change success")
                LogFile.log("ad monitor [cache]: startCacheForVPNStateChange wait vpn status change success")

                // if cached, it returns directly, otherwise a new ad request is sent
                if (ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.CONNECTED) {
                    adsShowTypes.forEach {
                        fetchAdAsync(
                            adsShowTypes = it,
                            callForCache = true
                        ).subscribe({ }, { })
                    }
                }
            }, { throwable ->
                logMessageWithThrowable(
                    TAG,
                    "ad monitor [cache]: startCacheForVPNStateChange wait vpn status change failed",
                    throwable
                )
                LogFile.log(
                    "ad monitor [cache]: startCacheForVPNStateChange wait vpn status change failed",
                    throwable
                )
            })
        } else if (vpnState.state == VpnState.DISCONNECTED) {
            logMessage(
                TAG,
                "ad monitor [cache]: startCacheForVPNStateChange vpnState.state=${vpnState.getStateName()}"
            )
            LogFile.log(
                "ad monitor [cache]: startCacheForVPNStateChange vpnState.state=${vpnState.getStateName()}"
            )

            emptyList<AdScene>().forEach {
                fetchAdAsync(
                    adsShowTypes = it,
                    callForCache = true
                ).subscribe({ }, { })
            }
        }
    }

    /**
     * Gives showAd an ad for the scene. It takes an unexpired ad from the cache, removing it from
     * the queue, or else loads one with callForCache false. The Boolean in the pair is true only
     * for a cache hit. On the load path the result is emitted after a 100 ms sleep on the fetch's
     * thread.
     */
    fun getAdAsync(
        adsShowTypes: AdScene,
    ): Observable<Pair<AdDataNode, Boolean>> {
        return Observable.create<Pair<AdDataNode, Boolean>> { emitter ->
            val returnCacheAdData = tryPollAdFromCache(adsShowTypes)
            if (returnCacheAdData != null) {
                emitter.onNext(Pair(returnCacheAdData, true))
            } else {
                fetchAdAsync(adsShowTypes, false)
                    .subscribe({ result ->
                        Thread.sleep(100)
                        emitter.onNext(Pair(result, false))
                    }, { error ->
                        emitter.onError(error)
                    })
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
            }
            .doOnNext { pair ->
                val debugLog = "ad monitor [cache]: getAdAsync adsShowTypes = $adsShowTypes success: isCache = ${pair.second}"
                logMessage(TAG, debugLog)
                LogFile.log(debugLog)
            }
            .doOnError { error ->
                val debugLog = "ad monitor [cache]: getAdAsync adsShowTypes = $adsShowTypes failed"
                logMessageWithThrowable(TAG, debugLog, error)
                LogFile.log(debugLog, error)
            }
    }

    /**
     * Chooses the scenes to warm up from the start type and the VPN state. Example: a cold start
     * while connected warms OPEN_HOT_UNLINK, LINK_AFTER, OPEN_HOT_LINKED and the boost scene. A
     * hot start while connected leaves out OPEN_HOT_LINKED, and a hot start while disconnected
     * warms nothing. Any state other than connected or disconnected warms nothing.
     */
    fun startCacheForStart(isColdStart: Boolean) {
        val vpnState = ProxyServiceManager.getInstance().vpnStatusMessage
        logMessage(
            TAG,
            "ad monitor [cache]: startCacheForStart isColdStart=$isColdStart vpnState.state=${vpnState.getStateName()}"
        )
        LogFile.log(
            "ad monitor [cache]: startCacheForStart isColdStart=$isColdStart vpnState.state=${vpnState.getStateName()}"
        )

        // state 2: connected, state 4: disconnected
        val adsShowTypes: MutableList<AdScene> = if (isColdStart) {
            if (vpnState.state == VpnState.DISCONNECTED) {
                // A cold start while disconnected warms only the unlinked hot-open scene.
                mutableListOf(AdScene.OPEN_HOT_UNLINK)
            } else if (vpnState.state == VpnState.CONNECTED) {
                mutableListOf(AdScene.OPEN_HOT_UNLINK, AdScene.LINK_AFTER, AdScene.OPEN_HOT_LINKED, LetsBaseApplication.getInstance().config.boostAdScene)
            } else {
                mutableListOf()
            }
        } else {
            if (vpnState.state == VpnState.DISCONNECTED) {
                mutableListOf()
            } else if (vpnState.state == VpnState.CONNECTED) {
                mutableListOf(AdScene.OPEN_HOT_UNLINK, AdScene.LINK_AFTER, LetsBaseApplication.getInstance().config.boostAdScene)
            } else {
                mutableListOf()
            }
        }

        // activate cache process
        adsShowTypes.forEach { adsShowType ->
            fetchAdAsync(adsShowTypes = adsShowType, callForCache = true).subscribe({ }, { })
        }
    }
}
