/*
 * Runs the app from GuideActivity, then gives it 5 s. It takes whatever screen the guide started,
 * or the guide itself if it started nothing. For HomeActivity it waits for window focus. It then
 * prints the visible texts of the screen and of any dialog showing over it, and draws the decor
 * view into a PNG.
 */
package testing

import android.graphics.Bitmap
import android.graphics.Canvas
import com.calveria.wifi.vpn.free.pages.guide.GuideActivity
import com.calveria.wifi.vpn.free.pages.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): `mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`. The stand-in API server
 * starts, ShieldVPNApplication and the launcher GuideActivity run to the first screen, which is printed and saved
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val device = Device()
        val guide = device.launch(GuideActivity::class.java)
        device.run(5000)
        // follow returns null when the guide asked for no activity, and the guide then stays the
        // screen.
        val screen = device.follow(guide.get())?.get() ?: guide.get()
        // A screen other than HomeActivity passes at once. For home it waits up to 5 s for focus,
        // and the result is not checked.
        device.runUntil(5000) { screen !is HomeActivity || screen.hasWindowFocus() }
        device.run(2000)
        val root = screen.window.decorView
        println("== ${screen.javaClass.simpleName}")
        Device.screen(root).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== dialog over it")
            Device.screen(dialog.window!!.decorView).forEach { println("  $it") }
        }
        // createBitmap throws on a zero width or height, so a view that was never laid out still
        // gets a 1×1 bitmap.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(Canvas(shot))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/start.png")
        device.stop()
    }
}
