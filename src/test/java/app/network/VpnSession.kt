/*
 * Drives the VPN for tests through the shared ProxyServiceManager on a Device, and records every
 * BaseMessage delivered on the default EventBus while the session is open. A test creates it,
 * which registers the recorder, and calls signIn before connect so the account and ad config
 * exist. It then connects and disconnects, and reads statuses, analytics counts, notification
 * titles and prefs. close must run last so the recorder is unregistered and the device stopped.
 */
package app.network

import android.app.NotificationManager
import app.event.message.BaseMessage
import app.event.message.VpnStatusMessage
import app.service.ServiceContainer
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoginUseCase
import com.valtavo.logic.core.application.LetsBaseApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testing.Device
import java.util.Collections

/** The VPN as the app runs it, through ProxyServiceManager (and the ProxyService that the device hosts), and what it posts. */
class VpnSession(val device: Device = Device()) {
    val manager = ProxyServiceManager.instance
    /**
     * Filled on the bus's delivery thread and read by the test, so it is a synchronized list;
     * statuses holds its lock while iterating, as a synchronized list requires.
     */
    val posted: MutableList<BaseMessage> = Collections.synchronizedList(ArrayList())

    inner class Sink {
        @Subscribe
        fun on(message: BaseMessage) {
            posted += message
        }
    }

    /**
     * Registered in the initializer, so every instance listens from construction; until close runs
     * it stays on the process-wide default bus.
     */
    private val sink = Sink().also { EventBus.getDefault().register(it) }

    /** The states posted (VpnStatusMessage) so far. */
    val statuses get() = synchronized(posted) { posted.filterIsInstance<VpnStatusMessage>().map { it.state } }

    /** Logs in as the splash does, then loads the account as home does, and with it the ad config (session length, restricted countries). */
    fun signIn() {
        device.await(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues()))
        device.await(ServiceContainer.instance.loadAccountUseCase.execute(LoadAccountUseCase.LoadAccountRequestValues(true)))
    }

    fun connect(): Boolean {
        manager.startVpnService("button")
        // Returns device.runUntil's result for the manager's state reaching 2.
        return device.runUntil { manager.getState() == 2 }
    }

    fun disconnect(): Boolean {
        manager.stopVPNServiceAsync().subscribe()
        // The asynchronous stop is fired with an empty subscribe, and the wait also needs the
        // service object gone, not only the state reading 4.
        return device.runUntil { manager.getState() == 4 && manager.getProxyService() == null }
    }

    /** How many times the analytics event [name] went out (the Firebase stand-in logs each one). */
    fun events(name: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("logEvent $name ") }

    /**
     * Null when no notification with that id is showing or it carries no title extra.
     */
    fun notificationTitle(id: Int): String? =
        shadowOf(device.app.getSystemService(NotificationManager::class.java)).getNotification(id)?.extras?.getString("android.title")

    fun string(id: Int): String = device.app.getString(id)

    val prefs get() = LetsBaseApplication.MK

    /** Ends the run; Device.stop leaves the VPN off for the next test. */
    fun close() {
        EventBus.getDefault().unregister(sink)
        device.stop()
    }
}
