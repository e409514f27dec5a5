/*
 * Keeps one process-wide view of the device's connectivity and tells registered listeners when
 * that view changes. Platform events from a NetworkCallback, and below Android P from a
 * CONNECTIVITY_ACTION receiver, all go through reloadNetworkStateAsync, which builds a
 * NetworkState on the io scheduler and hands it to notifyNetworkChanged. Overlapping reloads are
 * merged through the shared isReloading and isReloadPending flags and the queue of waiting
 * emitters, so one build serves every caller waiting at that moment. The platform registrations
 * exist only while the listener list is non-empty: the first add starts monitoring and the removal
 * that empties the list stops it. observeVpnConnected and getNetworkState answer one-off questions
 * through the same reload path.
 */
package com.valtavo.logic.core.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import app.helper.LogFile
import app.helper.ThreadUtils
import app.helper.hasSameElements
import app.helper.logD
import app.helper.logMessageWithThrowable
import com.google.gson.Gson
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit

class NetworkListenerHelper {
    companion object {
        /**
         * Volatile so that the unlocked first read in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var instance: NetworkListenerHelper? = null

        /**
         * Double-checked locking: the fast path returns an existing instance without locking, and
         * the second check inside the class lock stops two racing callers from each creating one.
         */
        fun getInstance(): NetworkListenerHelper {
            instance?.let {
                return it
            }
            return synchronized(NetworkListenerHelper::class.java) {
                instance ?: NetworkListenerHelper().apply {
                    instance = this
                }
            }
        }
    }

    /**
     * Resolved on first access, which is the first state build or the first start of monitoring,
     * since init only creates the handlers.
     */
    private val connectivityManagerLazy = lazy {
        LetsBaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager
    }

    val connectivityManager
        get() = connectivityManagerLazy.value

    /**
     * Starts as the default state, so on Android 5.0 and later even a disconnected first build
     * counts as a change: isVPNConnected goes from null to false.
     */
    private var currentNetworkState = NetworkState()
    /**
     * notifyNetworkChanged iterates under this list's own lock, and add and remove go through the
     * same synchronized wrapper, so they wait while a notification runs.
     */
    private val networkChangeListeners =
        Collections.synchronizedList(mutableListOf<NetworkListenerHelper.NetworkChangeListener>())

    /**
     * Both handlers are created once in init and reused for every start and stop, so unregistering
     * removes the same objects that were registered; each stays null on SDK levels where it is not
     * built.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityReceiver: BroadcastReceiver? = null
    /**
     * True from the moment a reload claims the build until its results are delivered and its queue
     * cleared.
     */
    private var isReloading = false
    /**
     * Set when a callback reload arrives during a running one; it asks for exactly one more reload
     * afterwards, however many callbacks came.
     */
    private var isReloadPending = false

    /**
     * Emitters of VPN waits whose first check found no VPN; notifyNetworkChanged completes all of
     * them with true and clears the list once a changed state reports a VPN.
     */
    private val vpnWaitEmitters = Collections.synchronizedList(mutableListOf<ObservableEmitter<Boolean>>())
    /**
     * Subscribers of the reload that is running or about to run; each gets that reload's
     * NetworkState once and the list is then cleared.
     */
    private val networkStateEmitters = Collections.synchronizedList(mutableListOf<ObservableEmitter<NetworkState>>())
    /**
     * Makes repeated starts or stops do nothing until the opposite call has run, so no handler is
     * registered or unregistered twice in a row.
     */
    private var isMonitoring = false

    init {
        createNetworkCallback()
    }

