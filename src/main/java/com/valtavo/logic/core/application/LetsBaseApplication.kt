/*
 * Sets up process-wide state for every process of the app: a filtered crash handler, a shared
 * multi-process MMKV store, and a one-time SDK start-up run through an RxJava Observable. onCreate
 * works out whether the process is the main one or the ":pushcore" one. Only the main process
 * registers activity tracking and calls initPlatform, and many initSdks steps check these flags.
 * gid and rid are stored in MMKV and cached in memory. An EventBus subscriber reacts to id changes
 * by re-sending the ids and registering the Intercom user again, while subclasses supply config
 * and initPlatform.
 */
package com.valtavo.logic.core.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.TimeoutException
import app.res.ResourceIds
import app.res.StringRes
import com.calveria.wifi.vpn.free.R.style as StyleResources
import ads.manager.AdsManager
import ads.manager.AdvertisingIdHelper
import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams
import app.event.message.BaseMessage
import app.event.message.IdChangedMessage
import app.event.message.MessageType
import app.helper.DeviceInfoUtils
import app.helper.LogFile
import app.helper.ProcessUtils
import app.helper.StartupHelper
import app.helper.UiUtils
import app.helper.UserIdHelper
import app.helper.logMessage
import app.helper.logMessageWithThrowable
import app.helper.notify.NotificationHelper
import app.network.ProxyServiceManager
import app.service.ServiceContainer
import app.ads.config.AppConfig
import api.request.ApiAgentManager
import app.cache.DbManager
import app.usecase2.LoadAccountUseCase
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses must provide config and initPlatform. The companion exposes one instance and one MMKV
 * store under several accessor names, and each of those names returns the same object.
 */
