/*
 * Checks that LoadingDialogTransformer shows a new dialog when the call is subscribed, and hides
 * it once the source emits an item, fails or completes, each case run in turn.
 */
package app.res

import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class LoadingDialogTransformerTest {
    private val device = Device()

    @After
    fun stop() = device.stop()

    @Test
    fun dialogShowsOverTheCurrentPageUntilTheFirstItemAnErrorOrTheEnd() {
        device.launch(ShowLogMsgActivity::class.java)
        // An activity is launched and run first so the dialog has a current page to show over.
        device.run(1000)
        for (end in listOf<(PublishSubject<String>) -> Unit>({ it.onNext("done") }, { it.onError(Exception("failed")) }, { it.onComplete() })) {
            val before = ShadowDialog.getLatestDialog()
            val call = PublishSubject.create<String>()
            // The empty error consumer keeps the onError round from surfacing as an unhandled
            // RxJava error.
            call.compose(LoadingDialogTransformer.create()).subscribe({}, {})
            val loading = ShadowDialog.getLatestDialog()
            // Comparing with the dialog shown before proves each round opens its own dialog.
            assertNotSame(before, loading)
            assertTrue(loading.isShowing)
            end(call)
            assertFalse(loading.isShowing)
        }
    }
}