    /**
     * Only builds the handlers; nothing is registered until startNetworkMonitoring. Each event
     * discards the reload result and errors through empty subscribers, and the safe call skips the
     * null returned while a reload is running.
     */
    private fun createNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    logD("NetworkListenerHelper", "connectivityManagerNetworkCallback onAvailable")
                    reloadNetworkStateAsync(network, null, false)?.subscribe({}, {})
                }

                // Unlike onAvailable and onLost, both the network and its new capabilities are
                // passed on, so the build does not query them again.
                override fun onCapabilitiesChanged(
                    network: Network,
                    capabilities: NetworkCapabilities
                ) {
                    logD("NetworkListenerHelper", "connectivityManagerNetworkCallback onCapabilitiesChanged")
                    reloadNetworkStateAsync(network, capabilities, false)?.subscribe({}, {})
                }

                // The lost network is not passed, so the reload looks up whichever network is
                // active now, which may be none.
                override fun onLost(network: Network) {
                    logD("NetworkListenerHelper", "connectivityManagerNetworkCallback onLost")
                    reloadNetworkStateAsync(null, null, false)?.subscribe({}, {})
                }
            }
        }

        // On Android 5.0 through 8.1 both this receiver and the callback get registered; their
        // overlapping events are merged by the reload coalescing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The broadcast's extras are not read; the reload looks up the active network
                    // itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && intent?.action.equals(
                            ConnectivityManager.CONNECTIVITY_ACTION
                        )
                    ) {
                        logD("NetworkListenerHelper", "connectivityActionReceiver onReceive CONNECTIVITY_ACTION")
                        reloadNetworkStateAsync(null, null, false)?.subscribe({}, {})
                    }
                }
            }
        }
    }

    /**
     * Only a state that differs under NetworkState.equals is stored and announced, so repeated
     * callbacks describing the same connection reach listeners once.
     */
    private fun notifyNetworkChanged(newNetworkState: NetworkState) {
        if (currentNetworkState != newNetworkState) {
            currentNetworkState = newNetworkState
            logD("NetworkListenerHelper", "notifyNetworkChanged newNetworkState=$newNetworkState")

            // All listeners share this one copy, so reassigning a field of it leaves
            // currentNetworkState unchanged.
            val copiedNetworkState = newNetworkState.copy()
            synchronized(networkChangeListeners) {
                for (listener in networkChangeListeners) {
                    // An exception from one listener is logged and the loop goes on to the next
                    // listener.
                    try {
                        listener.onNetworkChanged(copiedNetworkState)
                    } catch (e: Exception) {
                        LogFile.log("notifyNetworkChanged onChange error", e)
                    }
                }
            }

            // Waiters are released only here, on a change whose state shows a VPN; a changed state
            // without one leaves them parked.
            if (copiedNetworkState.isVPNConnected == true) {
                synchronized(vpnWaitEmitters) {
                    for (emitter in vpnWaitEmitters) {
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                    vpnWaitEmitters.clear()
                }
            }
        }
    }

    // A network counts only when it is connected over Wi-Fi, cellular or Ethernet.
    private fun hasSupportedTransport(network: Network): Boolean {
        val networkInfo: NetworkInfo? = connectivityManager.getNetworkInfo(network)
        var supported = false
        // A network with no NetworkInfo, or one not connected, is rejected before its capabilities
        // are read.
        if (networkInfo?.isConnected == true) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                || networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                || networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            ) {
                supported = true
            }
        }
        return supported
    }

    /**
     * Reads the platform into a new NetworkState without touching shared fields, so it can run on
     * a reload's io thread. Any exception is logged and the state is returned with the fields set
     * so far and defaults for the rest.
     */
    private fun buildNetworkState(network: Network?, capabilities: NetworkCapabilities?): NetworkState {
        ThreadUtils.isNotMainThread()

        val newNetworkState = NetworkState()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var activeNetwork = network
                var activeNetworkCapabilities = capabilities

                if (activeNetwork == null) {
                    activeNetwork = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.activeNetwork
                    } else {
                        // Below Android M the first connected Wi-Fi, cellular or Ethernet network
                        // is taken; with none, the network stays null and isConnected becomes
                        // false.
                        connectivityManager.allNetworks.firstOrNull { currentNetwork ->
                            hasSupportedTransport(currentNetwork)
                        }
                    }
                }

                // Capabilities delivered by onCapabilitiesChanged are used as given; otherwise
                // they are queried for the chosen network.
                if (activeNetworkCapabilities == null) {
                    activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                }

                // Connected here means only that a network was found; with none, isVPNConnected is
                // false rather than null.
                newNetworkState.isConnected = activeNetwork != null
                newNetworkState.isVPNConnected = activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                newNetworkState.network = activeNetwork

                val networkTypes = mutableListOf<String>()
                if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                    networkTypes.add("TYPE_VPN")
                }
                // A VPN hides the underlying transports, so the list is just ["TYPE_VPN"];
                // otherwise every matching transport is listed in this order, so Wi-Fi plus
                // cellular gives ["TYPE_MOBILE", "TYPE_WIFI"].
                if (!networkTypes.contains("TYPE_VPN")) {
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
                        networkTypes.add("TYPE_MOBILE")
                    }
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                        networkTypes.add("TYPE_WIFI")
                    }
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) == true) {
                        networkTypes.add("TYPE_BLUETOOTH")
                    }
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) {
                        networkTypes.add("TYPE_ETHERNET")
                    }
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) == true) {
                        networkTypes.add("TYPE_WIFI_AWARE")
                    }
                    if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) == true) {
                        networkTypes.add("TYPE_LOWPAN")
                    }
                }

                newNetworkState.currentNetworkTypes = networkTypes
            } else {
                // Below Android 5.0 the single legacy type gives a one-element list, and an
                // unknown type or no active network gives ["TYPE_NONE"].
                val networkInfo = connectivityManager.activeNetworkInfo
                newNetworkState.isConnected = networkInfo?.isConnected == true
                // This branch is reached only below Android 5.0, so isVPNConnected ends as null
                // here.
                newNetworkState.isVPNConnected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    networkInfo?.type == ConnectivityManager.TYPE_VPN
                } else {
                    null
                }
                newNetworkState.network = null
                val networkTypes = mutableListOf<String>()
                when (networkInfo?.type) {
                    ConnectivityManager.TYPE_WIFI -> networkTypes.add("TYPE_WIFI")
                    ConnectivityManager.TYPE_MOBILE -> networkTypes.add("TYPE_MOBILE")
                    ConnectivityManager.TYPE_ETHERNET -> networkTypes.add("TYPE_ETHERNET")
                    ConnectivityManager.TYPE_BLUETOOTH -> networkTypes.add("TYPE_BLUETOOTH")
                    ConnectivityManager.TYPE_VPN -> networkTypes.add("TYPE_VPN")
                    else -> networkTypes.add("TYPE_NONE")
                }
                newNetworkState.currentNetworkTypes = networkTypes
            }

            // Both values describe the device's default network, not the network passed in.
            newNetworkState.isActiveNetworkMetered = connectivityManager.isActiveNetworkMetered
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newNetworkState.isDefaultNetworkActive = connectivityManager.isDefaultNetworkActive
            }
        } catch (e: Exception) {
            LogFile.log("NetworkListenerHelper reloadNetworkState error", e)
        }
        return newNetworkState
    }

    /**
     * Nothing runs until the returned observable is subscribed. The network and capabilities are
     * used only when this subscription starts the build; a subscription that joins a running
     * reload drops them.
     */
    private fun reloadNetworkStateAsync(
        network: Network?,
        capabilities: NetworkCapabilities?,
        ignoreReload: Boolean
    ): Observable<NetworkState>? {
        // Callback-triggered reloads pass ignoreReload=false, so they get null while a reload is
        // running, and one more reload follows it. getNetworkState and waitVpnConnectedAsync pass
        // true, so they always get an observable that joins the running reload.
        return if (ignoreReload || !isReloading) {
            Observable.create<NetworkState> { emitter ->
                synchronized(networkStateEmitters) {
                    // Emitters that arrive while a reload is running get that reload's result.
                    networkStateEmitters.add(emitter)
                    // A reload is already running. This emitter stays queued and receives that
                    // reload's result, so no second build runs; a callback's change is read by
                    // the reload that follows.
                    if (isReloading) {
                        // Only a callback subscription marks a pending reload; a joining
                        // getNetworkState or VPN wait just takes the running reload's result.
                        if (!ignoreReload) isReloadPending = true
                        return@create
                    }

                    isReloading = true
                }
                // The build starts 500 ms after the flag is set; callbacks arriving in that window
                // find isReloading true, so a burst of events is served by this build plus one
                // pending reload.
                Thread.sleep(500L)
                val startTime = System.currentTimeMillis()
                val newNetworkState = buildNetworkState(network, capabilities)

                val elapsed = System.currentTimeMillis() - startTime
                logD("NetworkListenerHelper", "reloadNetworkStateAsync success usedTime: $elapsed")

                // Listeners are notified before the queued emitters, so a getNetworkState
                // subscriber reads a currentNetworkState that already holds this result when it
                // changed.
                notifyNetworkChanged(newNetworkState)
                synchronized(networkStateEmitters) {
                    for (networkStateEmitter in networkStateEmitters) {
                        networkStateEmitter.onNext(newNetworkState)
                    }

                    // Clearing the queue and the flag under the same lock as delivery means a
                    // later subscriber starts a fresh reload instead of waiting in a queue that is
                    // no longer served.
                    networkStateEmitters.clear()
                    isReloading = false
                }
                // A callback that came during this reload is followed by a reload of the network
                // active now.
                if (isReloadPending) {
                    // Example: onLost starts reload A; during its 500 ms wait
                    // onCapabilitiesChanged gets null and sets the flag, so when A ends, reload B
                    // reads the then-active network.
                    isReloadPending = false
                    reloadNetworkStateAsync(null, null, false)?.subscribe({}, {})
                }
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {}
                .doOnNext { logD("NetworkListenerHelper", "reloadNetworkStateAsync success") }
                .doOnError { logMessageWithThrowable("NetworkListenerHelper", "reloadNetworkStateAsync failed", it) }
        } else null.also { isReloadPending = true }
    }

    /**
     * The first listener starts monitoring before it is added. Duplicates are kept, so a listener
     * added twice is called twice per change.
     */
    fun addOnNetworkChangeListener(onNetworkChangeListener: NetworkChangeListener) {
        if (networkChangeListeners.size <= 0) {
            startNetworkMonitoring()
        }
        networkChangeListeners.add(onNetworkChangeListener)
    }

    /**
     * Monitoring stops when the list becomes empty; removing a listener that was added twice takes
     * out only one entry.
     */
    fun removeOnNetworkChangeListener(onNetworkChangeListener: NetworkChangeListener) {
        networkChangeListeners.remove(onNetworkChangeListener)
        if (networkChangeListeners.size <= 0) {
            stopNetworkMonitoring()
        }
    }

    /**
     * Registers the handlers built in init for the running SDK level; an exception during
     * registration is logged, not rethrown.
     */
    private fun startNetworkMonitoring() {
        try {
            if (!isMonitoring) {
                isMonitoring = true
                // From Android O the callback follows the system default network only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    networkCallback?.let {
                        connectivityManager.registerDefaultNetworkCallback(it)
                    }
                }
                // On Android 5.0 through 7.1 the callback hears every network offering
                // unrestricted internet, so a reload may describe the network it was called for
                // rather than the default one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    networkCallback?.let {
                        val builder = NetworkRequest.Builder().apply {
                            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        }
                        connectivityManager.registerNetworkCallback(builder.build(), it)
                    }
                }
                // Registered on the application object; stopNetworkMonitoring unregisters it from
                // the same object.
                if (connectivityReceiver != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    LetsBaseApplication.getInstance().registerReceiver(
                        connectivityReceiver,
                        IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                }
            }
        } catch (e: Exception) {
            LogFile.log("NetworkListenerHelper start error", e)
        }
    }

    private fun stopNetworkMonitoring() {
        try {
            if (isMonitoring) {
                isMonitoring = false
                // Unregisters what start registered for this SDK level; an exception is logged,
                // and monitoring is treated as stopped because the flag is already cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    networkCallback?.let {
                        connectivityManager.unregisterNetworkCallback(it)
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    connectivityReceiver?.let {
                        LetsBaseApplication.getInstance().unregisterReceiver(it)
                    }
                }
            }
        } catch (e: Exception) {
            LogFile.log("NetworkListenerHelper stop error", e)
        }
    }

    /**
     * Emits true once the state shows a VPN, then completes; below Android 5.0 it emits false.
     * With timeoutMs of zero or less it waits with no limit; with 5000 it fails with the timeout
     * operator's TimeoutException after 5 s without a VPN.
     */
    fun observeVpnConnected(timeoutMs: Long): Observable<Boolean> {
        // A no-op listener that keeps monitoring running during the wait, so VPN changes cause
        // reloads even when no other listener exists.
        val placeholderListener = NetworkChangeListener {}
        var observable = Observable.create<Boolean> {
            waitVpnConnectedAsync(it)
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Runs when the caller subscribes, before the wait starts on the io scheduler, so
                // monitoring is already on when the first check runs.
                addListenerOnSubscribe(placeholderListener, it)
            }
            .doOnNext {
                onVpnWaitSuccess(placeholderListener, it)
            }
            .doOnError {
                onVpnWaitFailure(placeholderListener, it)
            }
            // A timeout (or the caller) disposes the wait; the placeholder goes with it.
            .doOnDispose { removeOnNetworkChangeListener(placeholderListener) }
        if (timeoutMs > 0) {
            observable = observable.timeout(timeoutMs, TimeUnit.MILLISECONDS)
        }
        return observable
    }

    /**
     * Uses ignoreReload=true, so it always gets an observable and never marks a reload pending; an
     * already connected VPN completes the wait at once.
     */
    private fun waitVpnConnectedAsync(observableEmitter: ObservableEmitter<Boolean>) {
        // Below Android 5.0 the answer is false at once, with no reload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            observableEmitter.onNext(false)
            observableEmitter.onComplete()
        } else {
            logD("NetworkListenerHelper", "reloadNetworkStateAsync call by waitVPNConnectedAsync")
            reloadNetworkStateAsync(null, null, true)?.subscribe(
                {
                    if (it.isVPNConnected == true) {
                        observableEmitter.onNext(true)
                        observableEmitter.onComplete()
                    } else {
                        // Completed later by notifyNetworkChanged once the VPN is up.
                        vpnWaitEmitters.add(observableEmitter)
                    }
                },
                {
                    // A failed reload fails the wait, which removes the placeholder through
                    // doOnError.
                    observableEmitter.onError(it)
                    observableEmitter.onComplete()
                }
            )
        }
    }

    /**
     * Both outcome handlers only drop the placeholder; the value or error still reaches the
     * subscriber.
     */
    private fun onVpnWaitSuccess(placeholderListener: NetworkChangeListener, success: Boolean) {
        removeOnNetworkChangeListener(placeholderListener)
    }

    private fun onVpnWaitFailure(placeholderListener: NetworkChangeListener, throwable: Throwable) {
        removeOnNetworkChangeListener(placeholderListener)
    }

    private fun addListenerOnSubscribe(placeholderListener: NetworkChangeListener, disposable: Disposable) {
        // With monitoring already on the placeholder is not added, and the later removals find
        // nothing to take out.
        if (!isMonitoring) {
            addOnNetworkChangeListener(placeholderListener)
        }
    }

    /**
     * Starts a reload or joins the running one, and emits a copy of currentNetworkState when it
     * ends, then completes. Unlike observeVpnConnected, it does not start monitoring.
     */
    fun getNetworkState(): Observable<NetworkState> {
        return Observable.create<NetworkState> { emitter ->
            logD("NetworkListenerHelper", "reloadNetworkStateAsync call by getNetworkState")
            reloadNetworkStateAsync(null, null, true)?.subscribe(
                {
                    // Since listeners are notified before queued emitters, this copy already
                    // reflects the reload just finished.
                    emitter.onNext(currentNetworkState.copy())
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                    emitter.onComplete()
                }
            )
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {}
            .doOnNext {}
            .doOnError {}
    }

    /**
     * Mutable result of one build; isVPNConnected stays null when nothing set it: the initial
     * state, a build below Android 5.0, or one that threw before reaching it.
     */
    data class NetworkState(
        var isConnected: Boolean = false,
        var isVPNConnected: Boolean? = null,
        var network: Network? = null,
        var currentNetworkTypes: List<String> = mutableListOf(),
        var isActiveNetworkMetered: Boolean = false,
        var isDefaultNetworkActive: Boolean = false
    ) {
        override fun equals(other: Any?): Boolean {
            if (other !is NetworkState) {
                return false
            }
            // currentNetworkTypes is compared with hasSameElements instead of list equality; every
            // other property, network included, uses ==.
            return isConnected == other.isConnected &&
                isVPNConnected == other.isVPNConnected &&
                network == other.network &&
                (currentNetworkTypes hasSameElements other.currentNetworkTypes) &&
                isActiveNetworkMetered == other.isActiveNetworkMetered &&
                isDefaultNetworkActive == other.isDefaultNetworkActive
        }

        override fun toString(): String {
            // Gson renders the type list as JSON, for example ["TYPE_WIFI"].
            return "[isConnected=$isConnected, isVPNConnected=$isVPNConnected, currentNetworkTypes=${Gson().toJson(currentNetworkTypes)}, isActiveNetworkMetered=$isActiveNetworkMetered, isDefaultNetworkActive=$isDefaultNetworkActive, network=$network]"
        }
    }

    /**
     * Declared as a fun interface so a lambda can serve as a listener, as the no-op placeholder in
     * observeVpnConnected does.
     */
    fun interface NetworkChangeListener {
        fun onNetworkChanged(networkState: NetworkState)
    }
}
