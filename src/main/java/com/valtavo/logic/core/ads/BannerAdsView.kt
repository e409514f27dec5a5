/*
 * Hosts one Google Mobile Ads banner inside a LinearLayout, either a fixed medium rectangle or an
 * anchored adaptive banner, chosen by the scene's ad style. showAd records the scene and ad unit
 * id and waits for the ads SDK to initialise. Then, on the main thread, startShowAd replaces any
 * current ad view with a new one and loads it. The owning screen drives the lifecycle through
 * pauseAds, resumeAds and destroyAds, which act on whichever ad view exists, while every listener
 * callback only logs.
 */
package com.valtavo.logic.core.ads

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.valtavo.logic.core.application.LetsBaseApplication
import ads.manager.AdsManager
import ads.manager.toAdException
import app.ads.config.AdScene
import app.ads.config.AdStyle
import app.helper.LogFile
import app.helper.UiUtils
import app.helper.logMessage
import app.helper.logMessageWithThrowable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.common.base.Strings

class BannerAdsView : LinearLayout {
    /**
     * The scene and ad unit id of the latest request; showAd compares them to skip repeats, and
     * the log lines print them.
     */
    private var adsShowTypes: AdScene? = null
    private var adId: String? = null

    /**
     * After startShowAd runs, at most one of these two is non-null, because each style branch
     * destroys both before creating its own.
     */
    private var adView: AdView? = null
    private var adManagerAdView: AdManagerAdView? = null
    /**
     * Pending SDK init for the latest request; disposing it stops that request from ever creating
     * its ad.
     */
    private var adDisposable: Disposable? = null