abstract class LetsBaseApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: LetsBaseApplication
        /**
         * Assigned only in onCreate, so reading it from code that runs earlier, such as a
         * ContentProvider or attachBaseContext, throws UninitializedPropertyAccessException.
         */
        lateinit var mmkv: MMKV
        /**
         * Starts true and is changed only by the lifecycle callbacks, which are registered only in
         * the main process, so in other processes it stays true unless set elsewhere.
         */
        var isForeground = true
        val INSTANCE: LetsBaseApplication get() = instance
        @JvmName("obtainInstance") fun getInstance() = instance
        val MK: MMKV get() = mmkv
        val preferences: MMKV get() = mmkv
        fun getPrefs() = mmkv
        @JvmName("obtainPreferences") fun getPreferences() = mmkv
    }

    /**
     * Reads straight from the companion, so every caller shares the single "lets" store opened in
     * onCreate.
     */
    val mmkv: MMKV get() = Companion.mmkv

    /**
     * Holds the gid once it has been loaded or set; 0 means no gid has been loaded or stored yet.
     */
    private var gidValue: Long = 0

    private var ridValue: Long = 0
    /** 标记 JPush（pushcore）进程  */
    private var isPushProcess = false

    /**
     * Set in onCreate when this pid belongs to the process named exactly after the package;
     * decides which parts of initSdks and initMainProcess run.
     */
    var isMainProcess = false
        private set

    /**
     * Counts activities that have started but not yet stopped; zero or less means the app is in
     * the background.
     */
    private var activityCount = 0
    private var currentActivity: Activity? = null

    /**
     * Set after initSdks returns or throws, so it shows that start-up has ended, not that it
     * succeeded.
     */
    var isInitFinished = false
        private set
    /**
     * Only ever set to true; afterwards a subscriber either joins the queue or, once
     * isInitFinished is set, gets true straight away.
     */
    private var isInitializing = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Emitters that wait for initSdks to finish. Loops over it lock the list by hand, because
     * iterating a synchronized list is not locked automatically.
     */
    private val initEmitters = Collections.synchronizedList(
        ArrayList<ObservableEmitter<Boolean>>()
    )

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed before any class from a secondary dex file is loaded, so it
        // comes before StartupHelper and the handler setup.
        androidx.multidex.MultiDex.install(this)
        instance = this
        StartupHelper.init()
        // Keeps the previous handler so that crashes which are not filtered out still reach it.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            if (thread.name == "FinalizerWatchdogDaemon" && ex is TimeoutException) {
                return@setDefaultUncaughtExceptionHandler
            }
            // A SecurityException on any thread is also swallowed. Every other throwable goes to
            // the previous handler when one exists, and is dropped otherwise.
            if (ex is SecurityException) {
                // 忽略 SecurityException
            } else defaultUncaughtExceptionHandler?.uncaughtException(thread, ex)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // MMKV.initialize must run before mmkvWithID or any decode call, which is why it comes
        // first.
        MMKV.initialize(this)
        // MULTI_PROCESS_MODE lets the main process and the push process read and write the same
        // "lets" store.
        Companion.mmkv = MMKV.mmkvWithID("lets", MMKV.MULTI_PROCESS_MODE)
        // Undeliverable RxJava errors are only printed, which replaces the default behaviour of
        // sending them to the thread's uncaught handler.
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler { throwable: Throwable -> throwable.printStackTrace() }
        // Both flags compare this pid against a process name, so in any other process both stay
        // false.
        isPushProcess = ProcessUtils.isProcessRunning(
            android.os.Process.myPid(),
            "$packageName:pushcore"
        )
        isMainProcess = ProcessUtils.isProcessRunning(
            android.os.Process.myPid(), packageName
        )
        logMessage(
            "LetsApplication",
            "LetsApplication processInfo: mIsJPUSHProcess = $isPushProcess; mIsMainProcess = $isMainProcess"
        )
        // Foreground tracking and the current-activity reference exist only in the main process.
        if (isMainProcess) {
            registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        // Runs in every process, so initSdks runs once per process on an io thread; its result is
        // only logged.
        initObservable().observeOn(Schedulers.io()).subscribe(
            { b: Boolean? -> LogFile.log("waitingAppInit success: $b") },
            { e: Throwable ->
                LogFile.log(
                    "waitingAppInit onError: " + e.message
                )
            })
        // Runs on the main thread right after the subscription, so initSdks may still be running
        // when initPlatform starts; code that needs the SDKs should wait on initObservable.
        if (isMainProcess) {
            initPlatform()
        }
    }

    val platformKey: String get() {
        // Returns config.apiVersion, so it is only valid once the subclass's config can be read.
        return config.apiVersion
    }

    abstract fun initPlatform()

    abstract val config: AppConfig

    /**
     * The first read loads key "gid" (default 0) and caches it, and later reads skip MMKV. A value
     * written by another process after that first read is not seen here.
     */
    var gid: Long
        get() {
            if (cachedGid == null) {
                cachedGid = mmkv.decodeLong("gid", 0L)
                gidValue = if(cachedGid != null) cachedGid!! else 0L
            }
            return gidValue
        }


    set(gid) {
        // Writes only when the value changes. For example, setting 42 while 7 is held stores 42
        // under "gid" and updates both the cache and the backing value.
        if (this.gidValue != gid) {
            mmkv.encode("gid", gid)
            this.gidValue = gid
            cachedGid = gid
        }
    }

    /**
     * Same caching scheme as gid, using the MMKV key "rid".
     */
    var rid: Long
        get() {
            if (cachedRid == null) {
                cachedRid = mmkv.decodeLong("rid", 0L)
                ridValue = if(cachedRid != null) cachedRid!! else 0L
            }
            return ridValue
        }


    set(rid) {
        if (this.ridValue != rid) {
            mmkv.encode("rid", rid)
            this.ridValue = rid
            cachedRid = rid
        }
    }

    var isGlobalStreamMode = false
    set(globalStreamMode) {
        if (field != globalStreamMode) {
            field = globalStreamMode
            cachedGlobalStreamMode = globalStreamMode
        }
    }

    get() {
        // Until the setter has recorded a value, every read loads "is_global_stream_mode_default"
        // again. After that, the in-memory value is returned.
        if (cachedGlobalStreamMode == null) {
            field = mmkv.decodeBool("is_global_stream_mode_default", false)
        }
        return field
    }

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            recordActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Example: A starts (1) and B starts (2). When A stops (1) the app is still in the
            // foreground; when B stops (0) it goes to the background.
            activityCount++
            isForeground = true
            LogFile.log("LetsApplication onActivityStarted isForeground: $isForeground")
        }

        override fun onActivityResumed(activity: Activity) {
            // The activity that last resumed becomes the current one, which getActivityRef hands
            // out.
            setCurrentActivity(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            activityCount--
            if (activityCount <= 0) {
                isForeground = false
                setCurrentActivity(null)
                LogFile.log("LetsApplication onActivityStopped isForeground: $isForeground")
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    fun recordActivity(activity: Activity) {}

    fun setCurrentActivity(currentActivity: Activity?) {
        this.currentActivity = currentActivity
    }

    /**
     * Wraps the field in a new WeakReference on each call; the field itself keeps a strong
     * reference until the last activity stops.
     */
    fun getActivityRef(): WeakReference<Activity?> {
        return WeakReference(currentActivity)
    }

    val currentActivityRef: WeakReference<Activity?> get() = getActivityRef()

    fun getActivityCount(): Int {
        return activityCount
    }

    /**
     * Overrides the counter that the lifecycle callbacks keep, so later start/stop events count
     * from this value.
     */
    fun setActivityCount(count: Int) {
        activityCount = count
    }

    fun isIntercomSupported(): Boolean {
        // Driven by a boolean resource, so it can differ per build flavour or resource qualifier.
        return resources.getBoolean(ResourceIds.is_support_intercom)
    }

    fun isIntercomAllowed(): Boolean {
        // Requires API 21 or later and blocks Meizu devices only on API 23. For example, Meizu on
        // API 23 gives false, and Meizu on API 24 gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!DeviceInfoUtils.getDeviceBrand()
            .equals("Meizu", ignoreCase = true) || Build.VERSION.SDK_INT != Build.VERSION_CODES.M)
    }

    fun shouldShowIntercomMessage(): Boolean {
        // The registration time is stored in seconds, hence the multiplication by 1000 below; 0
        // means no time is stored.
        val ts = mmkv.decodeLong("APP_ACCOUNT_REGISTER_TIMER", 0L)
        // The window is 10 minutes in stage and 3 days (259,200,000 ms) otherwise, which fits in
        // an Int.
        val limit = if (instance.config.isStageEnv) 10 * 60 * 1000 else 3 * 24 * 60 * 60 * 1000
        // Example: a timestamp from 4 days ago returns true in production. A missing timestamp or
        // a window that has not passed falls back to the stored config flag.
        if (ts > 0 && System.currentTimeMillis() - ts * 1000 > limit) {
            return true
        }
        return mmkv.decodeBool(
            "IS_SHOW_INTERCOM_MESSAGE_BY_FIREBASE_CONFIG",
            false
        )
    }

    fun updateIntercomUser() {
        if (isIntercomSupported() && isIntercomAllowed()) {
            // Loads the account first, because the "Expire AT" attribute comes from the returned
            // user info; failures are only logged.
            ServiceContainer.instance.loadAccountUseCase.execute(
                LoadAccountUseCase.LoadAccountRequestValues(
                    false
                )
            ).observeOn(Schedulers.io())
                .subscribe({ response: LoadAccountUseCase.LoadAccountResult ->
                    val userAttributes = UserAttributes.Builder()
                    val userEmail =
                        mmkv.decodeString("user_login_account_name", "")
                    // The name is set only for a non-empty login name other than "-", which is
                    // treated as a placeholder.
                    if (!TextUtils.isEmpty(userEmail) && !userEmail.equals(
                            "-",
                            ignoreCase = true
                        )
                    ) {
                        userAttributes.withName(userEmail)
                    }
                    userAttributes.withCustomAttribute("OS", "Android")
                    userAttributes.withCustomAttribute("Brand", DeviceInfoUtils.getDeviceBrand())
                    userAttributes.withCustomAttribute(
                        "Client Version",
                        packageManager.getPackageInfo(packageName, 0).versionName
                    )
                    userAttributes.withCustomAttribute("Country", DeviceInfoUtils.getCountry())
                    userAttributes.withCustomAttribute(
                        "Language",
                        DeviceInfoUtils.getAppLanguage().language + "-" + DeviceInfoUtils.getAppLanguage().country
                    )
                    userAttributes.withCustomAttribute(
                        "Expire AT",
                        response.userInfo.edate
                    )
                    userAttributes.withCustomAttribute(
                        "Package Name",
                        "free"
                    )
                    val attributes = userAttributes.build()
                    // Registers the user with the decimal string of gid, so the current gid must
                    // be stored before this is called.
                    val registration = Registration.create().withUserId(
                        gid.toString() + ""
                    ).withUserAttributes(attributes)
                    Intercom.client().registerIdentifiedUser(registration)
                }, { throwable: Throwable ->
                    LogFile.log(
                        "intercom registerID e: " + throwable.message
                    )
                })
        }
    }

    /**
     * 从 MMKV 读取后的缓存
     */
    private var cachedGid: Long? = null
    /**
     * Null until rid is first read or set; after that the getter no longer reads MMKV.
     */
    private var cachedRid: Long? = null

    /**
     * Set only by the isGlobalStreamMode setter, never by the getter.
     */
    private var cachedGlobalStreamMode: Boolean? = null
    /**
     * Runs initSdks at most once per process. The first subscriber does the work. Subscribers that
     * arrive while it runs are queued and get the same result. Once isInitFinished is set, later
     * subscribers get true without waiting.
     */
    fun initObservable(): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            if (isInitFinished) {
                // Emits true with no onComplete when start-up has already ended.
                emitter.onNext(true)
                return@create
            }
            if (!isInitializing) {
                isInitializing = true
                // The first subscriber also joins the list, so the same loop below answers it and
                // all queued ones.
                initEmitters.add(emitter)
            } else {
                initEmitters.add(emitter)
                // Queued emitters get no result here; the first subscriber's loop answers them.
                return@create
            }
            try {
                // Runs on an io thread because of subscribeOn below, so initSdks must not need the
                // main thread.
                initSdks()
                isInitFinished = true
                synchronized(initEmitters) {
                    for (dEmitter in initEmitters) {
                        dEmitter.onNext(true)
                        dEmitter.onComplete()
                    }
                }
                initEmitters.clear()
            } catch (e: Exception) {
                // A failure also sets isInitFinished. Queued subscribers get false, but every later
                // subscriber gets true.
                isInitFinished = true
                synchronized(initEmitters) {
                    for (dEmitter in initEmitters) {
                        dEmitter.onNext(false)
                        dEmitter.onComplete()
                    }
                }
                initEmitters.clear()
            }
        }.subscribeOn(Schedulers.io()).observeOn(
            io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
        ).doOnSubscribe {
        }.doOnNext {
        }.doOnError {
        }
    }

    fun refreshIds() {
        // Runs on an io thread and ignores both success and error. Nothing is sent while gid is 0.
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            if (0L != gid) {
                UserIdHelper.onUserIdReady()
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(gid.toString())
                // Sends both ids, so rid should be stored before a non-zero gid triggers this.
                ProxyServiceManager.getInstance()
                    .sendAccount(gid.toString(), rid.toString())
            }
            emitter.onNext(true)
        }.subscribeOn(Schedulers.io()).subscribe(
            { },
            { })
    }

    fun initSdks() {
        if (isMainProcess) {
            // The database is set up first, before any later step that might use it.
            DbManager.init()
        }

        // AppsFlyer starts only until ConversionListener stores
        // IS_HAS_UPLOAD_INSTALL_REFERRER_DATA, so later launches skip it.
        if (isMainProcess && !mmkv.decodeBool(
                "IS_HAS_UPLOAD_INSTALL_REFERRER_DATA",
                false
            )
        ) {
            val conversionListener = ConversionListener()
            // Holds AppsFlyer reporting until a customer user id is supplied.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)
            AppsFlyerLib.getInstance().init(
                getString(StringRes.appsflyer_develop_key),
                conversionListener, this
            )
            AppsFlyerLib.getInstance().start(this)
        }

        if (!isPushProcess) {
            // Firebase must be initialized before refreshIds, which calls Crashlytics.
            com.google.firebase.FirebaseApp.initializeApp(this)
            refreshIds()
            AnalyticsReporter.setUserProperty("User_Source", "free")
        }

        LogFile.rotateLogs()
        NotificationHelper.init()
        // Runs in every process; it decides for itself what to do per process.
        initMainProcess()
        // Since Android P, processes cannot share a WebView data directory, so non-main processes
        // get a suffix taken from the process name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && packageName != Application.getProcessName()) {
            // 解决多进程WebView报错
            ProcessUtils.getCurrentProcessName()?.let { WebView.setDataDirectorySuffix(it) }
        }
    }


    fun initMainProcess() {
        if (isMainProcess) {
            LogFile.log("appPid: " + android.os.Process.myPid() + ";Uid:" + android.os.Process.myUid())
            // Registration happens once per process because initSdks runs only once, which avoids
            // EventBus's duplicate-registration error.
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
            // Uses the same checks as updateIntercomUser, so Intercom is never called when it was
            // not initialized here.
            if (isIntercomSupported() && isIntercomAllowed()) {
                Intercom.initialize(
                    this,
                    getString(StringRes.intercom_api_key),
                    getString(StringRes.intercom_app_id)
                )
            }
            // Only logs the version; a missing package is logged and start-up continues.
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val currentVersionName = packageInfo.versionName
                LogFile.log("Current VersionName $currentVersionName")
            } catch (e: PackageManager.NameNotFoundException) {
                LogFile.log("Unexpected Exception caught: $e")
            }
            ApiAgentManager.getInstance()
                .initAgentAndUpdateConfig().subscribe(
                    { b: Boolean? -> LogFile.log("apiAgent init success") },
                    { e: Throwable -> LogFile.log("apiAgent init error: $e") })

            // Stores the FCM token under "userFcmToken" only for Google Play builds; failed token
            // requests are ignored.
            if (instance.config.googlePlay) {
                FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) return@addOnCompleteListener
                        val token: String? = task.result
                        mmkv.encode("userFcmToken", token)
                    }
            }
            // Errors from ad initialization are swallowed.
            AdsManager.getInstance().initGoogleAdsAsync()
                .subscribe(
                    { },
                    { }
                )
            val admobAppId = "ADMob application id: " + getString(StringRes.ad_manager_app_id)
            LogFile.log(admobAppId)
            logMessage("xxxxxxxxxxx", admobAppId)
            AdvertisingIdHelper.createAdIdObservable().subscribe(
                { adId: String? ->
                    LogFile.log("AdvertisingIdClient.getGoogleAdIdAsync Success id = $adId")
                    logMessage(
                        "xxxxxxxxxxx",
                        "xxxxxxx DLetsAds AdvertisingIdClient.getGoogleAdIdAsync Success id = $adId"
                    )
                    if (adId != null) {
                        // The advertising id becomes an analytics user property only when it is
                        // not null.
                        AnalyticsReporter.setUserProperty(
                            "ADID",
                            adId
                        )
                    }
                },
                { e: Throwable? ->
                    LogFile.log("DLetsAds AdvertisingIdClient.getGoogleAdIdAsync Error", e)
                })

            ProxyServiceManager.getInstance().bindServiceIfRunning()
        } else if (ProcessUtils.getCurrentProcessName()?.contains("pushcore") == true) {
            if (!isForeground) {
                mainHandler.postDelayed({ }, 2000)
            }
        }
    }

    /**
     * Runs on the main thread, so showing the dialog below needs no thread switch.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: BaseMessage) {
        when (it.messageType) {
            MessageType.GID_RID_CHANGED -> {
                val event = it as IdChangedMessage
                // A new gid or rid is pushed to Crashlytics and the proxy service, then the
                // Intercom user is registered again.
                refreshIds()
                updateIntercomUser()
            }

            MessageType.ON_SEND_USER_LOCAL_COUNTRY -> updateIntercomUser()

            // Stage builds only. The dialog appears only when the current activity is a
            // BaseSwipeBackActivity that reports it can show one.
            MessageType.ON_API_MONITOR_INFO_RESULT_NULL -> if (instance.config.isStageEnv) {
                val activity = getActivityRef().get()
                if (activity != null && activity is BaseSwipeBackActivity && activity.canShowDialog()) {
                    val builder = androidx.appcompat.app.AlertDialog.Builder(activity, StyleResources.DialogStyle)
                    // Not cancelable, so only the positive button, which calls dismissDialog,
                    // closes it.
                    builder.setCancelable(false)
                    builder.setTitle("Api Monitor Info Result Is Null")
                    builder.setMessage("Api Monitor Info Result Is Null, Upload Log Now: " + it.data)
                    builder.setPositiveButton(
                        "Upload Log",
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            dismissDialog(
                                dialog, which
                            )
                        })
                    val alertDialog = builder.create()
                    alertDialog.show()
                    UiUtils.styleDialogButtons(activity, alertDialog)
                }
            }

            else -> {
            }
        }
    }

    /**
     * A nested class, not an inner one, so it uses the companion's mmkv instead of an application
     * instance.
     */
    class ConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(map: MutableMap<String, Any>?) {
            try {
                val info = "AppsFlyer onConversionDataSuccess: " + com.google.gson.Gson().toJson(map)
                logMessage("LetsApplication", info)
                LogFile.log(info)
                if (map != null) {
                    val isFirstLaunch: Boolean = if (map.containsKey("is_first_launch")) {
                        // A value that is not a Boolean throws ClassCastException here, which the
                        // outer catch logs.
                        map["is_first_launch"] as Boolean
                    } else false
                    // Set for any non-null map, so the next start skips AppsFlyer set-up.
                    mmkv.encode("IS_HAS_UPLOAD_INSTALL_REFERRER_DATA", true)

                    if (map.containsKey("media_source") && map.containsKey("af_status") && map.containsKey(
                            "campaign"
                        )
                    ) {
                        val mediaSource = map["media_source"] as String?
                        val afStatus = map["af_status"] as String?
                        val campaign = map["campaign"] as String?
                        val dataInfo =
                            "AppsFlyer onConversionDataSuccess data: mediaSource=" + mediaSource + " afStatus=" + afStatus + " isFirstLaunch=" + isFirstLaunch + " campaign=" + campaign
                        logMessage("LetsApplication", dataInfo)
                        LogFile.log(dataInfo)
                        // Example: af_status "Organic" logs nothing further. A "Non-organic" first
                        // launch from a non-Google source sends "campaign_details". A null
                        // media_source also passes, because null.equals returns false.
                        if (afStatus.equals(
                                "Non-organic",
                                ignoreCase = true
                            ) && !mediaSource.equals(
                                "google",
                                ignoreCase = true
                            ) && !mediaSource.equals(
                                "googleadwords_int",
                                ignoreCase = true
                            ) && isFirstLaunch
                        ) {
                            val logMsg =
                                "AppsFlyer onConversionDataSuccess and Upload to firebase"
                            logMessage("LetsApplication", logMsg)
                            LogFile.log(logMsg)
                            val eventParams = EventParams()
                            eventParams.put(
                                "source",
                                mediaSource.orEmpty()
                            )
                            eventParams.put("medium", "cpc")
                            eventParams.put(
                                "campaign",
                                campaign.orEmpty()
                            )
                            // Sends source, medium "cpc" and campaign, with empty strings in place
                            // of null values.
                            AnalyticsTracker.trackEvent(
                                eventParams,
                                3,
                                "campaign_details"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed, so a malformed map never crashes the SDK
                // callback.
                val info = "AppsFlyer onConversionDataSuccess Unexpected Exception caught"
                logMessageWithThrowable("LetsApplication", info, e)
                LogFile.log(info, e)
            }
        }

        /**
         * Failures and app-open attributions are ignored.
         */
        override fun onConversionDataFail(s: String?) {
        }

        override fun onAppOpenAttribution(map: MutableMap<String, String>?) {
        }

        override fun onAttributionFailure(s: String?) {
        }

    }

    /**
     * Dismisses the dialog if there is one; the button id is not used.
     */
    fun dismissDialog(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
