/*
 * Drives the AdsManager singleton inside a Robolectric app set up by testing.Device, whose server
 * data directory holds the account body that the ad config is read from. Most tests first store
 * that config with saveAccountAds. They then fetch, cache, show or prefetch ads while the device
 * turns the main looper, where the ad SDK answers, so holding that looper keeps a load pending.
 * Outcomes are read from the live cached count per scene, from AdShowMessage posts on EventBus,
 * and from FirebaseAnalytics log lines. Every test ends by putting the proxy state back to 4 and
 * stopping the device.
 */
package ads.manager

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import app.ads.config.AdScene
import app.event.message.AdShowMessage
import app.network.ProxyServiceManager
import app.service.ServiceContainer
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoginUseCase
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.google.android.gms.ads.MobileAds
import com.valtavo.logic.core.ads.ADException
import com.valtavo.logic.core.application.LetsBaseApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import testing.Device
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** ads.manager is instrumented so that the ad cache reads Robolectric's clock (an ad can be aged past its lifetime). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["wsproxy", "ads.manager"])
class AdsManagerTest {
    /**
     * Each test gets a Device of its own, and tearDown stops it.
     */
    private val device = Device()
    /**
     * This is a getter, so every use calls getInstance again instead of keeping a reference.
     */
    private val ads get() = AdsManager.getInstance()
    /**
     * This is the account body the server answers with. Tests store it as the ad config or rewrite
     * it before reloading the account.
     */
    private val accountFile get() = File(device.server.dataDir, "account.json")

    /**
     * The proxy state goes back to 4 first. The device then runs two more seconds so work started
     * by that change can finish before it stops.
     */
    @After
    fun tearDown() {
        ProxyServiceManager.getInstance().setState(4)
        device.run(2000)
        device.stop()
    }

    /** Takes the live cached ads of [scenes] out, as shows would. */
    private fun drain(vararg scenes: AdScene) = scenes.forEach { while (ads.getCachedAdCount(it).first > 0) ads.getAdAsync(it).blockingFirst() }

    /**
     * Returns the scenes that hold at least one live cached ad. The prefetch tests compare this
     * set with the one they expect.
     */
    private fun cached() = AdScene.values().filter { ads.getCachedAdCount(it).first > 0 }.toSet()

    /**
     * Stores the whole account body as the ad config, the usual first step before any fetch or
     * show.
     */
    private fun saveAccountAds() = ads.saveAdConfig(accountFile.readText())

    /**
     * Events appear as log lines of the form "logEvent <name> <params>". The trailing space keeps
     * a short name from matching a longer one that starts with it, such as ad_show against
     * ad_show_failed.
     */
    private fun tracked(event: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent $event ") }

    @Test
    fun adConfigFromAccountBodiesIsReadPerScene() {
        // Logging in first stores the login body's ad config.
        device.await(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues()))
        val body = JSONObject(accountFile.readText())
        val admob = body.getJSONObject("ads").getJSONObject("admob")
        // With these ids removed from the account body, the two open-first scenes must take their
        // ids from the login's config, and LINK_AFTER has no id at all.
        admob.remove("open-cold-first"); admob.remove("open-hot-first"); admob.remove("link-after")
        admob.put("main-boost", "ca-app-pub-1234567890123456/1111111111")
        accountFile.writeText(body.toString())
        // Reloading the account makes the app read the rewritten body as its primary ad config.
        device.await(ServiceContainer.instance.loadAccountUseCase.execute(LoadAccountUseCase.LoadAccountRequestValues(true)))

        val config = ads.getAdConfig().adMob!!
        // the login body (secondary) gives the open-first ids; the account body (primary) the others
        assertEquals(AdScene.OPEN_COLD_FIRST.adUnitId, config.getAdId(AdScene.OPEN_COLD_FIRST))
        assertEquals(AdScene.OPEN_HOT_FIRST.adUnitId, config.getAdId(AdScene.OPEN_HOT_FIRST))
        assertEquals("", config.getAdId(AdScene.LINK_AFTER))
        // under the test app id a configured id is swapped for the scene's test unit id
        assertEquals(AdScene.MAIN_BOOST.adUnitId, config.getAdId(AdScene.MAIN_BOOST))
        // The same config also carries a connection duration, expected to be 60 * 60 = 3600
        // seconds.
        assertEquals(60 * 60L, ads.getAdConfig().connection!!.durationInSeconds)
        // checkAdIdExist is true only for a scene with a non-empty id. LINK_AFTER lost its id
        // above, and OPEN_COLD_TIMEOUT is expected to have none in either body.
        assertTrue(ads.checkAdIdExist(AdScene.OPEN_HOT_UNLINK).blockingFirst())
        assertFalse(ads.checkAdIdExist(AdScene.LINK_AFTER).blockingFirst())
        assertFalse(ads.checkAdIdExist(AdScene.OPEN_COLD_TIMEOUT).blockingFirst())
        // A fetch for a scene without an id fails instead of emitting. await bounds the wait to
        // five seconds.
        val fetch = ads.fetchAdAsync(AdScene.LINK_AFTER, true).test()
        assertTrue(fetch.await(5, TimeUnit.SECONDS))
        fetch.assertError { it.message!!.contains("adId is empty") }
    }

