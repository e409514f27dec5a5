/*
 * Harness that each Robolectric test builds once, drives with run or runUntil and ends with stop.
 * Time moves only inside run: the main looper is idled in 100 ms steps, with a short real sleep
 * for worker threads. Around each step, start and stop requests for ProxyService are handed to the
 * one hosted controller, which is replaced after every stop. Activities opened through launch are
 * tracked so that follow and stop can close them. stop also resets the JVM-wide state that the
 * next test's app would otherwise inherit.
 */
package testing

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import apiserver.ApiServer
import app.cache.DbManager
import app.network.ProxyServiceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calveria.wifi.vpn.free.pages.guide.GuideActivity
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.proxy.ProxyService
import falconapi.ApiAgent
import io.reactivex.rxjava3.core.Observable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.util.concurrent.TimeUnit

/**
 * What the phone gives the app here: the stand-in API server on loopback (falconapi.host points the client at
 * it), an android id, VPN consent, and ProxyService hosted as the system would (created for the bind, started,
 * destroyed on stopService). Robolectric creates the app's ShieldVPNApplication before each test; a Device lets it
 * finish starting, since the app's singletons outlive a test.
 */
class Device {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Starts listening here; stop shuts it down.
     */
    val server: ApiServer = ApiServer.start()
    /**
     * The controller currently hosting ProxyService; hostService replaces it after each stop.
     */
    var service: ServiceController<ProxyService>? = null
        private set

    init {
        // Set before the app's agent is awaited, so its calls reach this server.
        System.setProperty(ApiAgent.HOST_PROPERTY, server.address)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f0e3c2a9b714d68")
        // A null prepare result makes VpnService.prepare return null, which means consent is
        // already given, so no consent activity is requested.
        ShadowVpnService.setPrepareResult(null)
        hostService()
        // check throws IllegalStateException if the app has not finished starting within 15 s.
        check(awaitAppStart())
    }

    private fun hostService() {
        // Only created here: onStartCommand arrives later, through deliverServiceCalls, when the
        // app asks for a start.
        val controller = Robolectric.buildService(ProxyService::class.java).create()
        service = controller
        // A bindService to ProxyService's component then connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyService::class.java), controller.get().onBind(Intent()))
    }

