/*
 * A horizontal layout that inflates a banner-ad layout, registers itself on the default EventBus
 * and shows a banner ad chosen by the current VPN state. loadBanner uses the MAIN_DOWN_LINKED
 * scene while the proxy is CONNECTED and that scene has a non-empty ad id, and otherwise falls
 * back to MAIN_DOWN. VPN status messages reload the banner only when the state differs from the
 * last one handled. pauseAds and resumeAds pass lifecycle calls to the ad view, and the host must
 * call destroy to release the ad and unregister from the bus.
 */
package com.calveria.wifi.vpn.free.pages.home.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.text.TextUtils as TextUtil
import ads.manager.AdsManager
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.VpnStatusMessage
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.ads.config.AdScene
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.ads.BannerAdsView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBannerView : LinearLayout, View.OnClickListener {
    private var childViews: ChildViews? = null
    // Last VPN state code handled, starting at the state the first banner is loaded for
    private var vpnStatus = ProxyServiceManager.getInstance().vpnState.state

    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    @SuppressLint("InflateParams")
    private fun inflateView(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = layoutInflater.inflate(R.layout.layout_home_banner_shield, null)
        val bannerAdsView = root.findViewById<BannerAdsView>(R.id.banner_ads_view)
        childViews = ChildViews(bannerAdsView)
        root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(root)
        // Registration happens in every constructor. Without a later destroy call, the bus keeps a
        // reference to this view.
        EventBus.getDefault().register(this)
        // Property initializers run before this constructor body, so vpnStatus already holds the
        // state that this first load reads.
        loadBanner()
    }

    fun destroy() {
        // Frees the ad before unregistering, so no status message can reload a destroyed banner.
        childViews?.banner_ads_view?.destroyAds()
        EventBus.getDefault().unregister(this)
    }

    fun pauseAds() {
        childViews?.banner_ads_view?.pauseAds()
    }

    fun resumeAds() {
        childViews?.banner_ads_view?.resumeAds()
    }

    /**
     * Each call asks the ad view to show an ad again. For example, when CONNECTED but the linked
     * id is empty, control falls through to MAIN_DOWN; if that id is also empty, nothing is shown.
     */
    fun loadBanner() {
        val adsConfig = AdsManager.getInstance().getAdConfig()

        // In VPN state 2 the linked slot is used when it has an ad id
        if (ProxyServiceManager.getInstance().vpnState.state == VpnState.CONNECTED) {
            val adId = adsConfig.adMob?.getAdId(AdScene.MAIN_DOWN_LINKED)
            if (!TextUtil.isEmpty(adId)) {
                val adUnitId = adsConfig.adMob?.getAdId(AdScene.MAIN_DOWN_LINKED) ?: return
                childViews?.banner_ads_view?.showAd(AdScene.MAIN_DOWN_LINKED, adUnitId, null, null)
                return
            }
        }

        val adId = adsConfig.adMob?.getAdId(AdScene.MAIN_DOWN)
        // TextUtils.isEmpty is true for both null and "", so a missing adMob config or id ends the
        // load here.
        if (TextUtil.isEmpty(adId)) return

        val adUnitId = adsConfig.adMob?.getAdId(AdScene.MAIN_DOWN) ?: return
        childViews?.banner_ads_view?.showAd(AdScene.MAIN_DOWN, adUnitId, null, null)
    }

    override fun onClick(view: View?) {
        when (view?.id ?: return) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseMessage: BaseMessage) {
        // Only status changes matter here; every other message type falls into the empty else
        // branch.
        when (baseMessage.messageType) {
            MessageType.ON_VPN_STATUS_CHANGED -> {
                val message = baseMessage as VpnStatusMessage
                // Repeated messages with the same state do not reload the ad. The field starts at
                // the state the constructor loaded for, so only a real change reloads.
                if (vpnStatus != message.state) {
                    vpnStatus = message.state
                    loadBanner()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Holds the single banner view that is looked up once from the inflated layout.
     */
    private data class ChildViews(val banner_ads_view: BannerAdsView)
}
