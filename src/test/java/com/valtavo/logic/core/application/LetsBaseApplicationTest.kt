package com.valtavo.logic.core.application

import app.event.message.IdChangedMessage
import app.helper.LogFile
import com.calveria.wifi.vpn.free.application.ShieldVPNApplication
import com.google.firebase.messaging.FirebaseMessaging
import com.valtavo.logic.core.push.FireBaseCloudMessageService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testing.Device

@RunWith(RobolectricTestRunner::class)
class LetsBaseApplicationTest {
    private val device = Device()
    private val app = device.app as ShieldVPNApplication

    @After
    fun stop() = device.stop()

    @Test
    fun appStartsAndStartsItsMainProcessServices() {
        val results = ArrayList<Boolean>()
        repeat(2) { app.initObservable().subscribe { results += it } }
        assertTrue(device.runUntil { results.size == 2 && app.isInitSuccess })
        assertEquals(listOf(true, true), results)
        assertTrue(app.isMainProcess)
        assertTrue(EventBus.getDefault().isRegistered(app))
        // The push token is fetched at start and stored; a rotated token replaces it.
        val token = FirebaseMessaging.getInstance().token.result
        assertTrue(device.runUntil { LetsBaseApplication.mmkv.decodeString("userFcmToken", "") == token })
        Robolectric.buildService(FireBaseCloudMessageService::class.java).create().get().onNewToken("rotated")
        assertEquals("rotated", LetsBaseApplication.mmkv.decodeString("userFcmToken", ""))
        assertTrue(device.runUntil { LogFile.readLog().contains("apiAgent init success") })
    }

    class Counter {
        var posted = 0
        @Subscribe fun on(message: IdChangedMessage) { posted++ }
    }

    @Test
    fun changedIdsAreStoredPostedOnceAndPropagated() {
        device.runUntil { app.isInitSuccess }
        val counter = Counter().also { EventBus.getDefault().register(it) }
        try {
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234567"}""")
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234567"}""")
            assertEquals(1, counter.posted)
            assertEquals(71234567L, LetsBaseApplication.mmkv.decodeLong("gid", 0))
            assertEquals(81234567L, app.rid)
            // The app's GID_RID_CHANGED handler hands the ids on: crash reports, attribution and the VPN service manager.
            assertTrue(device.runUntil { LogFile.readLog().contains("sendAccount gid=71234567 rid=81234567") })
            assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg == "setUserId 71234567" })
            assertTrue(ShadowLog.getLogsForTag("AppsFlyer").any { it.msg == "setCustomerUserId 71234567" })
            IdChangedMessage.checkIdHadChanged("""{"gid":"71234567","rid":"81234568"}""")
            assertEquals(2, counter.posted)
            assertEquals(81234568L, LetsBaseApplication.mmkv.decodeLong("rid", 0))
        } finally {
            EventBus.getDefault().unregister(counter)
        }
    }
}