    @Test
    fun anUnreadableStoredAdConfigReadsAsEmpty() {
        // a write cut short left the stored primary config unreadable: the login still applies its (secondary) config
        LetsBaseApplication.mmkv.putString("SHARE_AD_CONFIG_CACHE", "{\"ads\":")
        device.await(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues()))
        // Only the login's config can supply this id here. Its presence shows that the broken
        // primary value was read as empty and did not fail the login.
        assertEquals(AdScene.OPEN_COLD_FIRST.adUnitId, ads.getAdConfig().adMob!!.getAdId(AdScene.OPEN_COLD_FIRST))
        // and an unreadable secondary one leaves the account's (primary) config readable
        LetsBaseApplication.mmkv.putString("SHARE_AD_CONFIG_CACHE_1", "{\"ads\":")
        // Saving the account config rewrites the primary entry, so OPEN_HOT_UNLINK below gets its
        // id from it despite the broken secondary entry.
        saveAccountAds()
        assertTrue(ads.checkAdIdExist(AdScene.OPEN_HOT_UNLINK).blockingFirst())
    }

    @Test
    fun aFetchAfterAFailedSdkInitInitsAgain() {
        saveAccountAds()
        // a manager that has not initialised the SDK yet (the app's own one did as it started)
        val fresh = AdsManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // This takes the second manager off EventBus so it does not also react to the app's posts.
        EventBus.getDefault().unregister(fresh)
        // Makes the next SDK initialisation fail with this exception.
        MobileAds.nextInitFailure = IllegalStateException("Missing application ID")
        val failed = fresh.fetchAdAsync(AdScene.LINK_AFTER, true).test()
        assertTrue(failed.await(5, TimeUnit.SECONDS))
        failed.assertError(IllegalStateException::class.java)
        // The second fetch can succeed only if the manager did not keep the failed init as final
        // and initialised again.
        assertEquals(AdScene.LINK_AFTER, device.await(fresh.fetchAdAsync(AdScene.LINK_AFTER, true)).adsShowTypes)
    }

    @Test
    fun fetchJoinsOneLoadAndServesOnlyALiveCachedAd() {
        saveAccountAds()
        val scene = AdScene.OPEN_COLD_UNLINK
        // Two fetches of one scene are made before any answer arrives. The second is expected to
        // join the first load rather than start another.
        val first = ads.fetchAdAsync(scene, true).test()
        val second = ads.fetchAdAsync(scene, true).test()
        // both loads reach the main looper (held here) before the SDK can answer the first
        Thread.sleep(300)
        assertTrue(device.runUntil { first.values().size == 1 && second.values().size == 1 })
        // Equal fetchUUIDs show that both fetches got the same loaded ad, and the cache holds just
        // that one.
        assertEquals(first.values()[0].fetchUUID, second.values()[0].fetchUUID)
        assertEquals(1, ads.getCachedAdCount(scene).first)
        // a live cached ad comes at once, without the SDK (the main looper does not run here)
        val cached = ads.fetchAdAsync(scene, true).timeout(3, TimeUnit.SECONDS).blockingFirst()
        assertEquals(first.values()[0].fetchUUID, cached.fetchUUID)
        assertTrue(cached.isFetchFromCache)
        // two hours later the interstitial has expired: a new one is loaded
        ShadowSystemClock.advanceBy(Duration.ofHours(2).plusMinutes(1))
        val fresh = ads.fetchAdAsync(scene, true).test()
        assertTrue(device.runUntil { fresh.values().size == 1 })
        // The new ad has a new fetchUUID and takes the expired one's place, so the count stays 1,
        // not 2.
        assertNotEquals(cached.fetchUUID, fresh.values()[0].fetchUUID)
        assertEquals(1, ads.getCachedAdCount(scene).first)
    }

    @Test
    fun showAdEmitsOnScreenThenFinishedPostsAndTracks() {
        saveAccountAds()
        // A screen is put up because the full-screen ad needs one to show over.
        device.launch(ShowLogMsgActivity::class.java)
        val messages = ArrayList<Int>()
        // Collects each AdShowMessage's showStatus in the order it is posted.
        val listener = object { @Subscribe fun on(message: AdShowMessage) { messages += message.showStatus } }
        EventBus.getDefault().register(listener)
        val show = ads.showAd(AdScene.MAIN_BOOST).test()
        // await(0) only polls whether the show has ended, so runUntil keeps turning the looper
        // until it has.
        assertTrue(device.runUntil { show.await(0, TimeUnit.MILLISECONDS) })
        EventBus.getDefault().unregister(listener)
        // The show emits false and then true before completing, while EventBus carries statuses 1
        // and then 2.
        show.assertValues(false, true).assertComplete()
        assertEquals(listOf(1, 2), messages)
        // Tracking can lag behind the show's completion, so the events are waited for. Position
        // holds the scene's config key, main-boost.
        assertTrue(device.runUntil { tracked("ad_show_successful").isNotEmpty() && tracked("ad_earning").isNotEmpty() })
        assertTrue(tracked("ad_show_successful")[0].contains("Position=main-boost"))
        assertTrue(tracked("ad_show_successful")[0].contains("Result=SUCCESS"))
    }

    @Test
    fun aSecondShowOfTheSameAdFailsAndIsTracked() {
        saveAccountAds()
        device.launch(ShowLogMsgActivity::class.java)
        // getAdAsync emits a pair, and its first element is the ad node that the test shows twice
        // by hand.
        val node = device.await(ads.getAdAsync(AdScene.LINK_AFTER)).first
        val shown = ads.showAdNode(AdScene.LINK_AFTER, node).test()
        assertTrue(device.runUntil { shown.await(0, TimeUnit.MILLISECONDS) })
        shown.assertValues(false, true)
        // Showing an already shown node fails with ERROR_CODE_INVALID_REQUEST. An ad_show_failed
        // event then records that code as its Result.
        val again = ads.showAdNode(AdScene.LINK_AFTER, node).test()
        assertTrue(device.runUntil { again.await(0, TimeUnit.MILLISECONDS) })
        again.assertError { it is ADException && it.errorCode == "ERROR_CODE_INVALID_REQUEST" }
        assertTrue(device.runUntil { tracked("ad_show_failed").isNotEmpty() })
        assertTrue(tracked("ad_show_failed")[0].contains("Result=ERROR_CODE_INVALID_REQUEST"))
    }

    @Test
    fun startPrefetchFollowsColdOrHotStartAndVpnState() {
        saveAccountAds()
        device.run(500)
        // Each case starts from an empty cache, sets the proxy state and starts the prefetch. It
        // waits for the expected set, then runs 300 ms more so that a late extra load would still
        // show up in the final comparison.
        fun prefetched(coldStart: Boolean, state: Int, expected: Set<AdScene>) {
            drain(*AdScene.values())
            ProxyServiceManager.getInstance().setState(state)
            ads.startCacheForStart(coldStart)
            // The result is not asserted here; the assertEquals after the extra run decides.
            device.runUntil { cached() == expected }
            device.run(300)
            assertEquals(expected, cached())
        }
        // In state 4 only a cold start prefetches, and only OPEN_HOT_UNLINK. In state 2 both kinds
        // of start also prefetch LINK_AFTER and MAIN_BOOST, and only the cold start adds
        // OPEN_HOT_LINKED.
        prefetched(true, 4, setOf(AdScene.OPEN_HOT_UNLINK))
        prefetched(false, 4, emptySet())
        prefetched(true, 2, setOf(AdScene.OPEN_HOT_UNLINK, AdScene.LINK_AFTER, AdScene.OPEN_HOT_LINKED, AdScene.MAIN_BOOST))
        prefetched(false, 2, setOf(AdScene.OPEN_HOT_UNLINK, AdScene.LINK_AFTER, AdScene.MAIN_BOOST))
    }

    @Test
    fun connectingPrefetchesTheLinkedScenesAndFailsFetchesOfTheOtherMode() {
        saveAccountAds()
        device.run(500)
        drain(*AdScene.values())
        device.vpnUp()
        val pending = ads.fetchAdAsync(AdScene.OPEN_HOT_UNLINK, true).test()
        val looper = shadowOf(Looper.getMainLooper())
        val until = System.currentTimeMillis() + 5000
        // Polls until the main looper has a task queued, which means the pending load has reached
        // it. It gives up after five seconds.
        while (looper.isIdle && System.currentTimeMillis() < until) Thread.sleep(5)
        // the load is registered on the main looper and the SDK answers a turn later: the VPN comes up in between
        Handler(Looper.getMainLooper()).post { ProxyServiceManager.getInstance().apply { setState(2); postVpnState() } }
        assertTrue(device.runUntil { pending.await(0, TimeUnit.MILLISECONDS) })
        // A load begun before the state change fails with INNER_ERROR_CONNECTION instead of
        // delivering its ad.
        pending.assertError { it is ADException && it.errorCode == ADException.INNER_ERROR_CONNECTION }
        // After the change, the manager is expected to prefetch these four scenes, OPEN_HOT_UNLINK
        // among them.
        val linked = setOf(AdScene.OPEN_HOT_LINKED, AdScene.MAIN_BOOST, AdScene.LINK_EXTEND, AdScene.OPEN_HOT_UNLINK)
        assertTrue(device.runUntil { cached() == linked })
        // the broken load's late ad is dropped; the one refetched for the new mode is kept
        assertEquals(1, ads.getCachedAdCount(AdScene.OPEN_HOT_UNLINK).first)
    }

    @Test
    fun theAdAfterConnectingIsShownOnceThenTheLinkBoostAd() {
        saveAccountAds()
        device.launch(ShowLogMsgActivity::class.java)
        device.vpnUp()
        // a LINK_AFTER ad is cached, as after an earlier one was shown (its fallback is itself)
        device.await(ads.fetchAdAsync(AdScene.LINK_AFTER, true))
        val shown = ArrayList<String>()
        // Records the ad unit id of each show that posts status 1, in order.
        val listener = object { @Subscribe fun on(message: AdShowMessage) { if (message.showStatus == 1) shown += message.adShowData.adUnitId } }
        EventBus.getDefault().register(listener)
        val manager = ProxyServiceManager.getInstance()
        // The callback is called directly with state 2 after state 1 is set, so the manager reacts
        // to that transition.
        manager.setState(1)
        manager.ProxyServiceCallback().onStateChanged(2, false)
        // Two shows are expected: the cached LINK_AFTER ad, then LINK_BOOST_X. The extra 1.5 s
        // would let a third one appear, and the state must still be 2 afterwards.
        assertTrue(device.runUntil { shown.size == 2 })
        device.run(1500)
        EventBus.getDefault().unregister(listener)
        assertEquals(listOf(AdScene.LINK_AFTER.adUnitId, AdScene.LINK_BOOST_X.adUnitId), shown)
        assertEquals(2, manager.getState())
    }

    @Test
    fun aShowFetchPastItsTimeoutFailsButItsAdIsKept() {
        saveAccountAds()
        // link-extend gets a 1-second timeout, and other positions default to 8.
        LetsBaseApplication.mmkv.encode("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG", """{"default":8,"position":{"link-extend":1}}""")
        device.run(500)
        drain(AdScene.LINK_EXTEND)
        // The false flag selects the fetch made for a show, which is the one the scene's timeout
        // applies to.
        val fetch = ads.fetchAdAsync(AdScene.LINK_EXTEND, false).test()
        // the main looper, where the SDK answers, is held past the 1 s of link-extend
        assertTrue(fetch.await(3, TimeUnit.SECONDS))
        fetch.assertError(TimeoutException::class.java)
        // Once the looper runs, the late answer is still cached, and the broken request is tracked
        // as ad_request_broken.
        assertTrue(device.runUntil { ads.getCachedAdCount(AdScene.LINK_EXTEND).first == 1 && tracked("ad_request_broken").isNotEmpty() })
    }

    @Test
    fun advertisingIdComesFromThePlayService() {
        // Installs the package that the helper checks for before it binds the service.
        shadowOf(device.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val action = "com.google.android.gms.ads.identifier.service.START"
        // Play services' advertising id service as the app calls it: transaction 1 answers the id
        val service = object : Binder() {
            // Replies to any transaction code with ad-id-<code>, so the expected ad-id-1 shows
            // which code the helper sent. enforceInterface makes a call with a wrong interface
            // token throw.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                reply!!.writeNoException()
                reply.writeString("ad-id-$code")
                return true
            }
        }
        // An intent with this action aimed at the gms package now binds to the binder above.
        shadowOf(device.app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdvertisingIdService"), service)
        assertEquals("ad-id-1", device.await(AdvertisingIdHelper.createAdIdObservable()))
    }
}
