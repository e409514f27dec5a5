/*
 * Runs the warm-start splash. On view binding or a new intent it picks a hot-start ad scene and
 * shows the ad if one is configured. It then returns RESULT_OK with result set to true to the host
 * activity and finishes it. There is no login or navigation here, and the binding lives only
 * between onCreateView and onDestroyView.
 */
package app.splash.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.config.AdScene
import app.helper.LogFile
import app.helper.UiUtils
import app.helper.logMessage
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.ui.binding.GuideBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.addToDisposable
import ads.manager.LetsAdsManager
import com.valtavo.logic.core.application.LetsBaseApplication
import sdk.core.analytics.AnalyticsReporter

class HotGuideFragment : BaseFragment() {

    private var _binding: GuideBinding? = null

    override val rootView: View?
        get() = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: GuideBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = GuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun bindView(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        UiUtils.setTranslucentStatus(requireActivity())
        startHotGuide()
    }

    /**
     * Each new intent runs the ad check again.
     */
    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        startHotGuide()
    }

    internal fun startHotGuide() {
        AnalyticsReporter.trackScreen("HotGuideFragment", HotGuideFragment::class.java.toString())
        checkAdsAndFinish()
    }

    /**
     * Chooses the scene the same way as the cold flow, but from the OPEN_HOT scenes. A CONNECTED
     * VPN gives OPEN_HOT_LINKED. Otherwise a non-zero stored tip gives OPEN_HOT_UNLINK, and
     * otherwise OPEN_HOT_FIRST. A missing ad, a failed check and a failed showAd all finish; a
     * showAd result of false leaves the activity open.
     */
    internal fun checkAdsAndFinish() {
        val isColdStart = false
        val isRetentionTip =
            LetsBaseApplication.mmkv.getLong("first_connected_succeed_tip", 0L) != 0L
        val vpnStatus = ProxyServiceManager.getInstance().getVpnStatusMessage()
        val adsShowTypes =
            if (vpnStatus.state == VpnState.CONNECTED)
                AdScene.OPEN_HOT_LINKED
            else if (isRetentionTip)
                AdScene.OPEN_HOT_UNLINK
            else
                AdScene.OPEN_HOT_FIRST

        val msg =
            "splash windows start[Hot]: " +
                "isColdStart=" +
                isColdStart +
                " adsShowTypes=" +
                adsShowTypes +
                " vpnState.state=" +
                vpnStatus.getStateName()
        logMessage("DLetsAdsGuide", msg)
        LogFile.log(msg)

        LetsAdsManager.getInstance()
            .checkAdIdExist(adsShowTypes)
            .subscribe(
                { available ->
                    if (available) {
                        LetsAdsManager.getInstance()
                            .showAd(adsShowTypes)
                            .subscribe(
                                { isShown -> if (isShown) finishWithResult() },
                                { throwable -> finishWithResult() })
                            .addToDisposable(autoDisposable)
                    } else {
                        finishWithResult()
                    }
                },
                { throwable -> finishWithResult() })
            .addToDisposable(autoDisposable)
    }

    /**
     * Passes false to startCacheForStart, where the cold flow passes true. The result must be set
     * before finish so the caller receives it.
     */
    internal fun finishWithResult() {
        LetsAdsManager.getInstance().startCacheForStart(false)

        val resultIntent = Intent()
        resultIntent.putExtra("result", true)
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        requireActivity().finish()
    }
}
