package testing

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import apiserver.ApiServer
import com.valtavo.logic.core.proxy.ProxyService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.util.concurrent.TimeUnit

/**
 * What the phone gives the app here: the stand-in API server on loopback (falconapi.host points the client at
 * it), an android id, VPN consent, and ProxyService hosted as the system would (created for the bind, started,
 * destroyed on stopService). Robolectric creates the app's ShieldVPNApplication before each test.
 */
class Device {
    val app: Application = RuntimeEnvironment.getApplication()
    val server: ApiServer = ApiServer.start()
    var service: ServiceController<ProxyService>? = null
        private set

    init {
        System.setProperty("falconapi.host", server.address)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f0e3c2a9b714d68")
        ShadowVpnService.setPrepareResult(null)
        hostService()
    }

    private fun hostService() {
        val controller = Robolectric.buildService(ProxyService::class.java).create()
        service = controller
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyService::class.java), controller.get().onBind(Intent()))
    }

    /** Lets the app run for [ms]: the main looper in 100 ms steps, its worker threads in real time. */
    fun run(ms: Long = 3000) {
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
            val app = shadowOf(app)
            app.nextStartedService?.let { if (it.component?.className == ProxyService::class.java.name) service?.startCommand(0, 1) }
            app.nextStoppedService?.let {
                if (it.component?.className == ProxyService::class.java.name) { service?.destroy(); hostService() }
            }
        }
    }

    /** Runs until [done] holds, at most [ms]. */
    fun runUntil(ms: Long = 15000, done: () -> Boolean): Boolean {
        var left = ms
        while (left > 0 && !done()) { run(200); left -= 200 }
        return done()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { run(300) }

    /** Starts, as the system would, the activity that [from] asked for last (null if none). */
    fun follow(from: Activity): ActivityController<out Activity>? {
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(cls, intent)
    }

    fun stop() = server.stop()

    companion object {
        /** The texts and the enabled buttons that a user sees under [root], in screen order. */
        fun screen(root: View): List<String> {
            val out = ArrayList<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += if (v is Button && v.isEnabled) "[${v.text}]" else v.text.toString()
                else if (v !is TextView && v.isClickable && v.isEnabled && v.id != View.NO_ID) out += "[${v.resources.getResourceEntryName(v.id)}]"
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }
    }
}