    private val adListener = object : AdListener() {
        override fun onAdClosed() {
            val message = "ad monitor [show]: [BannerAdsView] [onAdClosed] adsShowTypes=$adsShowTypes adId=$adId"
            logMessage("DLetsAdsBannerAdsView", message)
            LogFile.log(message)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            val exception = adError.toAdException()
            val message = "ad monitor [show]: [BannerAdsView] [onAdFailedToLoad] adsShowTypes=$adsShowTypes adId=$adId"
            logMessageWithThrowable("DLetsAdsBannerAdsView", message, exception)
            LogFile.log(message, exception)
        }

        override fun onAdLoaded() {
            val message = "ad monitor [show]: [BannerAdsView] [onAdLoaded] adsShowTypes=$adsShowTypes adId=$adId"
            logMessage("DLetsAdsBannerAdsView", message)
            LogFile.log(message)
        }

        override fun onAdOpened() {
            val message = "ad monitor [show]: [BannerAdsView] [onAdOpened] adsShowTypes=$adsShowTypes adId=$adId"
            logMessage("DLetsAdsBannerAdsView", message)
            LogFile.log(message)
        }

        override fun onAdClicked() {
            val message = "ad monitor [show]: [BannerAdsView] [onAdClicked] adsShowTypes=$adsShowTypes adId=$adId"
            logMessage("DLetsAdsBannerAdsView", message)
            LogFile.log(message)
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
    }

    /**
     * Returns an anchored adaptive size whose width in dp is a pixel width divided by the density,
     * e.g. 1080 px at density 2.75 gives 392 dp. From API 30 it reads this view's display, which
     * needs the view attached to a window.
     */
    fun getAdaptiveBannerSize(context: Context): AdSize {
        var currentWidthPx = 0f
        var density = 0f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display: Display = this.display
            val outMetrics = DisplayMetrics()
            display.getRealMetrics(outMetrics)

            density = resources.displayMetrics.density
            currentWidthPx = outMetrics.widthPixels.toFloat()
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            density = resources.displayMetrics.density
            currentWidthPx = outMetrics.widthPixels.toFloat()
        }
        // The width of this container, not of the ad view; it is 0 until this view has been laid
        // out.
        val adWidthPx = width
        val actualAdWidth: Int = (currentWidthPx / density).toInt()
        val adWidth = (adWidthPx / density).toInt()
        // Use the screen width while this view has not been measured yet
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, if (adWidth != 0) {
            adWidth
        } else {
            actualAdWidth
        })
    }

    /**
     * Disposing first means a pending init can no longer create an ad after teardown. adId and
     * adsShowTypes are kept, so a later showAd with the same pair does nothing.
     */
    fun destroyAds() {
        val message = "ad monitor [show]: [BannerAdsView] [onDestroy] adsShowTypes=$adsShowTypes adId=$adId"
        logMessage("DLetsAdsBannerAdsView", message)
        LogFile.log(message)

        adDisposable?.dispose()
        adDisposable = null

        removeAllViews()

        adManagerAdView?.destroy()
        adManagerAdView = null

        adView?.destroy()
        adView = null
    }

    /**
     * Both pause and resume forward only to the ad view that exists and do nothing when there is
     * none.
     */
    fun pauseAds() {
        val message = "ad monitor [show]: [BannerAdsView] [onPause] adsShowTypes=$adsShowTypes adId=$adId"
        logMessage("DLetsAdsBannerAdsView", message)
        LogFile.log(message)

        adManagerAdView?.pause()
        adView?.pause()
    }

    fun resumeAds() {
        logMessage("DLetsAdsBannerAdsView", "BannerAdsView AdManagerAdView onResume")
        LogFile.log("BannerAdsView AdManagerAdView onResume")
        adManagerAdView?.resume()
        adView?.resume()
    }

    fun showAd(adsShowTypes: AdScene, adId: String, width: Int?, height: Int?) {
        // A null or empty id returns without changing the current ad.
        if (Strings.isNullOrEmpty(adId)) {
            return
        }
        // A repeat call with the same id and the same scene instance is ignored, unless its init
        // failed. A new pair disposes the pending init, so an older request can no longer start
        // its ad.
        if (this.adId != adId || this.adsShowTypes !== adsShowTypes) {
            this.adsShowTypes = adsShowTypes
            this.adId = adId

            adDisposable?.dispose()
            adDisposable = null
            adDisposable = AdsManager.getInstance().initGoogleAdsAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    startShowAd(adsShowTypes, adId, width, height)
                }) { error ->
                    logMessageWithThrowable("DLetsAdsBannerAdsView", "ad monitor [init]: BannerAdsView showAd initGoogleAds Failed [adsShowTypes=${this.adsShowTypes} adId=${this.adId}]", error)
                    LogFile.log("ad monitor [init]: BannerAdsView showAd initGoogleAds Failed [adsShowTypes=${this.adsShowTypes} adId=${this.adId}]", error)
                    // Only the id is cleared, which is enough to let the next call with the same
                    // pair pass the check and retry.
                    this.adId = null
                }
        }
    }

    private fun startShowAd(adsShowTypes: AdScene, adId: String, width: Int?, height: Int?) {
        val message = "ad monitor [show]: [BannerAdsView] [start] adsShowTypes=$adsShowTypes adId=$adId"
        logMessage("DLetsAdsBannerAdsView", message)
        LogFile.log(message)

        // Any other style creates nothing and leaves the previous ad view in place.
        when (adsShowTypes.adStyle) {
            AdStyle.BANNER_STYLE_AD -> {
                // Destroying both holders keeps a previous ad of either style from outliving the
                // switch.
                adManagerAdView?.destroy()
                adManagerAdView = null

                adView?.destroy()
                adView = null

                // The ad view is built on the application context, not on this view's context.
                val newAdView = AdManagerAdView(LetsBaseApplication.getInstance())
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    newAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                newAdView.setAdUnitId(adId)

                // Missing sizes fall back to full width and wrapped height, e.g. width 500 with a
                // null height gives 500 x WRAP_CONTENT.
                if (width == null || height == null) {
                    newAdView.layoutParams = LinearLayout.LayoutParams(width
                            ?: LinearLayout.LayoutParams.MATCH_PARENT,
                        height ?: LinearLayout.LayoutParams.WRAP_CONTENT)
                    removeAllViews()
                    addView(newAdView)
                } else {
                    // With both sizes given, the ad is laid out at 300 x 250 dp and scaled evenly
                    // by width / oldWidth from the top-left corner. If 300 dp converts to 900 px,
                    // width 600 scales it by 2/3, so its 750 px height shows as 500 px.
                    val oldWidth = UiUtils.dpToPx(newAdView.context, 300f)
                    val oldHeight = UiUtils.dpToPx(newAdView.context, 250f)
                    newAdView.layoutParams = LinearLayout.LayoutParams(oldWidth.toInt(), oldHeight.toInt())
                    newAdView.scaleX = width / oldWidth
                    newAdView.scaleY = width / oldWidth
                    newAdView.pivotX = 0f
                    newAdView.pivotY = 0f
                    removeAllViews()
                    addView(newAdView)

                    // Scaling leaves the ad's layout size at 300 x 250 dp, so this container's own
                    // height is set to the given height; this needs the container to have layout
                    // params already.
                    val currentParams = layoutParams
                    currentParams.height = height
                    layoutParams = currentParams
                }

                // Both paths request the medium rectangle size, whatever width and height were
                // passed.
                newAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                newAdView.setAdListener(adListener)
                newAdView.loadAd(AdManagerAdRequest.Builder().build())
                adManagerAdView = newAdView
            }
            AdStyle.BANNER_ADAPTIVE_STYLE_AD -> {
                adManagerAdView?.destroy()
                adManagerAdView = null

                adView?.destroy()
                adView = null

                val newAdView = AdView(LetsBaseApplication.getInstance())
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    newAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                newAdView.setAdUnitId(adId)
                newAdView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                removeAllViews()
                addView(newAdView)

                // The size comes from this container's width, or from the screen width while the
                // container is still unmeasured.
                newAdView.setAdSize(getAdaptiveBannerSize(newAdView.context))
                newAdView.setAdListener(adListener)
                newAdView.loadAd(AdManagerAdRequest.Builder().build())
                adView = newAdView
            }
            else -> {
            }
        }
    }
}
