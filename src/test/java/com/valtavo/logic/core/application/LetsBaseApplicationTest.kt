/*
 * Exercises the application object's startup and its handlers in the main process. Init results
 * are collected from two subscribers. Id changes go through IdChangedMessage.checkIdHadChanged and
 * are observed through an EventBus subscriber, the MMKV store, and logs tagged for the
 * crash-reporting and attribution libraries. Sign-in is checked through the Intercom log, install
 * attribution through the app's conversion listener, and an empty monitor result is posted on the
 * bus. Tests that change shared state restore it in finally blocks.
 */
package com.valtavo.logic.core.application

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.event.message.IdChangedMessage
import app.event.message.MonitorInfoMessage
import app.helper.LogFile
import app.service.ServiceContainer
import app.usecase2.LoginUseCase
import com.calveria.wifi.vpn.free.application.ShieldVPNApplication
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.valtavo.logic.core.push.FireBaseCloudMessageService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class LetsBaseApplicationTest {
    private val device = Device()
    /**
     * The device's application is cast to the concrete app class to reach its flags, ids and
     * config.
     */
    private val app = device.app as ShieldVPNApplication

    @After
    fun stop() = device.stop()

    @Test
    fun appStartsAndStartsItsMainProcessServices() {
        val results = ArrayList<Boolean>()
        // Two separate subscriptions to the init observable must each receive true once init has
        // finished.
        repeat(2) { app.initObservable().subscribe { results += it } }
        assertTrue(device.runUntil { results.size == 2 && app.isInitFinished })
        assertEquals(listOf(true, true), results)
        assertTrue(app.isMainProcess)
        assertTrue(EventBus.getDefault().isRegistered(app))
        // The push token is fetched at start and stored; a rotated token replaces it.
        val token = FirebaseMessaging.getInstance().token.result
        // Fetching the token completes asynchronously, so the test waits until the stored value
        // equals the token FirebaseMessaging reports.
        assertTrue(device.runUntil { LetsBaseApplication.mmkv.decodeString("userFcmToken", "") == token })
        // The messaging service is built and created directly and handed a new token, which
        // replaces the stored one before the next line reads it.
        Robolectric.buildService(FireBaseCloudMessageService::class.java).create().get().onNewToken("rotated")
        assertEquals("rotated", LetsBaseApplication.mmkv.decodeString("userFcmToken", ""))
        assertTrue(device.runUntil { LogFile.readLog().contains("apiAgent init success") })
    }

    /**
     * Counts the IdChangedMessage posts delivered on the default bus.
     */
    class Counter {
        var posted = 0
        @Subscribe fun on(message: IdChangedMessage) { posted++ }
    }

    @Test
    fun changedIdsAreStoredPostedOnceAndPropagated() {
        val counter = Counter().also { EventBus.getDefault().register(it) }
        try {
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234567"}""")
            // The same pair sent twice must post only once, so an unchanged gid and rid produce no
            // message.
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234567"}""")
            assertEquals(1, counter.posted)
            assertEquals(71234567L, LetsBaseApplication.mmkv.decodeLong("gid", 0))
            // The application's rid must reflect the id that was just stored.
            assertEquals(81234567L, app.rid)
            // The app's GID_RID_CHANGED handler hands the ids on: crash reports, attribution and the VPN service manager.
            assertTrue(device.runUntil { LogFile.readLog().contains("sendAccount gid=71234567 rid=81234567") })
            assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg == "setUserId 71234567" })
            assertTrue(ShadowLog.getLogsForTag("AppsFlyer").any { it.msg == "setCustomerUserId 71234567" })
            // Only the rid differs here, which is enough for a second post and a new stored rid.
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234568"}""")
            assertEquals(2, counter.posted)
            assertEquals(81234568L, LetsBaseApplication.mmkv.decodeLong("rid", 0))
        } finally {
            // Unregistered in finally so a failed assertion does not leave the counter on the
            // shared default bus.
            EventBus.getDefault().unregister(counter)
        }
    }

    @Test
    fun signingInRegistersTheIntercomUserWithTheAccount() {
        // Waits for sign-in to finish, then for the Intercom log to carry the account's gid and
        // the free package name.
        device.await(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues()))
        assertTrue(device.runUntil { ShadowLog.getLogsForTag("Intercom").any { "userId=${app.gid}" in it.msg && "Package Name=free" in it.msg } })
    }

    @Test
    fun installAttributionTracksOnlyFirstLaunchPaidInstallsFromOtherSources() {
        // Clears the uploaded flag so the first qualifying install is tracked even if an earlier
        // run set it.
        LetsBaseApplication.mmkv.encode("IS_HAS_UPLOAD_INSTALL_REFERRER_DATA", false)
        // Builds the conversion map the listener reads, defaulting to a non-organic first launch
        // under the campaign spring.
        fun install(source: String, status: String = "Non-organic", first: Boolean = true) = LetsBaseApplication.ConversionListener()
            .onConversionDataSuccess(mutableMapOf("media_source" to source, "af_status" to status, "campaign" to "spring", "is_first_launch" to first))
        fun campaigns() = ShadowLog.getLogsForTag("FirebaseAnalytics").filter { it.msg.startsWith("logEvent campaign_details ") }
        // A facebook install is logged as a campaign_details event with medium cpc, and the
        // uploaded flag is then set.
        install("facebook")
        assertTrue(device.runUntil { campaigns().size == 1 })
        assertTrue(listOf("source=facebook", "medium=cpc", "campaign=spring").all { it in campaigns()[0].msg })
        assertTrue(LetsBaseApplication.mmkv.decodeBool("IS_HAS_UPLOAD_INSTALL_REFERRER_DATA", false))
        // With the flag set, none of these calls adds a campaign event, whatever its source,
        // status or launch flag.
        install("google"); install("googleadwords_int"); install("facebook", "Organic"); install("facebook", first = false)
        device.run(1000)
        assertEquals(1, campaigns().size)
    }

    @Test
    fun emptyMonitorInfoShowsAnAlertOverThePageOnStageOnly() {
        device.launch(ShowLogMsgActivity::class.java)
        // Outside the stage environment, an empty monitor result shows no dialog.
        EventBus.getDefault().post(MonitorInfoMessage("probe"))
        assertNull(ShadowDialog.getLatestDialog())
        // Switching the config to stage makes the same post raise an alert over the launched page.
        app.appConfig = app.config.copy(isStageEnv = true)
        try {
            EventBus.getDefault().post(MonitorInfoMessage("probe"))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(Device.screen(dialog.window!!.decorView).containsAll(listOf("Api Monitor Info Result Is Null, Upload Log Now: probe", "[Upload Log]")))
            // Upload Log closes the alert once it is pressed.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            device.run(300)
            assertFalse(dialog.isShowing)
        } finally {
            // Cleared in finally so that stage mode does not outlast this test.
            app.appConfig = null
        }
    }
}