    /** Lets the app run for [ms]: the main looper in 100 ms steps, its worker threads in real time. */
    fun run(ms: Long = 3000) {
        // For example, 3000 ms gives 30 steps, and 50 ms gives 0, raised to 1, so run always
        // advances at least 100 ms. Each step also sleeps 25 ms of wall time.
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            // A service started by the test's own call gets its start command before the looper runs on, as on a phone.
            deliverServiceCalls()
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
            // The second pass picks up starts and stops requested by code that ran during the
            // idle.
            deliverServiceCalls()
        }
    }

    private fun deliverServiceCalls() {
        val app = shadowOf(app)
        // Each call takes one queued intent. Intents for other services are taken and dropped, and
        // the start id is always 1.
        app.nextStartedService?.let { if (it.component?.className == ProxyService::class.java.name) service?.startCommand(0, 1) }
        app.nextStoppedService?.let {
            // A stop destroys the instance and hosts a fresh one, so the next bind or start meets
            // a new service.
            if (it.component?.className == ProxyService::class.java.name) { service?.destroy(); hostService() }
        }
    }

    /** Runs until [done] holds, at most [ms]. */
    fun runUntil(ms: Long = 15000, done: () -> Boolean): Boolean {
        var left = ms
        // For example, 15000 ms allows at most 75 calls of run(200). The final done() call means a
        // condition that turned true during the last step still counts; done must be safe to call
        // repeatedly.
        while (left > 0 && !done()) { run(200); left -= 200 }
        return done()
    }

    /**
     * Runs until the app has started: its init has run and its API agent is up (Remote Config is applied right after
     * it). Kotlin objects outlive a test, so before that, API calls may still go through the previous test's agent.
     */
    fun awaitAppStart(ms: Long = 15000) = runUntil(ms) {
        // The mmkv key is used as the sign that Remote Config has been applied after the agent
        // came up.
        LetsBaseApplication.instance.isInitFinished && LetsBaseApplication.mmkv.contains("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG")
    }

    /** The first value of [source], running the app meanwhile (results may come on the main looper); its error is thrown. */
    fun <T : Any> await(source: Observable<T>, ms: Long = 15000): T {
        var value: T? = null
        var error: Throwable? = null
        // The subscription is made on the test thread, but results delivered on the main looper
        // arrive only while runUntil runs it.
        val subscription = source.subscribe({ value = it }, { error = it })
        runUntil(ms) { value != null || error != null }
        // Disposed after the first value or the timeout, so later emissions are not written into
        // value.
        subscription.dispose()
        error?.let { throw it }
        return value ?: throw AssertionError("no result in $ms ms")
    }

    /**
     * setup() drives the activity through create, start and resume. It is then tracked for
     * closing, and the app runs 300 ms.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { activities += it; run(300) }

    /** The activities launched here, closed (destroyed) as the system would: by a CLEAR_TASK start and at [stop]. */
    private val activities = ArrayList<ActivityController<*>>()

    /**
     * Closes every tracked controller, then empties the list.
     */
    private fun closeActivities() = activities.onEach { it.close() }.clear()

    /** Starts, as the system would, the activity that [from] asked for last (null if none). */
    fun follow(from: Activity): ActivityController<out Activity>? {
        // The activity's own record is checked first, then the application's, which holds starts
        // made from the app context; either read consumes the intent.
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // A CLEAR_TASK start closes every tracked activity before the new one is launched.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) closeActivities()
        return launch(cls, intent)
    }

    /**
     * The app as its launcher starts it: the guide, then the home it opens. Home shows the server's dialog image (or
     * the tester's notice) once it has the account; it is waited for and, with [closeDialog], closed.
     */
    fun openHome(closeDialog: Boolean = true): ActivityController<out Activity> {
        val guide = launch(GuideActivity::class.java).get()
        // peek leaves the intent queued, so follow can still take it.
        runUntil { shadowOf(guide).peekNextStartedActivity() != null }
        return follow(guide)!!.also {
            run(2000)
            // If no dialog shows within 15 s, runUntil returns false and openHome goes on without
            // failing.
            runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            if (closeDialog) ShadowDialog.getLatestDialog()?.dismiss()
        }
    }

    /** Installs an app whose activity takes [filter] (a browser, a store, a mail app), so the app's intents to it resolve. */
    fun install(pkg: String, filter: IntentFilter) {
        val component = ComponentName(pkg, "$pkg.Main")
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(component); addIntentFilterForActivity(component, filter) }
    }

    /** Makes a VPN the default network, as an established tunnel does (for code that waits for it without a connect). */
    fun vpnUp() {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_VPN, 0, true, android.net.NetworkInfo.State.CONNECTED))
        // The capabilities are set on the network just made active, so code that checks for
        // TRANSPORT_VPN sees the tunnel.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, android.net.NetworkCapabilities().addTransportType(android.net.NetworkCapabilities.TRANSPORT_VPN))
    }

    /** Ends the run: the hosted ProxyService goes (its timer, notification and network listener with it), then the server. */
    fun stop() {
        // What is under way finishes first: an ad load answers on the main looper, and a load left pending would hold up
        // the same ad's loads in later tests (AdsManager outlives a test).
        run(300)
        // The VPN is left off: ProxyServiceManager and its state outlive a test.
        val vpn = ProxyServiceManager.instance
        // Skipped when the state is already 4. Otherwise the wait below needs both state 4 and no
        // ProxyService reference, for up to 15 s.
        if (vpn.getState() != 4) {
            vpn.stopVPNServiceAsync().subscribe()
            runUntil { vpn.getState() == 4 && vpn.getProxyService() == null }
        }
        closeActivities()
        // The hosted service is destroyed after the activities, which may still be bound to it.
        service?.destroy()
        server.stop()
        // The app registered itself on the (JVM-wide) EventBus; the next test has a new app.
        org.greenrobot.eventbus.EventBus.getDefault().let { if (it.isRegistered(app)) it.unregister(app) }
        // What a test published on Remote Config is JVM-wide too.
        FirebaseRemoteConfig.published.clear()
        // DbManager keeps the database it opened (in this test's files) for the JVM; the next test's app opens its own.
        DbManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    companion object {
        /** The texts and the enabled buttons that a user sees under [root], in screen order. */
        fun screen(root: View): List<String> {
            // Fills out with visible texts in depth-first order, which is the order in which views
            // are added.
            val out = ArrayList<String>()
            fun walk(v: View) {
                // isShown is false when the view or any ancestor is hidden, so returning here also
                // skips the whole hidden subtree.
                if (!v.isShown) return
                // Enabled buttons appear in brackets, like "[Connect]", while disabled buttons
                // appear as plain text. Views without text that are clickable and enabled appear
                // under their resource entry name, like "[btn_connect_vpn]".
                if (v is TextView && v.text.isNotBlank()) out += if (v is Button && v.isEnabled) "[${v.text}]" else v.text.toString()
                else if (v !is TextView && v.isClickable && v.isEnabled && v.id != View.NO_ID) out += "[${v.resources.getResourceEntryName(v.id)}]"
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }
    }
}
