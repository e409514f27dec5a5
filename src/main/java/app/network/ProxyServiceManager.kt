/*
 * Connects the app to ProxyService and turns the service's reports into one state code, which is
 * posted on EventBus. A start sets state 1, binds if needed and sends the chosen line through
 * startProxy. The inner ProxyServiceCallback then waits for the network and the LINK_AFTER ad
 * before moving the state to 2, and afterwards runs the auto-line check and link boost. A stop
 * sets state 3; the service's report of state 4 leads, 500 ms later, to resetStateAfterStop, which
 * unbinds and stops the service. Both classes share stateCode and the two disposables.
 */
package app.network

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import app.res.IProxyService
import app.res.IProxyServiceCallback
import app.ads.config.AdScene
import app.ads.config.AdsConfig
import app.helper.LogFile
import app.helper.ProxyStopHelper
import app.helper.logMessage
import app.helper.logMessageWithThrowable
import app.network.linkinfo.LinkInfo
import com.calveria.wifi.vpn.free.R.id as IdRes
import com.calveria.wifi.vpn.free.R.layout as LayoutRes
import app.res.StringRes
import app.res.ResourceIds
import app.service.ServiceContainer
import app.usecase2.SaveNodeListUseCase
import app.event.message.ProxyFailedMessage
import app.event.message.TimeLeftMessage
import app.event.message.AdShowMessage
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.VpnStatusMessage
import app.helper.ExternalIntents
import app.helper.ServiceUtils
import app.usecase2.LoadLineDataUseCase
import app.country.CountryLookup
import android.widget.Toast
import ads.manager.AdsManager
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.proxy.ProxyService
import com.valtavo.logic.core.pages.home.HomeBaseActivity
import com.valtavo.logic.core.util.NetworkListenerHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ProxyServiceManager {
    /**
     * Runs the callback's delayed steps (the repeated stop, the checks after the ad, the
     * disconnect handling) on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** UI state: 1 starting, 2 connected, 3 stopping, 4 disconnected. */
    private var stateCode = VpnState.DISCONNECTED
    /**
     * Set by startVpnService before VpnLifeManager.onVPNConnectStart reads it for the "Action"
     * parameter of the analytics events.
     */
    private var connectAction: String? = null
    /**
     * Replaced by each parsed link info in onLinkInfo; its location is reported when the
     * connection ends, and then it is cleared.
     */
    private var currentLinkInfo: LinkInfo? = null
    /**
     * Holds the wait for the network that starts after the service reports state 2; a change to
     * state 1, 3 or 4 reported by the service disposes it.
     */
    private var waitDisposable: Disposable? = null
    /**
     * Holds the LINK_AFTER ad subscription, which is disposed together with the network wait.
     */
    private var linkAdDisposable: Disposable? = null
    /**
     * True while an update that changed the line waits for onStartProxyResult; pendingUpdate then
     * marks that another update was asked for in the meantime.
     */
    private var updating = false
    private var pendingUpdate = false
    /** The last line sent to the service and its boost flag; an update that would send the same is skipped. */
    private var lastLine: String? = null
    private var lastBoost = false
    /** The country of each node ip of the lines last sent: the engine names the node it uses by its ip. */
    private var lineIpCountries: Map<String, String> = emptyMap()
    /**
     * Sent with every line; a finished boost ad sets it and resetStateAfterStop clears it.
     */
    private var boost = false
    /**
     * Kept so that a service bound later still gets the level in onServiceConnected; null means no
     * level was set.
     */
    private var logLevel: Long? = null
    /**
     * The count of ads on screen, kept for the same reason; it never drops below 0.
     */
    private var adShowingNumber = 0
    /**
     * Null while unbound and after resetStateAfterStop; every call made through it is skipped
     * then.
     */
    private var service: IProxyService? = null
    /**
     * The result of bindService, so that unbindService is only called for a binding that was made.
     */
    private var bound = false
    /**
     * Set when a start comes before the binding exists; onServiceConnected clears it and sends the
     * line.
     */
    private var startOnBind = false
    private val serviceCallback = ProxyServiceCallback()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // asInterface gives null for a null binder, and then nothing is registered.
            val proxyService = IProxyService.ProxyServiceStub.asInterface(binder) ?: return
            service = proxyService
            // The callback is registered first, then the stored log level and ad count are passed,
            // so a service bound late catches up with settings made while unbound.
            proxyService.registerCallback(serviceCallback)
            logLevel?.let { proxyService.setLogLevel(it) }
            proxyService.setAdShowingCount(adShowingNumber)
            // A service that is already running (bound after an app restart) gives its state.
            val serviceState = proxyService.state
            // Only states 1 to 3 are taken over. Example: the app restarts while the service is
            // connected (2) and stateCode is still 4, so stateCode becomes 2 and is posted.
            if (serviceState in VpnState.STARTING..VpnState.STOPPING && serviceState != stateCode) {
                stateCode = serviceState
                postVpnState()
            }
            if (startOnBind) {
                startOnBind = false
                startProxy(false)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only the reference is dropped; stateCode and bound are left as they are.
            service = null
        }
    }

    init {
        // The instance is registered for its whole lifetime, so onMessageEvent receives ad show
        // and hide messages from creation on.
        EventBus.getDefault().register(this)
    }

    /**
     * timeStep is always 0 here.
     */
    val vpnState: VpnState @JvmName("vpnStateValue") get() = VpnState(stateCode, 0)
    fun getVpnState(): VpnState = vpnState
    /** The state as the message posted on each change carries it. */
    val vpnStatusMessage: VpnStatusMessage @JvmName("vpnStatusMessageValue") get() = VpnStatusMessage(stateCode, 0, linkMode())
    fun getVpnStatusMessage(): VpnStatusMessage = vpnStatusMessage
    /**
     * A missing value also gives "00", the auto line.
     */
    val selectedLineArea: String @JvmName("selectedLineAreaValue") get() = LetsBaseApplication.MK.decodeString("user_select_line_area", "00") ?: "00"
    fun getSelectedLineArea(): String = selectedLineArea
    /** Seconds left of the free session, as the service counts them down. */
    val sessionTime: Long get() = service?.timeLeft ?: 0L
    /**
     * False while unbound.
     */
    val isBoost: Boolean get() = service?.isBoost == true

    fun getState(): Int = stateCode

    /**
     * Does not post the state; the callers that need listeners told call postVpnState themselves.
     */
    fun setState(state: Int) {
        stateCode = state
    }

    fun getStopDisposable(): Disposable? = waitDisposable

    fun setStopDisposable(disposable: Disposable?) {
        waitDisposable = disposable
    }

    fun getAdDisposable(): Disposable? = linkAdDisposable

    fun setAdDisposable(disposable: Disposable?) {
        linkAdDisposable = disposable
    }

    fun postDelayed(block: () -> Unit, delay: Long) {
        handler.postDelayed({ block() }, delay)
    }

    fun getProxyService(): IProxyService? = service

    fun getConnectAction(): String? = connectAction

    /** The country of the chosen line; with the auto line ("00"), of the node the engine uses once it is known. */
    fun getNodeCountry(): String? = selectedLineArea.takeIf { it != "00" }
        ?: LetsBaseApplication.MK.decodeString("net_line_auto_connect_country_code", "")?.ifEmpty { null } ?: selectedLineArea

    /**
     * Example: state 1 gives GENERAL; state 2 gives BOOST when the service is boosted and VPN
     * otherwise.
     */
    private fun linkMode(): LinkMode = if (stateCode != VpnState.CONNECTED) LinkMode.GENERAL else if (isBoost) LinkMode.BOOST else LinkMode.VPN

    /** Posts the current state to every ON_VPN_STATUS_CHANGED handler; once connected, the connection's info too. */
    fun postVpnState() {
        EventBus.getDefault().post(vpnStatusMessage)
        postConnectedInfo()
    }

    /** While connected, the line in use (home's line name) and boost (the connected view) are posted on each change. */
    private fun postConnectedInfo() {
        // The message has an empty payload, and nothing is posted in any state other than 2.
        if (stateCode == VpnState.CONNECTED) EventBus.getDefault().post(BaseMessage(MessageType.ON_VPN_CONNECTED_INFO_CHANGED, ""))
    }

    fun bindServiceIfRunning() {
        // Binds only to a service that is already running, and onServiceConnected then takes over
        // its state.
        if (ServiceUtils.isServiceRunning(LetsBaseApplication.INSTANCE, ProxyService::class.java)) {
            bindService()
        }
    }

    private fun bindService() {
        val context = LetsBaseApplication.INSTANCE
        // With BIND_AUTO_CREATE the service is created if needed; false means the binding was
        // refused, and bound stays false.
        bound = context.bindService(Intent(context, ProxyService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** The service reads gid and rid from the application whenever it builds an engine config. */
    fun sendAccount(gid: String, rid: String) {
        // Only logs the values; nothing is sent to the service here.
        LogFile.write("ProxyService Life Manager sendAccount gid=$gid rid=$rid")
    }

    fun startVPNServiceAsync(style: String?): Observable<Boolean> {
        // The start runs on the main thread once subscribed and always emits a single true; its
        // outcome comes later through the service callbacks.
        return Observable.create<Boolean> { emitter ->
            startVpnService(style)
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /** Starts the service and, once it is bound, sends it the chosen line. VPN permission is the caller's. */
    fun startVpnService(style: String?) {
        // Set before onVPNConnectStart, which reads it.
        connectAction = style
        // State 1 is posted before the service is even started.
        stateCode = VpnState.STARTING
        postVpnState()
        VpnLifeManager.onVPNConnectStart()
        ServiceUtils.startService(LetsBaseApplication.INSTANCE, ProxyService::class.java, true)
        // When already bound, the line goes now; otherwise it goes from onServiceConnected.
        if (service != null) {
            startProxy(false)
        } else {
            startOnBind = true
            bindService()
        }
    }

    /** The chosen line goes to the service: the node ips by country, the area ("00" is auto) and the lines' version. */
    private fun startProxy(isUpdate: Boolean) {
        // The lines load asynchronously, and each value loaded leads to one send to the service.
        ServiceContainer.instance.loadLineDataUseCase.execute(LoadLineDataUseCase.RequestValues(false))
            .subscribe({ lines ->
                val address = JSONObject(lines.lineBean.groupIpsByCountry()).toString()
                // The flag that is sent is the inverse of global stream mode.
                val smartStreamMode = !LetsBaseApplication.INSTANCE.isGlobalStreamMode
                // This string only serves as the comparison key for updates; its parts are sent
                // separately below. Example: smart mode on, area "00" and version 7 give "true {…}
                // 00 7".
                val line = "$smartStreamMode $address ${lines.selectedLine} ${lines.lineBean.version}"
                // An update is dropped when both the key and the boost flag match the last send; a
                // first start (isUpdate false) always goes out.
                if (isUpdate && line == lastLine && boost == lastBoost) return@subscribe
                // An update of boost alone may get no answer (nothing to change during the default
                // boost), so only a new line waits for the result.
                updating = isUpdate && line != lastLine
                lastLine = line
                lastBoost = boost
                // On a failure the map is empty, so onLinkInfo finds no country for the node.
                lineIpCountries = runCatching { lines.lineBean.getIpCountryMap() }.getOrDefault(emptyMap())
                // Nothing is sent while unbound; lastLine and lastBoost are set either way.
                service?.startProxy(smartStreamMode, address, "", "", lines.selectedLine, lines.lineBean.version, boost, isUpdate)
                // An update can change the line in use, so the connected info is posted again.
                if (isUpdate) postConnectedInfo()
            }, { e ->
                LogFile.writeError("ProxyService Life Manager load lines failed", e)
                // A failed first start ends the connection; a failed update leaves it running.
                if (!isUpdate) stopVpnWithResult()
            })
    }

    fun setUpdating(isUpdating: Boolean) {
        updating = isUpdating
    }

    fun isPendingUpdate(): Boolean = pendingUpdate

    /** Sends the line again as an update; while one is on its way, the next waits for its result. */
    fun retryUpdate() {
        // Repeated requests made while one update waits collapse into a single pending flag, which
        // is sent once onStartProxyResult clears updating.
        if (updating) {
            pendingUpdate = true
            return
        }
        pendingUpdate = false
        startProxy(true)
    }

    fun stopVPNServiceAsync(): Observable<Boolean> {
        // Works like startVPNServiceAsync: the stop runs on the main thread when subscribed and
        // always emits one true.
        return Observable.create<Boolean> { emitter ->
            stopVpnWithResult()
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    fun stopVpnWithResult() {
        val proxyService = service
        // With no engine running there is nothing to wait for, so the state goes straight to 4.
        if (proxyService == null || proxyService.state !in VpnState.STARTING..VpnState.STOPPING) {
            // If the state is already 4 the reset has run, so nothing is repeated.
            if (stateCode != VpnState.DISCONNECTED) {
                stateCode = VpnState.DISCONNECTED
                resetStateAfterStop()
            }
            return
        }
        // The service's later report of state 4 finishes the stop through applyNewState.
        stateCode = VpnState.STOPPING
        postVpnState()
        // Called before each stop request, as stopProxyService also does.
        ProxyStopHelper.beforeStop()
        proxyService.stop()
    }

    /** Auto-connect off means the VPN may not stay up, so it is stopped. */
    fun setAutoConnect(autoConnect: Boolean) {
        if (!autoConnect) stopVpnWithResult()
    }

    fun setLogLevel(level: Long) {
        // Stored before the call so that a later binding can send it again.
        logLevel = level
        service?.setLogLevel(level)
    }

    /** After the stop the service is let go, which removes its notification. */
    fun resetStateAfterStop() {
        // Reported before currentLinkInfo is cleared, so the last node location is still included.
        VpnLifeManager.onVPNDisconnected(currentLinkInfo?.location)
        currentLinkInfo = null
        boost = false
        updating = false
        pendingUpdate = false
        startOnBind = false
        // The boost ad count starts over for the next connection.
        LetsBaseApplication.MK.encode("CURRENT_BOOST_STEP", 0)
        // Posted with state 4, so the mode it carries is GENERAL.
        postVpnState()
        service?.unregisterCallback(serviceCallback)
        service = null
        // Only a binding that was made is unbound, since Android throws for a connection it does
        // not know.
        if (bound) LetsBaseApplication.INSTANCE.unbindService(connection)
        bound = false
        ServiceUtils.stopService(LetsBaseApplication.INSTANCE, ProxyService::class.java)
    }

    fun getLinkInfoObservable(json: String): Observable<LinkInfo> {
        // Runs on the subscribing thread; bad JSON goes to the error consumer, and onLinkInfo is
        // then skipped.
        return Observable.fromCallable { LinkInfo.parseFromJson(JSONObject(json)) }
            .doOnNext { onLinkInfo(it) }
    }

    /** With the auto line, the country of the node in use names the line on home; a change while connected is posted. */
    private fun onLinkInfo(linkInfo: LinkInfo) {
        currentLinkInfo = linkInfo
        // Null when the remote ip is missing or was not among the lines last sent.
        val country = lineIpCountries[linkInfo.remote?.ip]
        // A chosen line keeps its own area; only the auto line records the country of the node.
        if (selectedLineArea == "00" && country != null) {
            LetsBaseApplication.MK.encode("net_line_auto_connect_country_code", country)
            LetsBaseApplication.MK.encode("net_line_auto_connect_country", CountryLookup.getCountryName(country))
        }
        postConnectedInfo()
    }

    /**
     * Each finished boost ad raises CURRENT_BOOST_STEP; with the new boost logic the third one
     * turns boost on, otherwise the first one does. The line is then sent again with boost.
     */
    fun boostVpnConnect(scene: AdScene) {
        AdsManager.getInstance().showAd(scene, true)
            .subscribe({ finished ->
                if (!finished) return@subscribe
                // Example with the new logic: the first two finished ads store 1 and 2 and only
                // show the tip; the third stores 3, turns boost on and sends the line again.
                val step = LetsBaseApplication.MK.decodeInt("CURRENT_BOOST_STEP", 0) + 1
                LetsBaseApplication.MK.encode("CURRENT_BOOST_STEP", step)
                // Without the new logic every finished ad turns boost on; a repeat sends nothing,
                // because startProxy skips a line and boost flag that match the last send.
                if (step >= 3 || !LetsBaseApplication.INSTANCE.resources.getBoolean(ResourceIds.is_support_new_boost_logic)) {
                    boost = true
                    retryUpdate()
                }
                postConnectedInfo()
                showTip(StringRes.boost_vpn_connect_success_tip)
            }, { showTip(StringRes.boost_vpn_connect_failed_tip) })
    }

    fun showBoostDialog(activity: Activity?) {
        showTipDialog(activity, StringRes.dialog_content_boost_connect, StringRes.dialog_button_boost_connect) {
            // The boost ad scene comes from the application config.
            boostVpnConnect(LetsBaseApplication.INSTANCE.config.boostAdScene)
        }
    }

    /** A finished extend ad adds one more session duration of the ad config to the time left. */
    fun showExtendDialog() {
        // Uses the current activity; if it is gone, no dialog is shown.
        showTipDialog(LetsBaseApplication.INSTANCE.currentActivityRef.get(), StringRes.dialog_content_extend_connect, StringRes.dialog_button_extend_connect) {
            AdsManager.getInstance().showAd(LetsBaseApplication.INSTANCE.config.newBoostAdScene, true)
                .subscribe({ finished ->
                    if (!finished) return@subscribe
                    // Adds 0 seconds when the ad config has no connection entry; nothing is added
                    // while unbound.
                    service?.extendTimeLeft(AdsManager.getInstance().getAdConfig().connection?.durationInSeconds ?: 0L)
                    showTip(StringRes.extend_vpn_connect_success_tip)
                }, { showTip(StringRes.extend_vpn_connect_failed_tip) })
        }
    }

    /** The VPN can't serve the user's country: the tip offers the store page, another one in China. */
    fun showNotSupportTip() {
        // Compares the stored user country with "cn", ignoring case.
        val isCn = "cn".equals(LetsBaseApplication.MK.decodeString("user_current_country", ""), ignoreCase = true)
        val activity = LetsBaseApplication.INSTANCE.currentActivityRef.get()
        showTipDialog(activity, if (isCn) StringRes.dialog_content_not_support_your_country_cn else StringRes.dialog_content_not_support_your_country,
            StringRes.dialog_button_goto_google_play) {
            // Only reached after showTipDialog has checked that the activity is not null.
            ExternalIntents.openLink(activity!!, activity.getString(if (isCn) StringRes.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY_CN else StringRes.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY))
        }
    }

    private fun showTipDialog(activity: Activity?, content: Int, button: Int, onConfirm: () -> Unit) {
        // A missing or finishing activity gets no dialog, and onConfirm never runs.
        if (activity == null || activity.isFinishing) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutRes.dialog_common_tip)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(IdRes.title).setText(StringRes.dialog_title_tip)
        dialog.findViewById<TextView>(IdRes.content).setText(content)
        val leftBtn = dialog.findViewById<TextView>(IdRes.left_btn)
        val rightBtn = dialog.findViewById<TextView>(IdRes.right_btn)
        leftBtn.setText(StringRes.dialog_btn_cancel)
        rightBtn.setText(button)
        leftBtn.setOnClickListener { dialog.dismiss() }
        rightBtn.setOnClickListener {
            // The dialog is dismissed before the action starts.
            dialog.dismiss()
            onConfirm()
        }
        dialog.show()
    }

    private fun showTip(text: Int) {
        Toast.makeText(LetsBaseApplication.INSTANCE, text, Toast.LENGTH_SHORT).show()
    }

    /** Ads on screen hold off the end of the default boost, so the service gets their count. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: BaseMessage) {
        // Every BaseMessage reaches this handler, but only ad show or hide messages count.
        if (message.messageType != MessageType.ON_AD_SHOW_OR_HIDE) return
        // Example: showStatus 1 raises 0 to 1, any other value lowers the count, and a hide at 0
        // stays at 0.
        adShowingNumber = maxOf(0, adShowingNumber + if ((message as AdShowMessage).showStatus == 1) 1 else -1)
        // While unbound, onServiceConnected passes the count later.
        service?.setAdShowingCount(adShowingNumber)
    }

    /**
     * A snapshot of the state code; its constants are the codes used throughout the manager.
     */
    class VpnState(val state: Int, val timeStep: Int) {
        val status: String get() = stateName(state)

        companion object {
            const val STARTING = 1
            const val CONNECTED = 2
            const val STOPPING = 3
            const val DISCONNECTED = 4

            // Any other code, 0 included, is logged as "unknown".
            fun stateName(state: Int): String = when (state) {
                STARTING -> "starting"
                CONNECTED -> "connected"
                STOPPING -> "stopping"
                DISCONNECTED -> "disconnected"
                else -> "unknown"
            }
        }
    }

    companion object {
        /**
         * One lazy instance; creating it registers it with EventBus.
         */
        val instance: ProxyServiceManager by lazy { ProxyServiceManager() }
        @JvmName("obtainInstance") fun getInstance(): ProxyServiceManager = instance
    }

    /**
     * Receives the service's reports and moves the outer state through getState and setState,
     * posting each change itself.
     */
    inner class ProxyServiceCallback : IProxyServiceCallback.ProxyServiceCallbackStub() {

        override fun onStartProxyResult(update: Boolean, result: Boolean, linkInfo: String, errorMsg: String?) {
            val msg = "ProxyService Life Manager ServiceCallback onStartProxyResult: update=$update Result=$result LinkInfo=$linkInfo errorMsg=$errorMsg"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // An answer to an update: a success parses the new link info to get the node country,
            // and either way the next waiting update may go.
            if (update) {
                if (result) {
                    getLinkInfoObservable(linkInfo)
                        .subscribe(
                            { ignoreConnectResult(it) },
                            { ignoreConnectError(it) }
                        )
                }
                // Cleared before the pending check, so that retryUpdate can send.
                setUpdating(false)
                if (isPendingUpdate()) {
                    this@ProxyServiceManager.retryUpdate()
                }
                return
            }
            // For a first start, only a "Tun start failed" error is acted on, with one analytics
            // event; the state is left to onStateChanged.
            if (!update && !result && !TextUtils.isEmpty(errorMsg)) {
                if (errorMsg?.contains("Tun start failed", ignoreCase = true) == true) {
                    AnalyticsTracker.trackEvent(EventParams(), 3, "Tip_Error_Reboot")
                }
            }
        }

        override fun onStateChanged(newState: Int, isNotSupportCountry: Boolean) {
            val msg = "ProxyService Life Manager onStateChanged newState=${VpnState.stateName(newState)} oldState=${VpnState.stateName(getState())} isNotSupportCountry=$isNotSupportCountry"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // A reported state of 0 is handled like state 1
            val target = if (newState == 0) VpnState.STARTING else newState
            when (target) {
                VpnState.STARTING -> {
                    // A late report of 1 while stopping is ignored, so the stop is not undone.
                    if (getState() == VpnState.STOPPING) return
                    if (getState() != target) {
                        // A restart cancels the network wait and the ad left over from the earlier
                        // connection.
                        getStopDisposable()?.dispose()
                        setStopDisposable(null)
                        getAdDisposable()?.dispose()
                        setAdDisposable(null)
                        setState(target)
                        this@ProxyServiceManager.postVpnState()
                    }
                }
                VpnState.CONNECTED -> {
                    // The connect report came after the app asked for a stop, so the stop is sent
                    // again 100 ms later.
                    if (getState() == VpnState.STOPPING) {
                        postDelayed({ stopProxyService() }, 100L)
                        return
                    }
                    // A repeated report of 2 starts no second wait.
                    if (getState() == VpnState.CONNECTED) return
                    // The state goes to 2 at once, with no network wait or ad, and the tip offers
                    // the store page.
                    if (isNotSupportCountry) {
                        setState(VpnState.CONNECTED)
                        this@ProxyServiceManager.postVpnState()
                        logMessage("ProxyServiceManager", "the vpn will stop because country is not support")
                        LogFile.write("the vpn will stop because country is not support")
                        this@ProxyServiceManager.showNotSupportTip()
                    } else {
                        logMessage("ProxyServiceManager", "vpn have connect success and waitVPNConnectedAsync")
                        LogFile.write("vpn have connect success and waitVPNConnectedAsync")
                        // The state stays at 1 here; either outcome of the wait shows the
                        // LINK_AFTER ad, and the ad's result moves it to 2.
                        setStopDisposable(
                            NetworkListenerHelper.getInstance()
                                .observeVpnConnected(5000L)
                                .subscribe(
                                    { onWaitVpnConnectSuccess(it) },
                                    { onWaitVpnConnectFailed(it) }
                                )
                        )
                    }
                }
                VpnState.STOPPING -> {
                    // A repeated report of 3 is ignored, so no duplicate is posted.
                    if (getState() == target) return
                    getStopDisposable()?.dispose()
                    setStopDisposable(null)
                    getAdDisposable()?.dispose()
                    setAdDisposable(null)
                    setState(target)
                    this@ProxyServiceManager.postVpnState()
                }
                VpnState.DISCONNECTED -> {
                    // Handled 500 ms later; applyNewState checks the state again then, so a reset
                    // that stopVpnWithResult has already done is not repeated.
                    postDelayed({ applyNewState(target) }, 500L)
                }
            }
        }

        override fun onTimeLeftUpdated(seconds: Long) {
            // Forwarded unchanged; sessionTime reads the same count from the service on demand.
            EventBus.getDefault().post(TimeLeftMessage(seconds))
        }

        override fun onDealSucceed(status: String, jsonStr: String) {
            logMessage("ProxyServiceManager", "ProxyService Life Manager ServiceCallback onDealSucceed: status=$status jsonStr=$jsonStr")
            when (status) {
                "connect", "disconnect" -> { }
                else -> { }
            }
            // A link info that fails to parse still reports a success, with null.
            getLinkInfoObservable(jsonStr)
                .subscribe(
                    { reportConnectSuccess(it) },
                    { reportConnectSuccessError(it) }
                )
        }

        override fun onDealFailed(status: String, jsonStr: String) {
            logMessage("ProxyServiceManager", "ProxyService Life Manager ServiceCallback onDealFailed: status=$status jsonStr=$jsonStr")
            try {
                val jsonObj = JSONObject(jsonStr)
                // 0 when the field is missing, which getErrorSymbol turns into "Unknown-Symbol-0".
                val errno = jsonObj.optInt("errno")
                val extension = jsonObj.optJSONObject("extension")
                val upgrade = extension?.optJSONObject("upgrade")
                when (status) {
                    "connect", "in-connection", "disconnect" -> { }
                }
                // Listeners get the failure before the analytics report; invalid JSON skips both.
                EventBus.getDefault().post(ProxyFailedMessage(status, errno, jsonObj))
                VpnLifeManager.onVPNConnectFailed(errno)
            } catch (ignored: Exception) {
            }
        }

        override fun onNodeChanged(nodeJson: String?) {
            // An empty or missing node list is not saved.
            if (nodeJson == null || TextUtils.isEmpty(nodeJson)) return
            ServiceContainer.instance.saveNodeListUseCase
                .execute(SaveNodeListUseCase.RequestValues(nodeJson))
                .subscribe(
                    { ignoreNodeChangeResult(it) },
                    { ignoreNodeChangeError(it) }
                )
        }

        fun queryLinkBoost() {
            // Link boost runs only where the resource enables it.
            if (!LetsBaseApplication.INSTANCE.getResources().getBoolean(ResourceIds.is_support_link_boost)) return
            AdsManager.getInstance().getAdConfigAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onLinkBoostConfig(it) },
                    { ignoreLinkBoostError(it) }
                )
        }

        private fun onLinkBoostConfig(config: AdsConfig?) {
            // Only runs when LINK_BOOST_X has an ad id; otherwise no link boost ad is shown.
            if (config != null &&
                !config.adMob?.getAdId(AdScene.LINK_BOOST_X).isNullOrEmpty()) {
                boostVpnConnect(AdScene.LINK_BOOST_X)
            }
        }

        fun requestLinkAfterAd() {
            val msg = "ProxyService Life Manager showLinkAfterAD"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // The subscription is kept so a state report in onStateChanged can dispose it.
            setAdDisposable(
                AdsManager.getInstance().showAd(AdScene.LINK_AFTER, false)
                    .subscribe(
                        { onLinkAfterAdResult(it) },
                        { onLinkAfterAdFailed(it) }
                    )
            )
        }

        /**
         * A false result moves a state that is still 1 to 2; a true one runs the auto-line check
         * 500 ms later, and that check only acts in state 2.
         */
        private fun onLinkAfterAdResult(hasValue: Boolean) {
            if (!hasValue) {
                val msg = "ProxyService Life Manager AdsShowTypes.LINK_AFTER show start"
                logMessage("ProxyServiceManager", msg)
                LogFile.write(msg)
                if (getState() == VpnState.STARTING) {
                    setState(VpnState.CONNECTED)
                    this@ProxyServiceManager.postVpnState()
                }
            } else {
                postDelayed({ onLinkAfterAdSuccess() }, 500L)
            }
        }

        private fun onLinkAfterAdSuccess() {
            val msg = "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            checkAutoSelectLineNode()
        }

        private fun onLinkAfterAdFailed(throwable: Throwable) {
            val msg = "ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // The stored flag decides whether a failed ad ends the start or lets the connection go
            // on.
            if (LetsBaseApplication.getPrefs().getBoolean("IS_LINK_AFTER_AD_CAN_STOP_VPN", false)) {
                postDelayed({ stopVpnAfterAd() }, 500L)
            } else {
                if (getState() == VpnState.STARTING) {
                    setState(VpnState.CONNECTED)
                    this@ProxyServiceManager.postVpnState()
                }
                postDelayed({ checkLineAfterAdFailure() }, 500L)
            }
        }

        private fun onWaitVpnConnectSuccess(networkAvailable: Boolean?) {
            val msg = "ProxyService Life Manager wait vpn connect Success"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // Both outcomes of the wait prepare the link boost ads and request the LINK_AFTER ad.
            AdsManager.getInstance().initLinkBoostAds()
            requestLinkAfterAd()
        }

        private fun onWaitVpnConnectFailed(throwable: Throwable) {
            val msg = "ProxyService Life Manager wait vpn connect Failed"
            logMessageWithThrowable("ProxyServiceManager", msg, throwable)
            LogFile.writeError(msg, throwable)
            AdsManager.getInstance().initLinkBoostAds()
            requestLinkAfterAd()
        }

        private fun reportConnectSuccess(linkInfo: LinkInfo?) {
            VpnLifeManager.onVPNConnectSuccess(linkInfo)
        }

        private fun reportConnectSuccessError(throwable: Throwable?) {
            VpnLifeManager.onVPNConnectSuccess(null)
        }

        /**
         * Offers a node change only when connected on the auto line with a node in the user's own
         * country; every other case except a missing dialog host goes on to link boost.
         */
        fun checkAutoSelectLineNode() {
            var selected = LetsBaseApplication.getPrefs().getString("user_select_line_area", "00")
            if (selected == null) selected = "00"
            // Outside state 2 the check ends without link boost.
            if (getState() != VpnState.CONNECTED) {
                val msg = "ProxyService Life Manager checkAutoSelectLineNode failed: vpn status ${getState()} not correct"
                logMessage("ProxyServiceManager", msg)
                LogFile.write(msg)
                return
            }
            if (selected != "00") {
                val msg = "ProxyService Life Manager checkAutoSelectLineNode failed: not auto select line mode"
                logMessage("ProxyServiceManager", msg)
                LogFile.write(msg)
                queryLinkBoost()
                return
            }
            val lineCountry = LetsBaseApplication.getPrefs().getString("net_line_auto_connect_country_code", "")
            val currentCountry = LetsBaseApplication.getPrefs().getString("user_current_country", "")
            val msg = "ProxyService Life Manager checkAutoSelectLineNode start: selectLineCountryCode=$lineCountry userCurrentCountryCode=$currentCountry"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            // If either country is unknown, nothing is compared and link boost follows.
            if (lineCountry.isNullOrEmpty() || currentCountry.isNullOrEmpty()) {
                val failMsg = "ProxyService Life Manager checkAutoSelectLineNode failed: country is null"
                logMessage("ProxyServiceManager", failMsg)
                LogFile.write(failMsg)
                queryLinkBoost()
                return
            }
            if (!lineCountry.equals(currentCountry, ignoreCase = true)) {
                val failMsg = "ProxyService Life Manager checkAutoSelectLineNode failed: country is not same"
                logMessage("ProxyServiceManager", failMsg)
                LogFile.write(failMsg)
                queryLinkBoost()
                return
            }
            val activity = LetsBaseApplication.INSTANCE.currentActivityRef.get()
            // With no activity to host the dialog, the check ends here without link boost.
            if (activity == null || activity !is HomeBaseActivity || !activity.canShowDialog()) {
                logMessage("ProxyServiceManager", "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                LogFile.write("ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                return
            }
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(LayoutRes.dialog_common_tip)
            // The dialog cannot be dismissed without a choice.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val titleView = dialog.findViewById<TextView>(IdRes.title)
            val contentView = dialog.findViewById<TextView>(IdRes.content)
            val leftBtn = dialog.findViewById<TextView>(IdRes.left_btn)
            val rightBtn = dialog.findViewById<TextView>(IdRes.right_btn)
            titleView.setText(StringRes.dialog_title_tip)
            contentView.setText(StringRes.dialog_content_change_other_node)
            leftBtn.setText(StringRes.dialog_button_change_node_later)
            rightBtn.setText(StringRes.dialog_button_change_node_now)
            leftBtn.setOnClickListener { onLaterButtonClick(dialog, it) }
            rightBtn.setOnClickListener { onChangeNodeNowClick(dialog, it) }
            dialog.show()
        }

        private fun onLaterButtonClick(dialog: Dialog, v: View) {
            dialog.dismiss()
            // Later keeps the node and moves on to link boost.
            queryLinkBoost()
        }

        private fun onChangeNodeNowClick(dialog: Dialog, v: View) {
            dialog.dismiss()
            // Now stops the VPN, and no link boost follows.
            this@ProxyServiceManager.stopVpnWithResult()
        }

        private fun checkLineAfterAdFailure() {
            val msg = "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode"
            logMessage("ProxyServiceManager", msg)
            LogFile.write(msg)
            checkAutoSelectLineNode()
        }

        fun stopVpnAfterAd() {
            // Only a start that is still in state 1 is ended; later states are kept.
            if (getState() == VpnState.STARTING) {
                setState(VpnState.CONNECTED)
                val eventBus = EventBus.getDefault()
                val message = LetsBaseApplication.INSTANCE.getString(StringRes.failed_to_open_vpn_because_get_ad_failed)
                val extra = JSONObject()
                // The failure text is posted as the message's status, with an empty JSON object.
                eventBus.post(ProxyFailedMessage(message, -88, extra))
                this@ProxyServiceManager.stopVPNServiceAsync()
                    .subscribe(
                        { ignoreStopResult(it) },
                        { ignoreStopError(it) }
                    )
            }
        }

        private fun stopProxyService() {
            try {
                ProxyStopHelper.beforeStop()
                // Sent only while bound; a RemoteException from the service is dropped.
                getProxyService()?.stop()
            } catch (ignored: RemoteException) {
            }
        }

        /**
         * These empty handlers give each subscription an error consumer, so failures there stay
         * silent instead of reaching RxJava's global error handler.
         */
        private fun ignoreStopResult(result: Boolean?) { }
        private fun ignoreStopError(throwable: Throwable?) { }
        private fun ignoreConnectResult(linkInfo: LinkInfo?) { }
        private fun ignoreConnectError(throwable: Throwable?) { }
        private fun ignoreNodeChangeResult(result: Any?) { }
        private fun ignoreNodeChangeError(throwable: Throwable?) { }
        private fun ignoreLinkBoostError(throwable: Throwable?) { }

        private fun applyNewState(newState: Int) {
            // Nothing is disposed or reset when the state already matches.
            if (getState() != newState) {
                getStopDisposable()?.dispose()
                setStopDisposable(null)
                getAdDisposable()?.dispose()
                setAdDisposable(null)
                // Sets 4 whatever newState is; its only caller passes 4.
                setState(VpnState.DISCONNECTED)
                this@ProxyServiceManager.resetStateAfterStop()
            }
        }
    }
}
