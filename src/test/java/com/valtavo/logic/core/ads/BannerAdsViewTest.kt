/*
 * Checks that the home banner view loads an ad into BannerAdsView and swaps it when the VPN state
 * changes. The ad config is read from the server's account.json and saved into AdsManager, and the
 * log page hosts the view. The proxy manager's state is set directly and handed to each view
 * through onMessageEvent. State 4 gives the MAIN_DOWN ad, state 2 gives the linked slot's ad, and
 * a view built during state 2 goes back to the other ad on 4. Destroying the views empties their
 * containers.
 */
package com.valtavo.logic.core.ads

import ads.manager.AdsManager
import app.ads.config.AdScene
import app.helper.LogFile
import app.network.ProxyServiceManager
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.home.widgets.HomeBannerView
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BannerAdsViewTest {
    private val device = Device()

    @After
    fun tearDown() {
        // The state lives in the manager singleton, so it is set back to 4 before the device stops
        // and the next test does not start in state 2.
        ProxyServiceManager.getInstance().setState(4)
        device.stop()
    }

    @Test
    fun homeBannerLoadsIntoBannerAdsViewAndSwitchesToTheLinkedSlot() {
        ProxyServiceManager.getInstance().setState(4)
        // The server's account file supplies the ad config that the banner reads when it loads.
        AdsManager.getInstance().saveAdConfig(File(device.server.dataDir, "account.json").readText())
        val activity = device.launch(ShowLogMsgActivity::class.java).get()
        val home = HomeBannerView(activity)
        activity.setContentView(home)
        val banner = home.findViewById<BannerAdsView>(R.id.banner_ads_view)
        assertTrue(device.runUntil { banner.childCount == 1 })
        // Kept so the later check can tell, by identity, that the state change installed a
        // different AdView.
        val adView = banner.getChildAt(0) as AdView
        val loaded = "[onAdLoaded] adsShowTypes=${AdScene.MAIN_DOWN} adId=${AdScene.MAIN_DOWN.adUnitId}"
        // The load is confirmed through the app log line naming the MAIN_DOWN scene and its unit
        // id.
        assertTrue(device.runUntil { LogFile.readLog().lines().any { it.endsWith(loaded) } })
        // connected, the home banner takes the linked slot's ad in place of the other one
        ProxyServiceManager.getInstance().setState(2)
        // The status message is passed to the handler directly, so the swap does not depend on the
        // view's event bus registration.
        home.onMessageEvent(ProxyServiceManager.getInstance().vpnStatusMessage)
        assertTrue(device.runUntil { banner.childCount == 1 && banner.getChildAt(0) !== adView })
        assertNotSame(adView, banner.getChildAt(0))
        // one built while connected goes back to the other slot's ad on a disconnect
        val built = HomeBannerView(activity)
        val builtBanner = built.findViewById<BannerAdsView>(R.id.banner_ads_view)
        assertTrue(device.runUntil { builtBanner.childCount == 1 })
        val linked = builtBanner.getChildAt(0)
        ProxyServiceManager.getInstance().setState(4)
        built.onMessageEvent(ProxyServiceManager.getInstance().vpnStatusMessage)
        assertTrue(device.runUntil { builtBanner.childCount == 1 && builtBanner.getChildAt(0) !== linked })
        built.destroy()
        home.destroy()
        // After destroy the home banner's container holds no ad view.
        assertEquals(0, banner.childCount)
    }
}
