/*
 * Runs the main screen of a VPN client: a connect/disconnect button, a side drawer with account,
 * update, log and support entries, notice banners, and a tester-environment countdown. Data comes
 * from use cases in ServiceContainer. Each is an Rx stream whose disposable is parked in
 * autoDisposable, and results go straight into the HomeBinding views. VPN state arrives both by
 * reading ProxyServiceManager and through EventBus messages, which are routed to vpnStateListener,
 * the notice area and the status bar. Shared flags such as isDialogShowing, isNotifyHidden and
 * isCheckingUpdate coordinate dialogs and requests, while keys stored in LetsBaseApplication.MK
 * carry state across launches.
 */
package app.guide

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.common.base.Strings
import com.jaeger.library.StatusBarUtil
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.home.widgets.VPNConnectedView
import com.calveria.wifi.vpn.free.pages.home.widgets.VPNOperationButton
import com.calveria.wifi.vpn.free.pages.line.SelectLineActivity
import com.calveria.wifi.vpn.free.pages.log.ShowLogMsgActivity
import com.calveria.wifi.vpn.free.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.data.bean.UpdateInfo
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import app.ads.config.Notice
import app.ads.config.Account
import app.data.log.LogConfig
import app.event.message.BaseMessage
import app.event.message.MessageType
import app.event.message.ProxyFailedMessage
import app.event.message.UpgradeMessage
import app.event.message.VpnStatusMessage
import app.network.LinkListener
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.service.ServiceContainer
import api.request.ApiAgentManager
import app.ui.binding.HomeBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.OnErrorRetryListener
import app.ui.fragment.addToDisposable
import app.helper.ExternalIntents
import app.helper.LogFile
import app.helper.NotificationDialogs
import app.helper.UiUtils
import app.helper.AppVersionUtils
import app.helper.BitmapUtils
import app.helper.logD
import app.country.CountryLookup
import app.country.ValueHolder
import app.usecase2.ClearImgCacheUseCase
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoadLocalImgUseCase
import app.usecase2.UploadLogUseCase
import app.usecase2.LogUploadUseCase
import app.usecase2.UnreadNotifyCountUseCase
import app.usecase2.LoadLineDataUseCase
import app.usecase2.UpdateLineOnVersionUseCase
import app.usecase2.GetNotifyDataUseCase
import app.usecase2.MarkNotifyReadUseCase
import app.usecase2.UpdateInfoUseCase
import app.res.SdkEnvManager
import app.res.LoadingDialogTransformer
import ui.rating.feedback.RatingTipDialog
import ui.rating.feedback.ReasonTypeAdapter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.EventParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set by the show listener and cleared by the dismiss listener of the update, conflict and
     * VPN-module dialogs, so only one of those is on screen at a time; the other dialogs here do
     * not check it.
     */
    private var isDialogShowing: Boolean = false
    /**
     * Created on the first refreshUpgradeAnimation call and reused afterwards, so it stays bound
     * to the view passed that first time.
     */
    private var refreshAnimator: ObjectAnimator? = null

    // Toolbar click counter state
    private var clickCount: Int = 0
    /**
     * Timestamp of the previous toolbar tap; it starts at 0, so the very first tap always counts
     * as a slow one and resets clickCount.
     */
    private var lastClickTime: Long = 0
    private var currentClickTime: Long = 0
    /**
     * Gap in milliseconds between the last two toolbar taps, compared against doubleClickInterval.
     */
    private var clickInterval: Long = 0
    /**
     * Passed to startVPNServiceAsync as the origin of the connection: "button" from the main
     * button, "scheme" from a deep link. It is null until one of those paths runs and then keeps
     * its last value.
     */
    private var startStyle: String? = null
    /**
     * Intent returned by VpnService.prepare, kept so the denial dialog can relaunch the same
     * consent screen; null means consent is already held or prepare has not run yet.
     */
    private var vpnPrepareIntent: Intent? = null
    /**
     * When true, refreshNotifyView hides the urgent notice and the line name and shows the
     * version-update tip instead. It is set after a successful update check or a non-mandatory
     * upgrade message, and cleared by the close button on that tip.
     */
    private var isNotifyHidden: Boolean = false
    /**
     * Latest urgent notice from requestNotifies; null hides the banner.
     */
    private var urgencyNotify: Notice? = null
    /**
     * Holds "debug" or "trace" only; updateLogLevel stores null for any other level. When set, it
     * is appended in brackets to the log-upload dialog title.
     */
    private var logLevel: String? = null
    /**
     * Non-null while the image dialog is up; it blocks a second one until the dismiss listener
     * resets it.
     */
    private var imageTipDialog: Dialog? = null
    /**
     * True from subscribe until the first result or error of requestUpdateCheck; the drawer's
     * update entry reads it so a tap does not start a second check.
     */
    private var isCheckingUpdate: Boolean = false
    /**
     * At most one countdown Timer exists. startCountdown creates it only when null, and it is
     * cancelled and nulled when time runs out or the view is destroyed.
     */
    private var countdownTimer: Timer? = null

    /**
     * Backing field for the view binding; null before onCreateView and after onDestroyView.
     */
    private var _binding: HomeBinding? = null

    /**
     * Non-null accessor that throws outside the view lifecycle, for example if an async callback
     * lands after onDestroyView.
     */
    val binding: HomeBinding
        get() = _binding!!

    /**
     * Ties startActivityForResult in startVpnPermission to the check in onActivityResult; both
     * sides must use this same value.
     */
    private val vpnRequestCode: Int = 0x100
    /**
     * Runs delayed UI work on the main thread; all pending posts are removed in onDestroy.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds; two toolbar taps closer together than this count as consecutive.
     */
    private val doubleClickInterval: Int = 600
    /**
     * Re-reads the end stamp from storage on every run instead of capturing it, so a new end time
     * saved by the tester config is picked up on the next 5-second tick. The stamp is in seconds,
     * so it is multiplied by 1000 before the current millisecond clock is subtracted.
     */
    private var countdownTask: TimerTask = object : TimerTask() {
        override fun run() {
            val timeLeftMs =
                (LetsBaseApplication.MK.decodeLong("sdkEnvTestEndStamp", 0)) * 1000 - System.currentTimeMillis()
            updateTimeLeft(timeLeftMs)
        }
    }
    /**
     * Receives state callbacks fed by updateVpnState and ON_VPN_STATUS_CHANGED. Only disconnect
     * and stopping act here. A disconnect redraws the line name so the automatic-line text drops
     * its connected country.
     */
    private val vpnStateListener: LinkListener = object : LinkListener {
        override fun onDisconnected() {
            refreshLineName()
        }

        override fun onStarting(timeStep: Int) {}

        override fun onStopping(timeStep: Int) {
            LogFile.logNoSave("home conn :  onDisconnecting")
        }

        override fun onConnected() {}

    }

    /**
     * Called from the timer thread, so all view work is moved onto the UI thread. Example: 90,000
     * ms left shows the tip with "00:01:30"; 45,000 ms shows the "will end" text; zero or less
     * hides the tip, stops the timer and passes isTester=false to updateSdkEnvState, which
     * switches the environment off if it was debugging.
     */
    fun updateTimeLeft(timeLeftMs: Long) {
        requireActivity().runOnUiThread {
            val remoteDebugText = binding.tvSdkEnvTip
            if (timeLeftMs > 0L) {
                remoteDebugText.visibility = View.VISIBLE
                remoteDebugText.text = String.format(
                    requireContext().resources.getString(R.string.remote_debug_text_tip),
                    if (timeLeftMs < 60000L) {
                        requireContext().resources.getString(R.string.remote_debug_will_end)
                    } else {
                        formatTime(timeLeftMs)
                    }
                )
            } else {
                remoteDebugText.visibility = View.GONE
                // Cancelled and nulled together so a later startCountdown can build a fresh timer.
                countdownTimer?.cancel()
                countdownTimer = null
                updateSdkEnvState(false, false, 0L)
            }
        }
    }

    /**
     * Shown when the tester environment is switched on or off. It cannot be cancelled, and its
     * only button calls onMainButtonClick, which acts on the current VPN state: it starts the VPN
     * when disconnected and stops it when connected.
     */
    fun showDebugDialog(debug: Boolean) {
        if (canShowDialog()) {
            val dBuilder = AlertDialog.Builder(requireContext())
            dBuilder.setCancelable(false);
            val title = if (debug) {
                requireContext().resources.getString(R.string.dialog_title_debug_open)
            } else {
                requireContext().resources.getString(R.string.dialog_title_debug_finish)
            }
            dBuilder.setTitle(title)
            val message = if (debug) {
                requireContext().resources.getString(R.string.dialog_content_debug_open)
            } else {
                requireContext().resources.getString(R.string.dialog_content_debg_finish)
            }
            dBuilder.setMessage(message)
                .setPositiveButton(
                    requireContext().resources.getString(R.string.dialog_btn_reconnect),
                    DialogInterface.OnClickListener { dialog, id ->
                        onMainButtonClick()
                        dialog?.dismiss()
                    })
            val dialog = dBuilder.create()
            dialog.show()
            UiUtils.styleDialogButtons(requireContext(), dialog)
        }
    }

    /**
     * First step of starting the VPN. VpnService.prepare returns null when consent is already
     * held, which goes straight to onVpnPermResult(false) and starts the service without a
     * permission event. Otherwise the consent screen is launched through startVpnPermission, and
     * the answer comes back in onActivityResult. An IllegalStateException is only logged; any
     * other exception also shows a snackbar. Both abort the start.
     */
    fun requestVpnPermission() {
        try {
            vpnPrepareIntent = VpnService.prepare(requireContext())
        } catch (e: IllegalStateException) {
            LogFile.log("home", "vpn prepare", e.message)
            return
        } catch (e: Exception) {
            LogFile.log("home", "vpn prepare", e.message)
            showSnackBar(requireContext().resources.getString(R.string.toast_vpn_service_prepare_error))
            return
        }
        if (vpnPrepareIntent == null) {
            onVpnPermResult(false)
        } else {
            AnalyticsTracker.dispatchEvent(EventParams(), 3, "Perm_Request")
            startVpnPermission(vpnPrepareIntent)
        }
    }

    /**
     * Takes the end stamp in seconds. Only the first call creates the repeating timer, which ticks
     * immediately and then every 5 seconds. Every call also runs one direct update, so the tip is
     * correct without waiting for a tick.
     */
    fun startCountdown(sdkEnvEndTime: Long) {
        if (countdownTimer == null) {
            countdownTimer = Timer()
            // A TimerTask can only be scheduled once, so every new Timer runs its own task
            countdownTimer?.schedule(object : TimerTask() {
                override fun run() {
                    countdownTask.run()
                }
            }, 0, 5 * 1000)
        }
        // Example: an end stamp of 1,000 s with the clock at 940,000 ms leaves 60,000 ms, which is
        // not under the 60,000 threshold and so shows "00:01:00".
        val timerData = sdkEnvEndTime * 1000 - System.currentTimeMillis()
        updateTimeLeft(timerData)
    }

    /**
     * Confirmation before uploading logs. The title carries the level in brackets, such as
     * "[debug]", only when updateLogLevel has set logLevel.
     */
    fun showLogUploadDialog() {
        if (canShowDialog()) {
            val dBuilder = AlertDialog.Builder(requireContext())
            dBuilder.setCancelable(false)
            dBuilder.setTitle(requireContext().resources.getString(R.string.dialog_title_log) + (if (logLevel == null) "" else "[$logLevel]"))
            dBuilder.setMessage(requireContext().resources.getString(R.string.dialog_desc_log))
            dBuilder.setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_log),
            ) { dialog, which ->
                dialog?.dismiss()
                // The dialog is dismissed first, so the progress overlay shown by uploadLog is not
                // covered.
                uploadLog()
            }
                .setNegativeButton(
                    requireContext().resources.getString(R.string.dialog_btn_close),
                    { dialog, id ->
                        dialog?.dismiss()
                    })
            val dialog = dBuilder.create()
            dialog.show()
            UiUtils.styleDialogButtons(requireContext(), dialog)
        }
    }

    /**
     * Decides whether the tester environment applies. SdkEnvManager.applyTesterConfig yields a
     * pair: whether the device is a tester, and the end stamp in seconds. A change is flagged only
     * for a tester whose tester_version differs from the one stored under sdkEnvVersionStamp. The
     * new version is stored at once, so the same config is never treated as new twice. A null obj
     * never flags a change.
     */
    fun dealSdkEnv(obj: JSONObject?) {
        logD("HomeFragment", "dealSDKEnv $obj")
        val sdkEnvData = SdkEnvManager.applyTesterConfig(obj)
        logD("HomeFragment", "sdkEnvData: ${sdkEnvData.first} ${sdkEnvData.second}")
        var updateSDKEnvConfig = false
        if (sdkEnvData.first) {
            if (obj != null) {
                val rememberVersion = LetsBaseApplication.MK.decodeLong("sdkEnvVersionStamp", 0)
                logD("HomeFragment", "rememberVersion: $rememberVersion")
                // optLong yields 0 when tester_version is absent, so such a config counts as a
                // change only if a nonzero version was stored before.
                if (rememberVersion != obj.optLong("tester_version")) {
                    LetsBaseApplication.MK
                        .encode("sdkEnvVersionStamp", obj.optLong("tester_version"))
                    updateSDKEnvConfig = true
                }
            }
        }
        logD("HomeFragment", "updateSDKEnvConfig: $updateSDKEnvConfig")
        // The change flag makes updateSdkEnvState re-run setSdkEnv(true) even when a debugging
        // session is already active.
        updateSdkEnvState(sdkEnvData.first, updateSDKEnvConfig, sdkEnvData.second)
    }


    /**
     * Handles refused VPN consent: it logs, reports Approved=false, and offers a non-cancelable
     * dialog with a single button that relaunches the consent intent saved in vpnPrepareIntent.
     */
    fun onVpnPermDenied() {
        LogFile.log("User cancels VPN authorization")
        val eParams = EventParams()
        eParams.put("Approved", false)
        AnalyticsTracker.dispatchEvent(eParams, 3, "Perm_Result")
        if (canShowDialog()) {
            val dBuilder = AlertDialog.Builder(requireContext())
            dBuilder.setCancelable(false)
            dBuilder.setTitle(requireContext().resources.getString(R.string.dialog_vpn_perm_tip_title))
            dBuilder.setMessage(requireContext().resources.getString(R.string.dialog_vpn_perm_desc))
                .setPositiveButton(
                    requireContext().resources.getString(R.string.dialog_btn_again_ask_perm),
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog?.dismiss()
                        startVpnPermission(vpnPrepareIntent)
                    })
            val dialog = dBuilder.create()
            dialog.show()
            UiUtils.styleDialogButtons(requireContext(), dialog)
        }
    }

    /**
     * Stops the tunnel asynchronously. The progress overlay is shown on subscribe and hidden on
     * the first emission or on error. Only a successful stop can lead to the rating prompt; errors
     * are ignored.
     */
    fun stopVpn() {
        val stopLinkDisposable: Disposable = ProxyServiceManager.instance.stopVPNServiceAsync()
            .doOnSubscribe { binding.flShowProgress.visibility = View.VISIBLE }
            .doOnNext { binding.flShowProgress.visibility = View.GONE }
            .doOnError { binding.flShowProgress.visibility = View.GONE }
            .subscribe(
                {
                    ratingAppWhileDisconnect()
                },
                {
                },
            )
        addToDisposable(stopLinkDisposable, this.autoDisposable)
    }

    /**
     * Starts the VPN in both cases; isApproved only decides whether the analytics event is sent,
     * so the already-granted path (false) reports nothing.
     */
    fun onVpnPermResult(isApproved: Boolean) {
        startVpn()
        if (isApproved) {
            val eParams = EventParams()
            eParams.put("Approved", true)
            AnalyticsTracker.dispatchEvent(eParams, 3, "Perm_Result")
        }
    }

    /**
     * Picks the dialog by the update URL. If the URL contains this app's package name, ignoring
     * case, the user is sent to the store link. Otherwise the host activity's own update flow
     * runs, with a "later" button that swaps the drawer's refresh icon for the plain log icon.
     * Both branches return early while isDialogShowing is true, so repeated checks cannot stack
     * dialogs.
     */
    fun showUpdateDialog(info: UpdateInfo) {
        val url = info.url
        val packageName = requireContext().packageName
        if (url.contains(packageName, ignoreCase = true)) {
            if (isDialogShowing) {
                return
            }
            if (canShowDialog()) {
                val dialogBuilder = AlertDialog.Builder(requireContext())
                dialogBuilder.setCancelable(false)
                dialogBuilder.setTitle(requireContext().getString(R.string.dialog_title_tip))
                dialogBuilder.setMessage(requireContext().getString(R.string.dialog_googleplay_upgrade_desc))
                dialogBuilder.setPositiveButton(requireContext().getString(R.string.btn_go_google)) { dialog, _ ->
                    dialog?.dismiss()
                    ExternalIntents.openPlayStoreLink(requireContext(), info.url)
                }
                // Works with the show listener below to keep isDialogShowing true only while this
                // dialog is visible.
                dialogBuilder.setOnDismissListener {
                    isDialogShowing = false
                }
                val dialog = dialogBuilder.create()
                dialog.setOnShowListener {
                    isDialogShowing = true
                }
                dialog.show()
                UiUtils.styleDialogButtons(requireContext(), dialog)
            }
        } else {
            if (isDialogShowing) {
                return
            }
            if (canShowDialog()) {
                val dialogBuilder = AlertDialog.Builder(requireContext())
                dialogBuilder.setCancelable(false)
                dialogBuilder.setTitle(info.title)
                dialogBuilder.setMessage(info.desc)
                dialogBuilder.setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_update)) { dialog, _ ->
                    dialog?.dismiss()
                    (requireActivity() as BaseSwipeBackActivity).showUpdateDialog(info)
                }
                dialogBuilder.setNegativeButton(requireContext().resources.getString(R.string.dialog_btn_update_later)) { dialog, _ ->
                    dialog?.dismiss()
                    // Marks the update as seen in the drawer for this view only; the stored
                    // user_has_check_update flag is not touched here.
                    binding.includeDrawer.imgLogIcon.visibility = View.VISIBLE
                    binding.includeDrawer.autoRenewIcon.visibility = View.GONE
                }
                dialogBuilder.setOnDismissListener {
                    isDialogShowing = false
                }
                val dialog = dialogBuilder.create()
                dialog.setOnShowListener {
                    isDialogShowing = true
                }
                dialog.show()
                UiUtils.styleDialogButtons(requireContext(), dialog)
            }
        }
    }

    /**
     * Opens or closes the drawer depending on its current state. On opening, it also resets the
     * copy-ID hint text, which the copy click in onClick replaces.
     */
    fun toggleDrawer() {
        if (!binding.homeDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.homeDrawerLayout.openDrawer(binding.drawerSlideLayout)
            binding.includeDrawer.tvCopyOk.text = requireContext().getText(R.string.menu_id_subfix)
        } else {
            binding.homeDrawerLayout.closeDrawer(binding.drawerSlideLayout)
        }
    }

    /**
     * Single entry point for the main button, the connected view and the debug dialog.
     * DISCONNECTED starts the permission flow tagged "button", CONNECTED stops the VPN, and
     * STOPPING explains the conflict in a dialog. STARTING and any other state fall into the empty
     * branch, so taps during a connect attempt do nothing.
     */
    fun onMainButtonClick() {
        val currentVpnState = ProxyServiceManager.instance.getVpnState()
        LogFile.log("click button state: ${currentVpnState.status}")

        when (currentVpnState.state) {
            VpnState.STOPPING -> {
                showConflictDialog()
            }
            VpnState.DISCONNECTED -> {
                FirstConnTracker.reportBtnLink()
                startStyle = "button"
                requestVpnPermission()
            }
            VpnState.CONNECTED -> {
                LogFile.log("close vpn")
                stopVpn()
            }
            else -> {

            }
        }
    }

    /**
     * Maps a failure code from ProxyFailedMessage to user feedback. Codes 100 and 101 offer
     * support; 102 turns off auto-connect and then explains; 107 depends on the selected line; 108
     * and 109 each show a fixed snackbar; 103 to 106 show the network snackbar; -151 and -88 show
     * msg as given. Code 110 reads extension.upgrade from responseJson. Unknown codes are ignored.
     */
    fun dealProxyError(
        msg: String?,
        errorCode: Int,
        responseJson: JSONObject?,
    ) {
        // "00" is the automatic line choice, the same value that showLineName and refreshLineName
        // treat as automatic.
        val optSelectAreaCode =
            LetsBaseApplication.MK.decodeString("user_select_line_area", "00")

        when {
            errorCode == 100 || errorCode == 101 -> {
                if (canShowDialog()) {
                    val dialogBuilder = AlertDialog.Builder(
                        requireContext()
                    )
                    dialogBuilder.setCancelable(false)
                        .setMessage(
                            resources.getString(R.string.dialog_desc_account_error)
                        ).setTitle(
                            resources.getString(R.string.dialog_title_account_error)
                        )
                        .setPositiveButton(
                            resources.getString(R.string.dialog_btn_pay_cancel)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            openCustomerService()
                        }
                        .setNegativeButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, id ->
                            dialog?.dismiss()
                        }
                    val dialog = dialogBuilder.create()
                    dialog.show()
                    UiUtils.styleDialogButtons(requireContext(), dialog)
                }
            }
            errorCode == 102 -> {
                // Auto-connect is switched off before any dialog is built, so it takes effect even
                // when canShowDialog refuses.
                disconnectVpn()
                if (canShowDialog()) {
                    val dialogBuilder = AlertDialog.Builder(
                        requireContext()
                    )
                    dialogBuilder.setCancelable(false)
                        .setMessage(
                            resources.getString(R.string.dialog_desc_vpn_connect_failed_account_expired)
                        )
                        .setTitle(
                            resources.getString(R.string.dialog_title_account_error)
                        )
                        .setPositiveButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, id ->
                            dialog?.dismiss()
                        }
                    val dialog = dialogBuilder.create()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnShowListener {
                    }
                    dialog.show()
                    UiUtils.styleDialogButtons(requireContext(), dialog)
                }
            }
            errorCode == 107 -> {
                // On the automatic line there is nothing to switch away from, so only the network
                // snackbar appears; with a chosen line, the dialog offers the line picker.
                if (optSelectAreaCode == "00") {
                    showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
                } else if (optSelectAreaCode != "00" && canShowDialog()) {
                    val dialogBuilder = AlertDialog.Builder(
                        requireContext()
                    )
                    dialogBuilder.setCancelable(false)
                        .setMessage(
                            resources.getString(R.string.dialog_desc_maintain)
                        ).setTitle(
                            resources.getString(R.string.dialog_title_maintain)
                        ).setPositiveButton(
                            resources.getString(R.string.dialog_btn_chg_location)
                        ) { dialog, id ->
                            dialog?.dismiss()
                            val context = requireContext()
                            val lineIntent = Intent(context, SelectLineActivity::class.java)
                            // resolveActivity skips the launch when no handler exists, and the try
                            // block keeps a failed launch inside the click callback, logging it
                            // instead.
                            if (lineIntent.resolveActivity(context.packageManager) != null) {
                                try {
                                    context.startActivity(lineIntent)
                                } catch (e: Exception) {
                                    LogFile.log("startActivity Unexpected Exception caught: $e")
                                }
                            }
                        }.setNegativeButton(
                            resources.getString(R.string.dialog_btn_close)
                        ) { dialog, id ->
                            dialog?.dismiss()
                        }
                    val dialog = dialogBuilder.create()
                    dialog.show()
                    UiUtils.styleDialogButtons(requireContext(), dialog)
                }
            }
            errorCode == 108 -> {
                showSnackBar(
                    requireContext().resources.getString(R.string.toast_vpn_service_prepare_error)
                )
            }
            errorCode == 103 || errorCode == 104 || errorCode == 105 || errorCode == 106 -> {
                showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
            }
            errorCode == -151 -> {
                showSnackBar(msg)
            }
            errorCode == 110 -> {
                // Any missing level (extension, upgrade) ends the branch silently; optString
                // yields "" for a missing version or url.
                val extension: JSONObject? = responseJson?.optJSONObject("extension")
                if (extension != null) {
                    val ugradePost: JSONObject? = extension.optJSONObject("upgrade")
                    if (ugradePost != null) {
                        val remoteVersionName: String = ugradePost.optString("version")
                        val downloadUrl: String = ugradePost.optString("url")
                        val localVersionName =
                            AppVersionUtils.getVersionNameOrDefault(requireContext())
                        // The upgrade dialog appears only when AppVersionUtils.isNewerVersion
                        // reports the remote name as newer than the installed one; the download
                        // URL is passed along.
                        if (AppVersionUtils.isNewerVersion(remoteVersionName, localVersionName)) {
                            showUpgradeTip(true, downloadUrl)
                        }

                    }
                }
            }
            errorCode == 109 -> {
                showSnackBar(requireContext().resources.getString(R.string.start_check_dns_failed))
            }
            errorCode == -88 -> {
                showSnackBar(msg)
            }
            else -> {

            }
        }
    }

    /**
     * Called when the account has no image key, so any cached promo image is dropped; both result
     * and error are ignored.
     */
    fun requestDeleteImgCache() {
        val cleanDisposable = ServiceContainer.instance.clearImgCacheUseCase
            .execute(ClearImgCacheUseCase.RequestValues())
            .subscribe(
                {
                },
                {
                },
            )
        addToDisposable(cleanDisposable, this.autoDisposable)
    }

    /**
     * Loads the cached image for imgKey and shows it in the image dialog. The type is compared
     * ignoring case, so "GIF" is animated too. A null response shows nothing; errors go to
     * handleError without a retry.
     */
    fun requestImgResource(imgKey: String) {
        val loadImgDisposable = ServiceContainer.instance.loadLocalImgUseCase
            .execute(LoadLocalImgUseCase.RequestValues(imgKey))
            .subscribe(
                loadBlock@{
                    val responseValues = it ?: return@loadBlock
                    showImgResourceDialog(
                        responseValues.imgType.equals("gif", true),
                        responseValues.imgBytes,
                        responseValues.url
                    )
                },
                { showImgError ->
                    handleError(showImgError, false)
                },
            )
        addToDisposable(loadImgDisposable, this.autoDisposable)
    }

    /**
     * For a mandatory upgrade, shows a non-cancelable dialog whose only button hands the
     * activity's update flow a built UpdateInfo with version "latest" and the given URL. Otherwise
     * it only hides the urgent notice in favour of the version tip.
     */
    fun showUpgradeTip(isNeedUpgrade: Boolean, downUrl: String) {
        if (isNeedUpgrade) {
            if (canShowDialog()) {
                val dialogBuilder = AlertDialog.Builder(requireContext())
                dialogBuilder.setCancelable(false)
                    .setTitle(requireContext().getString(R.string.dialog_title_tip))
                    .setMessage(requireContext().getString(R.string.dialog_need_upgrade_desc))
                    .setPositiveButton(
                        requireContext().getString(R.string.btn_down_now),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog?.dismiss()
                            val info = UpdateInfo()
                            info.versionName = "latest"
                            info.url = downUrl
                            (requireActivity() as BaseSwipeBackActivity).showUpdateDialog(info)
                        })
                val dialog = dialogBuilder.create()
                dialog.show()
                UiUtils.styleDialogButtons(requireContext(), dialog)
            }
        } else {
            isNotifyHidden = true
            refreshNotifyView()
        }
    }

    /**
     * Reports that the main screen appeared, but only until the first successful connection has
     * been recorded. When the launch time in ValueHolder is set, Time is the milliseconds elapsed
     * since then; the same parameters are sent on two analytics channels.
     */
    fun reportScreenMain() {
        if (!LetsBaseApplication.MK.decodeBool("First_Conn_VPN_Success", false)) {
            val eParams = EventParams()
            val launchTime = ValueHolder.value
            if (launchTime != null) {
                eParams.put("Time", System.currentTimeMillis() - launchTime)
            }
            AnalyticsTracker.dispatchEvent(eParams, 3, "Screen_Main")
            AnalyticsTracker.dispatchEvent(eParams, 2, "Screen_Main")
        }
    }

    /**
     * Shown when the button is pressed while the VPN is stopping. The button handler is empty
     * because AlertDialog closes itself on a button click, which fires the dismiss listener that
     * clears isDialogShowing.
     */
    fun showConflictDialog() {
        if (isDialogShowing) {
            return
        }
        if (canShowDialog()) {
            val dialogBuilder = AlertDialog.Builder(requireContext())
            dialogBuilder.setCancelable(false)
                .setMessage(requireContext().resources.getString(R.string.dialog_desc_conflict))
                .setTitle(requireContext().resources.getString(R.string.dialog_title_tip))
                .setPositiveButton(
                    requireContext().resources.getString(R.string.dialog_btn_got)
                ) { dialog, id ->
                }.setOnDismissListener {
                    isDialogShowing = false
                }
            val dialog = dialogBuilder.create()
            dialog.setOnShowListener {
                isDialogShowing = true
            }
            dialog.show()
            UiUtils.styleDialogButtons(requireContext(), dialog)
        }
    }

    /**
     * Marks one notice read and updates the drawer badge with the remaining unread count; a null
     * result leaves the badge alone. On failure, notices are reloaded from remote so the badge
     * matches the server.
     */
    fun requestNotifyRead(msgId: String) {
        val markNotifyReadDisposable = ServiceContainer.instance.markNotifyReadUseCase
            .execute(MarkNotifyReadUseCase.RequestValues(msgId))
            .subscribe(
                { markNotifyReadValue ->
                    val unReadSize = markNotifyReadValue?.unReadSize ?: return@subscribe
                    updateNotifyBadge(
                        unReadSize
                    )
                },
                {
                    handleError(it, false)
                    requestNotifies(true)
                },
            )
        addToDisposable(markNotifyReadDisposable, this.autoDisposable)
    }

    /**
     * Shows the launcher badge when any notice is unread, with a count of 0 meaning none, and
     * hides it on error.
     */
    fun requestBadges() {
        val unreadCountDisposable = ServiceContainer.instance.unreadNotifyCountUseCase
            .execute(UnreadNotifyCountUseCase.RequestValues())
            .subscribe(
                {
                    refreshLauncherBadge(it.unreadCount != 0)
                },
                {
                    refreshLauncherBadge(isShow = false)
                },
            )
        addToDisposable(unreadCountDisposable, this.autoDisposable)
    }

    /**
     * Starts the VPN service with startStyle as the origin and toggles the progress overlay the
     * same way stopVpn does; results and errors are ignored here.
     */
    fun startVpn() {
        val startVpnDisposable = ProxyServiceManager.instance.startVPNServiceAsync(startStyle)
            .doOnSubscribe { binding.flShowProgress.visibility = View.VISIBLE }
            .doOnNext { binding.flShowProgress.visibility = View.GONE }
            .doOnError { binding.flShowProgress.visibility = View.GONE }
            .subscribe(
                { },
                { },
            )
        addToDisposable(startVpnDisposable, this.autoDisposable)
    }

    /**
     * Shared support entry, used by the drawer item, the account-error dialog and a deep link's
     * open parameter.
     */
    fun openCustomerService() {
        NotificationDialogs.showNotificationPrompt(requireContext(), true)
    }

    /**
     * Asks for a rating after a successful stop. It requires a StartServiceConnTimeTotal of at
     * least 3600, and it runs at most once per calendar day because the key embeds today's date in
     * yyyy-MM-dd form. The flag is written before the dialog appears, so closing the dialog
     * without rating still uses up the day.
     */
    fun ratingAppWhileDisconnect() {
        if (LetsBaseApplication.MK.decodeLong("StartServiceConnTimeTotal", 0) < 3600L) {
            return
        }
        val ratingKey = "HAS_TIP_RATING_" + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        if (!LetsBaseApplication.MK.decodeBool(ratingKey, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LetsBaseApplication.MK.encode(ratingKey, true)
            RatingTipDialog.show(requireContext(), object : RatingTipDialog.RatingTipListener {
                override fun onRatingSubmitted(rating: Int, reason: ReasonTypeAdapter.ReasonType?, comment: String) {
                    showSnackBar(requireContext().getString(R.string.rating_success_tip))
                    // Only a rating of 5 goes on to the store review flow. Every submission is
                    // reported with the rating, a 1 under the chosen reason's key, and the remark
                    // when it is non-empty.
                    if (rating == 5) {
                        launchGoogleReview()
                    }
                    val eParams = EventParams()
                    eParams.put("Rating", rating)
                    if (reason != null) {
                        eParams.put(reason.key, 1)
                    }
                    if (!Strings.isNullOrEmpty(comment)) {
                        eParams.put("Remark", comment)
                    }
                    AnalyticsTracker.dispatchEvent(eParams, 3, "Link_Review")
                }
            })
        }
    }

    /**
     * Loads the account, locally or from the server, and fans out: it shows the user ID, feeds
     * device data to dealSdkEnv, applies a non-empty log level, loads or clears the promo image
     * depending on imgKey, and finally reloads the banner. A null result skips all of this.
     */
    fun requestAccount(isRefreshInfoFromRemote: Boolean) {
        val loadDisposable = ServiceContainer.instance.loadAccountUseCase
            .execute(LoadAccountUseCase.LoadAccountRequestValues(isRefreshInfoFromRemote))
            .subscribe(loadBlock@{
                val optDataValue = it ?: return@loadBlock
                showUserId(optDataValue.userInfo)
                dealSdkEnv(optDataValue.deviceMsg)
                val logLevelValue = optDataValue.logLevel
                if (logLevelValue?.isNotEmpty() == true) {
                    updateLogLevel(logLevelValue)
                }
                // error logs go to Crashlytics; a crash log is uploaded too when the account's auto_log names shell_log
                // (once per load from the server, which is what refreshes auto_log)
                if (isRefreshInfoFromRemote) {
                    addToDisposable(ServiceContainer.instance.logUploadUseCase.execute(LogUploadUseCase.RequestValues()).subscribe({ }, { }), this.autoDisposable)
                }
                // An empty or null key takes the else branch, so a stale cached image is always
                // cleared when the account no longer names one.
                if (optDataValue.imgKey?.isNotEmpty() == true) {
                    optDataValue.imgKey?.let { requestImgResource(it) }
                } else {
                    requestDeleteImgCache()
                }
                binding.homeBannerView.loadBanner()
            },
                { loadError ->
                    handleError(loadError, false)
                },
            )
        addToDisposable(loadDisposable, this.autoDisposable)
    }

    /**
     * Red status bar and plain toolbar while disconnected or starting; blue with the connected
     * toolbar background while connected or stopping.
     */
    fun updateStatusBarColor() {
        if (ProxyServiceManager.instance.getVpnState().state == VpnState.DISCONNECTED || ProxyServiceManager.instance.getVpnState().state == VpnState.STARTING) {
            val colorValue = ContextCompat.getColor(requireContext(), R.color.status_bar_red)
            StatusBarUtil.setColor(requireActivity(), colorValue)
            binding.homeToolbar.setBackgroundResource(R.drawable.base_toolbar_bg)
        } else {
            val colorValue = ContextCompat.getColor(requireContext(), R.color.status_bar_blue)
            StatusBarUtil.setColor(requireActivity(), colorValue)
            binding.homeToolbar.setBackgroundResource(R.drawable.base_toolbar_bg_connected)
        }
    }

    /**
     * State machine for the tester environment, driven by the stored sdkEnvIsDebugging flag;
     * timeStamp is in seconds. Non-testers and expired testers are switched off, but only if a
     * session is running. A tester still in time resumes the countdown when already debugging with
     * an unchanged config; otherwise setSdkEnv(true) clears caches and begins. Example: a stamp of
     * 2,000 s with the clock at 1,500,000 ms is still running, since 2,000,000 is not below
     * 1,500,000.
     */
    fun updateSdkEnvState(isTester: Boolean, isVersionChange: Boolean, timeStamp: Long) {
        if (isTester) {
            if (timeStamp * 1000 < System.currentTimeMillis()) {
                // 结束
                if (LetsBaseApplication.MK.decodeBool("sdkEnvIsDebugging", false)) {
                    setSdkEnv(false)
                }
            } else {
                // 还在倒计时
                if (LetsBaseApplication.MK.decodeBool(
                        "sdkEnvIsDebugging",
                        false
                    ) && !isVersionChange
                ) {
                    startCountdown(timeStamp)
                } else {
                    setSdkEnv(true)
                }
            }
        } else {
            if (LetsBaseApplication.MK.decodeBool("sdkEnvIsDebugging", false)) {
                setSdkEnv(false)
            }
        }
    }


    /**
     * Fills the drawer's ID line by formatting gearId into the menu_id string.
     */
    fun showUserId(userInfo: Account) {
        binding.includeDrawer.userGid.text = String.format(
            requireContext().resources.getString(R.string.menu_id),
            userInfo.gearId
        )
    }


    /**
     * Loads line data and shows the selected line's name, plus any API dialog attached to the
     * response. A BaseException with code -44 triggers a reload from remote instead of an error
     * message; every other error goes to handleError.
     */
    fun requestLines(isRefreshFromRemote: Boolean, ) {
        val loadLinesDisposable = ServiceContainer.instance.loadLineDataUseCase
            .execute(LoadLineDataUseCase.RequestValues(isRefreshFromRemote))
            .subscribe(loadBlock@{
                val optLoadLineValue = it ?: return@loadBlock
                showLineName(optLoadLineValue.selectedLine)
                optLoadLineValue.apiDialogInfo?.let { dialogInfo -> showApiResponseDialog(dialogInfo) }
            },
                {
                    if (it is BaseException) {
                        if (it.code == -44) {
                            requestLines(true)
                            return@subscribe
                        }
                    }
                    handleError(it, false)

                },
            )
        addToDisposable(loadLinesDisposable, this.autoDisposable)
    }

    /**
     * Only switches auto-connect off in ProxyServiceManager; it does not go through stopVpn and
     * does not show the progress overlay.
     */
    fun disconnectVpn() {
        ProxyServiceManager.instance.setAutoConnect(false)
    }

    /**
     * A positive count swaps the toolbar navigation icon for the notify variant and shows the
     * number in the drawer; null, zero or a negative count restore the plain icon and hide the
     * number.
     */
    fun updateNotifyBadge(unReadSize: Int?) {
        if (unReadSize != null && unReadSize > 0) {
            binding.homeToolbar.setNavigationIcon(R.drawable.drawer_top_notify)
            val unReadNotifyNum = binding.includeDrawer.tvNotifySize
            unReadNotifyNum.visibility = View.VISIBLE
            unReadNotifyNum.text = unReadSize.toString()
        } else {
            binding.homeToolbar.setNavigationIcon(R.drawable.drawer_top)
            val unReadNotifyNum = binding.includeDrawer.tvNotifySize
            unReadNotifyNum.visibility = View.GONE
        }
    }

    /**
     * Formats a duration as HH:mm:ss. Date reads the value as an instant and SimpleDateFormat
     * applies the default time zone, so the zone's raw offset is subtracted first to cancel it
     * out. Example: 3,725,000 ms prints "01:02:05".
     */
    @SuppressLint("SimpleDateFormat")
    fun formatTime(ms: Long): String {
        val date = Date(ms - TimeZone.getDefault().rawOffset)
        val format = SimpleDateFormat("HH:mm:ss")
        return format.format(date)
    }

    /**
     * Sets up the view once the binding exists: the toolbar as action bar, drawer listeners and
     * width, version and update markers, and the button callbacks, followed by the first state
     * replay and data loads. EventBus registration comes last, after those requests have been
     * issued.
     */
    override fun bindView(rootView: View, savedInstanceState: Bundle?) {
        AnalyticsReporter.trackScreen("HomeFragment",
            HomeFragment::class.java.toString())
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(binding.homeToolbar)
        val actionBar = ((requireActivity() as BaseSwipeBackActivity).supportActionBar)
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.elevation =
                UiUtils.dpToPx(requireContext(),4f)
        }
        binding.homeToolbar.setNavigationOnClickListener { toggleDrawer() }
        // 初始化状态栏状态
        UiUtils.setTranslucentStatus(requireActivity())
        updateStatusBarColor()

        // Counts rapid consecutive taps on the toolbar
        binding.homeToolbar.setOnClickListener(View.OnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            currentClickTime = currentTimeMillis
            clickInterval = currentTimeMillis - lastClickTime
            lastClickTime = currentTimeMillis
            // Example: after a pause, a tap resets the count to 0, and each of the next four taps
            // within 600 ms of the one before raises it to 1, 2, 3 and 4, so the fifth quick tap
            // opens the log screen. Further quick taps go past 4 and do not reopen it; any slow
            // tap resets the count.
            if (clickInterval < doubleClickInterval) {
                clickCount++
                if (clickCount == 4) startActivity(Intent(requireContext(), ShowLogMsgActivity::class.java))
            } else {
                clickCount = 0
            }
        })

        val dBinding = binding.includeDrawer
        dBinding.linearNotification.setOnClickListener(this)
        dBinding.rateApp.setOnClickListener(this)
        dBinding.selectLine.setOnClickListener(this)
        dBinding.customerOnline.setOnClickListener(this)
        // Support entry visibility follows the application's flag;
        // ON_INTERCOM_SUPPORT_CHANGE_CHANGE in onMessageEvent updates it later.
        dBinding.customerOnline.visibility =
            (if (getLetsApplication().isIntercomSupported()) View.VISIBLE else View.GONE)
        dBinding.uploadLog.setOnClickListener(this)
        dBinding.menuVersion.text = String.format(
            requireContext().resources.getString(R.string.menu_version),
            AppVersionUtils.getVersionNameOrEmpty(requireContext())
        )
        dBinding.checkUpdate.setOnClickListener(this)
        dBinding.clickCopyGid.setOnClickListener(this)
        binding.closeUpdateTip.setOnClickListener(this)
        binding.versionUpdateTip.setOnClickListener(this)
        binding.linearTopNotify.setOnClickListener(this)
        UiUtils.setRippleBackground(binding.includeDrawer.tvCopyOk)

        // Replaces the layout's drawer width with a fixed 300 dp.
        val lp = binding.drawerSlideLayout.layoutParams as DrawerLayout.LayoutParams
        lp.width = UiUtils.dpToPx(requireContext(),300f).toInt()
        binding.drawerSlideLayout.layoutParams = lp
        // When the installed version code is higher than the stored one, the update-seen flag is
        // cleared and the new code stored, so after each app upgrade the drawer shows the refresh
        // icon again.
        val oldCode = LetsBaseApplication.MK.decodeInt("apk_current_version_code", 0)
        if (oldCode < AppVersionUtils.getVersionCode(requireContext())) {
            LetsBaseApplication.MK.encode("user_has_check_update", false)
            LetsBaseApplication.MK.encode(
                "apk_current_version_code",
                AppVersionUtils.getVersionCode(requireContext())
            )
        }
        val updateRead = LetsBaseApplication.MK.decodeBool("user_has_check_update",
            false)
        // Once a check has happened, the plain icon shows; before that, the refresh icon invites a
        // check.
        if (updateRead) {
            binding.includeDrawer.imgLogIcon.visibility = View.VISIBLE
            binding.includeDrawer.autoRenewIcon.visibility = View.GONE
        } else {
            binding.includeDrawer.imgLogIcon.visibility = View.GONE
            binding.includeDrawer.autoRenewIcon.visibility = View.VISIBLE
        }
        UiUtils.setRippleBackground(binding.includeDrawer.checkUpdate)
        refreshCsEntry()
        // Runs 2.5 s later on the main thread: it shows any new-user reward text from the
        // launching intent, passing 3000 as the display time, and removes the stored first-login
        // key.
        mainHandler.postDelayed({
            val launchIntent = requireActivity().intent
            if (launchIntent != null) {
                val rewardTip = launchIntent.getStringExtra("new_user_reward_tip")
                if (!rewardTip.isNullOrEmpty()) {
                    showSnackBar(rewardTip, 3000)
                }
                LetsBaseApplication.MK.removeValueForKey("new_user_first_login_tip")
            }
        }, 2500)

        binding.homeToolbar.setNavigationIcon(R.drawable.drawer_top)
        binding.vpnOperationButton.setOnVPNStartViewListener(object :
            VPNOperationButton.OnVPNStartViewListener {
            override fun onVpnStartClicked() {
                onMainButtonClick()
            }
        })
        binding.vpnConnectedView.setOnVPNConnectedViewListener(object :
            VPNConnectedView.OnConnectedViewListener {
            override fun onDisconnectClick() {
                onMainButtonClick()
            }
        })
        refreshCsEntry()
        mainHandler.postDelayed({
        }, 500)
        // Replays the current VPN state before the loads. Notices and lines come from remote here,
        // while the account comes from local data, since onStart asks the server right after.
        updateVpnState()
        refreshNotifyView()
        requestAccount(false)
        requestNotifies(true)
        requestLines(true)
        requestLinesInit()
        requestUpdateCheck(false, false, false)
        // Acts on any deep link carried by the launching intent.
        handleIntent(requireActivity().intent)
        reportScreenMain()
        onAfterRegister()
        // Unregistered in onDestroy; onMessageEvent touches binding, so messages are only expected
        // while the view exists.
        EventBus.getDefault().register(this)
    }

    /**
     * Exposes rlHomeGroup, not binding.root, as the base fragment's root view.
     */
    override val rootView: View get() = binding.rlHomeGroup


    /**
     * Loads notices, stores the urgent one, redraws the banner and sets the drawer badge. It uses
     * local data when false (onStart) and remote data when true (bindView, or a failed mark-read).
     */
    fun requestNotifies(isRefreshFromRemote: Boolean, ) {
        val requestDisposable = ServiceContainer.instance.getNotifyDataUseCase
            .execute(GetNotifyDataUseCase.RequestValues(isRefreshFromRemote))
            .subscribe({ responseValuesNotify ->
                val noticeData = responseValuesNotify ?: return@subscribe
                urgencyNotify = noticeData.urgencyNotify
                refreshNotifyView()
                updateNotifyBadge(noticeData.unReadSize)
            },
                { requestNotifyError ->
                    handleError(requestNotifyError, false)
                },
            )
        addToDisposable(requestDisposable, this.autoDisposable)
    }

    /**
     * Replays the current state from ProxyServiceManager through vpnStateListener, so the screen
     * starts consistent with a VPN that was already running or stopped.
     */
    fun updateVpnState() {
        val proxyServiceManager = ProxyServiceManager.instance
        val vpnState = proxyServiceManager.getVpnState()
        LogFile.log("getVpnState:${vpnState.status}")
        when (vpnState.state) {
            VpnState.STARTING -> vpnStateListener.onStarting(vpnState.timeStep)
            VpnState.CONNECTED -> vpnStateListener.onConnected()
            VpnState.STOPPING -> vpnStateListener.onStopping(vpnState.timeStep)
            VpnState.DISCONNECTED -> vpnStateListener.onDisconnected()
        }
    }

    /**
     * Runs the version-based line update on every new view; success is ignored and only errors are
     * reported.
     */
    fun requestLinesInit() {
        val linesInitDisposable = ServiceContainer.instance.updateLineOnVersionUseCase
            .execute(UpdateLineOnVersionUseCase.RequestValues())
            .subscribe(
                { },
                {
                    handleError(it, false)
                },
            )
        addToDisposable(linesInitDisposable, this.autoDisposable)
    }

    /**
     * Three layouts share the slot under the button. Hidden-notify mode shows only the version
     * tip; with an urgent notice, the banner and the line name show; without one, only the line
     * name shows. The icon depends on attribute: "normal" and "discounts" have their own, and any
     * other value gets the warning icon. Tapping the banner opens the notice and marks it read by
     * its number.
     */
    fun refreshNotifyView() {
        if (isNotifyHidden) {
            binding.urgencyNotify.visibility = View.GONE
            binding.tvRateApp.visibility = View.GONE
            binding.versionUpdateTip.visibility = View.VISIBLE
            return
        }
        if (urgencyNotify != null) {
            binding.tvRateApp.visibility = View.VISIBLE
            binding.versionUpdateTip.visibility = View.GONE
            binding.urgencyNotify.visibility = View.VISIBLE
            // Copied to a local value because a mutable property cannot be smart-cast.
            val data = urgencyNotify
            if (data != null) {
                val icon: Drawable? = when (data.attribute) {
                    "normal" -> ContextCompat.getDrawable(requireContext(),
                        R.drawable.ic_general_notify)
                    "discounts" ->ContextCompat.getDrawable(requireContext(),
                        R.drawable.ic_discount_notify)

                    else -> ContextCompat.getDrawable(requireContext(),
                        R.drawable.ic_warning_notify)
                }
                binding.urgencyNotifyLayout.icon.setImageDrawable(icon)
                binding.urgencyNotifyLayout.text.text = data.content
                binding.urgencyNotify.setOnClickListener {
                    NotificationDialogs.showNotifyDialog(requireContext(), data)
                    requestNotifyRead(data.number)
                }
            }
        } else {
            binding.tvRateApp.visibility = View.VISIBLE
            binding.versionUpdateTip.visibility = View.GONE
            binding.urgencyNotify.visibility = View.GONE
        }
    }

    /**
     * Picks the support icon from a stored flag that defaults to false; the label text is the same
     * either way.
     */
    fun refreshCsEntry() {
        val useIntercom = LetsBaseApplication.MK.decodeBool("IS_SHOW_INTERCOM_MESSAGE_BY_FIREBASE_CONFIG", false)
        val ibinding = binding.includeDrawer
        ibinding.menuCsIcon.background = if (useIntercom) {
            ContextCompat.getDrawable(requireContext(), R.drawable.menu_cs_intercom)
        } else {
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_email_cs)
        }
        ibinding.menuCsStyle.text = requireContext().getString(R.string.menu_cs_intercom)
    }

    /**
     * Checks for an app update. isShowLoading wraps the stream in the loading-dialog transformer,
     * and isShowRefreshing spins the drawer's refresh icon while the check runs. isShowDialogTip
     * shows the result dialog and reports errors with a retry that repeats the call with the same
     * flags. The silent check from bindView passes all false, so it fails without any message.
     */
    fun requestUpdateCheck(isShowLoading: Boolean, isShowRefreshing: Boolean, isShowDialogTip: Boolean) {
        var observable = ServiceContainer.instance.updateInfoUseCase
            .execute(UpdateInfoUseCase.RequestValues())
        if (isShowLoading) {
            observable = observable.compose(
                LoadingDialogTransformer.create<UpdateInfoUseCase.ResponseValue>()
            )
        }
        val updateCheckDisposable = observable
            .doOnSubscribe {
                if (!isCheckingUpdate) {
                    isCheckingUpdate = true
                }
                if (isShowRefreshing) {
                    refreshUpgradeAnimation(binding.includeDrawer.autoRenewIcon, true)
                }
            }
            .doOnNext {
                if (isCheckingUpdate) {
                    isCheckingUpdate = false
                }
                if (isShowRefreshing) {
                    refreshUpgradeAnimation(binding.includeDrawer.autoRenewIcon, false)
                }
            }
            .doOnError {
                if (isCheckingUpdate) {
                    isCheckingUpdate = false
                }
                if (isShowRefreshing) {
                    refreshUpgradeAnimation(binding.includeDrawer.autoRenewIcon, false)
                }
            }
            .subscribe(
                { response ->
                    val updateInfo = response.info
                    // Stores both that a check happened and the UpdateInfo itself; the
                    // check_update click reads them back to show the dialog without a new request.
                    LetsBaseApplication.MK.encode("user_has_check_update", true)
                    LetsBaseApplication.MK.encode("app_version_updateInfo", updateInfo)
                    if (isShowDialogTip) {
                        showUpdateDialog(updateInfo)
                    }
                    // Every successful check switches the notice area to the version tip, whether
                    // or not a dialog was shown.
                    isNotifyHidden = true
                    refreshNotifyView()
                    response.apiDialogInfo?.let { showApiResponseDialog(it) }
                },
                { error ->
                    if (isShowDialogTip) {
                        handleError(
                            error,
                            true,
                            resources.getString(R.string.toast_net_error),
                            object : OnErrorRetryListener {
                                override fun onRetry() {
                                    requestUpdateCheck(isShowLoading, isShowRefreshing, isShowDialogTip)
                                }
                            })
                    }
                },
            )
        addToDisposable(updateCheckDisposable, this.autoDisposable)
    }

    /**
     * Reads the saved line choice, defaulting to automatic "00", and redraws the label; a stored
     * empty value leaves the label unchanged.
     */
    fun refreshLineName() {
        val areaCode = LetsBaseApplication.MK.decodeString("user_select_line_area", "00")
        if (areaCode != null && !TextUtils.isEmpty(areaCode)) {
            showLineName(areaCode)
        }
    }

    /**
     * Builds the line label shown in tvRateApp. For "00", the auto-picked country appears only
     * when one is stored and the VPN is connected; otherwise the offline automatic text is used.
     * Any other code is turned into a country name by CountryLookup. The connected view is
     * refreshed after the text is set.
     */
    fun showLineName(areaCode: String) {
        val lineText: String
        if (areaCode == "00") {
            val autoCountry = LetsBaseApplication.MK.decodeString("net_line_auto_connect_country", "")
            if (!TextUtils.isEmpty(autoCountry) && ProxyServiceManager.instance.getVpnState().state == VpnState.CONNECTED) {
                val autoOnline = String.format(
                    requireContext().resources.getString(R.string.main_node_auto_online),
                    autoCountry
                )
                lineText = String.format(
                    requireContext().resources.getString(R.string.main_node_template),
                    autoOnline
                )
            } else {
                lineText = String.format(
                    requireContext().resources.getString(R.string.main_node_template),
                    requireContext().resources.getString(R.string.main_node_auto_offline)
                )
            }
        } else {
            val countryName = CountryLookup.getCountryName(areaCode)
            lineText = String.format(
                requireContext().resources.getString(R.string.main_node_template),
                countryName
            )
        }
        binding.tvRateApp.text = lineText
        binding.vpnConnectedView.refresh()
    }

    /**
     * Endless linear rotation from 0 to 360 degrees, 1.5 s per turn. Start and cancel each check
     * isRunning first, so repeated calls with the same flag change nothing.
     */
    fun refreshUpgradeAnimation(view: View, isStart: Boolean) {
        if (refreshAnimator == null) {
            val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
            animator.duration = 1500L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            refreshAnimator = animator
        }
        if (isStart) {
            if (refreshAnimator?.isRunning != true) {
                refreshAnimator?.start()
            }
        } else {
            if (refreshAnimator?.isRunning == true) {
                refreshAnimator?.cancel()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Lets a new intent delivered to the host reach the same deep-link handling as the
        // launching intent.
        handleIntent(intent)
    }

    /**
     * Switches the tester environment on or off. The request is saved as sdkEnvTester at once.
     * After all caches are cleared, line data is reloaded from remote, the countdown restarts from
     * the stored end stamp, and a dialog appears only if the state actually changes compared with
     * sdkEnvIsDebugging. That flag is written last so the comparison sees the old value. If
     * enabling fails, the method calls itself once to disable; a failed disable is only logged.
     */
    fun setSdkEnv(isDebug: Boolean) {
        LetsBaseApplication.MK.encode("sdkEnvTester", isDebug)
        val changeEnvDisposable = SdkEnvManager.clearAllCaches()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    LogFile.log("SDKEnv isOpen: $isDebug")
                    ServiceContainer.instance.loadLineDataUseCase
                        .execute(LoadLineDataUseCase.RequestValues(true))
                        .subscribe(
                            { },
                            { },
                        )
                    val isSdkEnvDebugging =
                        LetsBaseApplication.MK.decodeBool("sdkEnvIsDebugging", false)
                    startCountdown(LetsBaseApplication.MK.decodeLong("sdkEnvTestEndStamp", 0))
                    if (isDebug && !isSdkEnvDebugging) {
                        showDebugDialog(true)
                    } else if (!isDebug && isSdkEnvDebugging) {
                        showDebugDialog(false)
                    }
                    LetsBaseApplication.MK.encode("sdkEnvIsDebugging", isDebug)
                },
                {
                    logD("HomeFragment", "SDKEnv $isDebug, Error: $it")
                    LogFile.logNoSave("SDKEnv: $isDebug Error: $it")
                    if (isDebug) {
                        setSdkEnv(!isDebug)
                    }
                },
            )
        addToDisposable(changeEnvDisposable, this.autoDisposable)
    }

    /**
     * Uploads logs behind the progress overlay. Success shows a snackbar, any API dialog and a new
     * log level if the response carries one; a null response does nothing. Failures offer a retry
     * that calls uploadLog again.
     */
    fun uploadLog() {
        val logDisposable = ServiceContainer.instance.uploadLogUseCase
            .execute(UploadLogUseCase.RequestValues())
            .doOnSubscribe { binding.flShowProgress.visibility = View.VISIBLE }
            .doOnNext { binding.flShowProgress.visibility = View.GONE }
            .doOnError { binding.flShowProgress.visibility = View.GONE }
            .subscribe(loadBlock@{
                val optUploadValue = it ?: return@loadBlock
                showSnackBar(requireContext().resources.getString(R.string.toast_log_success))
                optUploadValue.dialogInfo?.let { dialogInfo -> showApiResponseDialog(dialogInfo) }
                optUploadValue.logLevel?.let { level -> updateLogLevel(level) }
            },
                {
                    handleError(it,
                        true,
                        resources.getString(R.string.toast_net_error),
                        object : OnErrorRetryListener {
                            override fun onRetry() {
                                uploadLog()
                            }
                        })
                },
            )
        addToDisposable(logDisposable, this.autoDisposable)
    }

    /**
     * Only the VPN consent request code is handled. RESULT_OK starts the VPN; any other result,
     * including leaving with back, goes to the denial dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onVpnPermResult(true)
            } else {
                onVpnPermDenied()
            }
        }
    }

    /**
     * Handles clicks on drawer entries and home banners by view ID; unknown IDs and a null view
     * fall through.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.click_copy_gid -> {
                val cmb =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies gid as plain text with the label "Copy ID", then shows the copied hint
                // until toggleDrawer resets it on the next opening.
                cmb.setPrimaryClip(ClipData.newPlainText("Copy ID",
                    getLetsApplication().gid.toString()))
                binding.includeDrawer.tvCopyOk.text = requireContext().getText(R.string.toast_menu_id)
            }
            R.id.check_update -> {
                val checkRead =
                    LetsBaseApplication.MK.decodeBool("user_has_check_update", false)
                // The guard on isCheckingUpdate means a tap during a running check does nothing.
                if (!checkRead) { // 未查看直接请求后台码上升级信息
                    if (!isCheckingUpdate) {
                        requestUpdateCheck(false, true, true)
                    }
                    return
                }
                // 已读本地获取升级信息
                val versionInfo = LetsBaseApplication.MK.decodeParcelable("app_version_updateInfo", UpdateInfo::class.java)
                // A stored UpdateInfo goes straight to the activity's update dialog; if it cannot
                // be read back, a fresh check runs instead.
                if (versionInfo != null) {
                    (requireActivity() as BaseSwipeBackActivity).showUpdateDialog(versionInfo)
                } else {
                    if (!isCheckingUpdate) {
                        requestUpdateCheck(false, true, true)
                    }
                }
            }
            R.id.close_update_tip -> {
                // Leaving hidden-notify mode brings back the urgent notice or the line name.
                isNotifyHidden = false
                refreshNotifyView()
            }
            R.id.version_update_tip -> {
                // The banner tip checks with a loading dialog and shows the result, but without
                // spinning the drawer icon.
                requestUpdateCheck(true, false, true)
            }
            R.id.select_line -> {
                // The drawer entries call toggleDrawer, which closes the drawer when it is open,
                // before leaving the screen.
                toggleDrawer()
                val context = requireContext()
                val lineIntent = Intent(context, SelectLineActivity::class.java)
                if (lineIntent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(lineIntent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
            R.id.rate_app -> {
                toggleDrawer()
                ExternalIntents.openStoreRating(requireContext())
            }
            R.id.linear_notification -> {
                toggleDrawer()
                val context = requireContext()
                val notifyIntent = Intent(context, NotifyActivity::class.java)
                if (notifyIntent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(notifyIntent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
            R.id.customer_online -> {
                openCustomerService()
            }
            R.id.upload_log -> {
                showLogUploadDialog()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, ): View {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container.
        _binding = HomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clears pending posts, cancels the timer and unregisters from EventBus, matching the
     * registration at the end of bindView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        countdownTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The timer is cancelled and dropped because its ticks write to views. The banner and the
     * custom views are released before the binding is cleared; the binding must go last because
     * the lines above still read it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countdownTimer?.cancel()
        countdownTimer = null
        binding.homeBannerView.destroy()
        _binding?.vpnOperationButton?.unregisterEventBus()
        _binding?.vpnConnectedView?.destroy()
        _binding = null
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Casts rely on each message
     * type being sent with its matching subclass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: BaseMessage) {
        when (message.messageType) {
            MessageType.ON_VPN_CONNECTED_INFO_CHANGED -> {
                refreshLineName()
            }
            MessageType.ACCOUNT_NAME -> {
                // An account-name change always reloads the account from the server.
                requestAccount(true)
            }
            MessageType.ON_PROXY_DEAL_FAILED -> {
                val error = message as ProxyFailedMessage
                dealProxyError(error.status, error.failCode, error.failJson)
            }
            MessageType.ON_SEND_USER_LOCAL_COUNTRY -> {
                val isFirstConnVpnSuccess =
                    LetsBaseApplication.MK.decodeBool("First_Conn_VPN_Success", false)
                // Before the first successful connection is recorded, a local-country message also
                // refreshes the account from the server.
                if (!isFirstConnVpnSuccess) {
                    requestAccount(true)
                }
            }
            MessageType.ON_SHOW_UPDATE -> {
                val eMessage = message as UpgradeMessage
                // The mandatory flag chooses between the blocking upgrade dialog and only
                // switching the notice area to the version tip.
                showUpgradeTip(eMessage.mandatory, eMessage.downUrl)
            }
            MessageType.ON_VPN_STATUS_CHANGED -> {
                val statusMessage = message as VpnStatusMessage
                // Same routing as updateVpnState, but using the pushed state and timeStep;
                // afterwards the notice area and status bar colours are redrawn.
                when (statusMessage.state) {
                    VpnState.STARTING -> vpnStateListener.onStarting(statusMessage.timeStep)
                    VpnState.CONNECTED -> vpnStateListener.onConnected()
                    VpnState.STOPPING -> vpnStateListener.onStopping(statusMessage.timeStep)
                    VpnState.DISCONNECTED -> vpnStateListener.onDisconnected()
                }
                refreshNotifyView()
                updateStatusBarColor()
            }
            MessageType.ON_INTERCOM_SUPPORT_CHANGE_CHANGE -> {
                binding.includeDrawer.customerOnline.visibility =
                    (if (getLetsApplication().isIntercomSupported()) View.VISIBLE else View.GONE)
            }
            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        binding.homeBannerView.pauseAds()
    }

    override fun onResume() {
        super.onResume()
        binding.homeBannerView.resumeAds()
    }

    /**
     * Each start refreshes notices locally, the account from the server, the line name and the
     * badges. It then re-evaluates the tester environment from storage with isVersionChange false,
     * so a running session simply resumes its countdown.
     */
    override fun onStart() {
        super.onStart()
        requestNotifies(false)
        requestAccount(true)
        refreshLineName()
        requestBadges()
        updateSdkEnvState(LetsBaseApplication.MK.decodeBool("sdkEnvTester", false),
            false,
            LetsBaseApplication.MK.decodeLong("sdkEnvTestEndStamp", 0)
        )
    }

    /**
     * Applies one log level everywhere. LogConfig gets it unchanged; the proxy gets 1 for "debug",
     * 0 for "trace" and 2 for anything else; the drawer entry gets a matching icon, label suffix
     * and colour; ApiAgentManager receives the raw string. Only "debug" and "trace" keep logLevel
     * set.
     */
    fun updateLogLevel(level: String) {
        LogConfig.instance.updateLevel(level)
        val proxyLevel: Long
        val upLogText: String
        val upLogColor: Int
        if (level == "debug") {
            logLevel = level
            proxyLevel = 1
            upLogText = requireContext().getString(R.string.menu_log) + " [Debug]"
            val debugLogIcon = ContextCompat.getDrawable(requireContext(), R.drawable.log_debug_icon)
            binding.includeDrawer.logIcon.setImageDrawable(debugLogIcon)
            upLogColor = ContextCompat.getColor(requireContext(), R.color.debug_log)
        } else if (level == "trace") {
            logLevel = level
            proxyLevel = 0
            val traceLogIcon = ContextCompat.getDrawable(requireContext(), R.drawable.log_trace_icon)
            binding.includeDrawer.logIcon.setImageDrawable(traceLogIcon)
            upLogText = requireContext().getString(R.string.menu_log) + " [Trace]"
            upLogColor = ContextCompat.getColor(requireContext(), R.color.trace_log)
        } else {
            logLevel = null
            proxyLevel = 2
            val normalLogIcon = ContextCompat.getDrawable(requireContext(), R.drawable.log_normal_icon)
            binding.includeDrawer.logIcon.setImageDrawable(normalLogIcon)
            upLogText = requireContext().getString(R.string.menu_log)
            upLogColor = ContextCompat.getColor(requireContext(), R.color.up_log_normal_bg)
        }
        binding.includeDrawer.tvUpLog.text = upLogText
        binding.includeDrawer.tvUpLog.setTextColor(upLogColor)
        ProxyServiceManager.instance.setLogLevel(proxyLevel)
        ApiAgentManager.getInstance().setLogLevel(level)

    }

    /**
     * Shows the promo image in a non-cancelable dialog. It needs a URL, and only one such dialog
     * can exist because imageTipDialog is set after show and cleared on dismiss. The image is 65%
     * of the screen width, with the height scaled to keep its aspect ratio. Example: a 1080 px
     * screen gives 702 px, and a 600×400 image then gets 702 / 600 × 400 = 468 px height. Bytes
     * that do not decode to a bitmap return without showing.
     */
    fun showImgResourceDialog(isGifFile: Boolean, imgData: ByteArray?, url: String?, ) {
        if (url == null) return
        if (imageTipDialog != null) {
            return
        }
        if (canShowDialog()) {
            val customDialog = Dialog(requireContext(), R.style.tipDialogStyle)
            customDialog.setContentView(R.layout.dialog_image_tip_shield)
            customDialog.setCancelable(false)
            customDialog.setCanceledOnTouchOutside(false)
            val imgClose = customDialog.findViewById<ImageView>(R.id.img_close)
            val sourceImg = customDialog.findViewById<GifImageView>(R.id.img_sources)

            imgClose.setOnClickListener {
                customDialog.dismiss()
            }
            val cParams = sourceImg.layoutParams as ConstraintLayout.LayoutParams
            if (isGifFile) {
                val gifFile = GifDrawable(imgData)
                val screenWidth = UiUtils.getScreenWidth(requireContext())
                val customWidth = (screenWidth.toDouble() * 65 / 100).toInt()
                cParams.width = customWidth
                cParams.height = (customWidth / gifFile.intrinsicWidth.toDouble() *
                        gifFile.intrinsicHeight.toDouble()).toInt()
                sourceImg.setImageDrawable(gifFile)
            } else {
                val imageBit = BitmapUtils.decodeBitmap(imgData) ?: return
                val screenWidth = UiUtils.getScreenWidth(requireContext())
                val customWidth = (screenWidth.toDouble() * 65 / 100).toInt()
                cParams.width = customWidth
                cParams.height = (customWidth / imageBit.width.toDouble() * imageBit.height.toDouble()).toInt()
                sourceImg.setImageBitmap(imageBit)
            }
            sourceImg.layoutParams = cParams
            // Tapping the image closes the dialog and opens url in any app that can view it.
            sourceImg.setOnClickListener {
                customDialog.dismiss()
                val context = requireContext()
                val skipIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (skipIntent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(skipIntent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
                refreshLauncherBadge(false)
            }
            // Clearing the field here is what allows the next image dialog to appear.
            customDialog.setOnDismissListener {
                imageTipDialog = null
                refreshLauncherBadge(false)
            }
            customDialog.show()
            imageTipDialog = customDialog
            refreshLauncherBadge(true)
        }
    }

    /**
     * Handles deep links. The RemoveCurrentAccount extra shows a snackbar. From the data URI,
     * upgrade=true runs the activity's update check and open=true opens support. action=connect
     * starts the VPN tagged "scheme", and action=disConnect turns off auto-connect; both are
     * matched ignoring case. A jump value starting with "http", ignoring case, opens in a viewer;
     * other schemes are ignored.
     */
    override fun handleIntent(intent: Intent?) {
        val intentValue = intent ?: return
        if (intentValue.getBooleanExtra("RemoveCurrentAccount", false)) {
            showSnackBar(requireContext().getString(R.string.toast_exit_account_success))
        }
        val uri = intentValue.data
        if (uri != null) {
            val action = uri.getQueryParameter("action")
            val jump = uri.getQueryParameter("jump")
            if (uri.getBooleanQueryParameter("upgrade", false)) {
                (requireActivity() as BaseSwipeBackActivity).execUpdateCheck()
            }
            if (uri.getBooleanQueryParameter("open", false)) {
                openCustomerService()
            }
            if (action.equals("connect", ignoreCase = true)) {
                startStyle = "scheme"
                requestVpnPermission()
            } else if (action.equals("disConnect", true)) {
                disconnectVpn()
            }
            if (!TextUtils.isEmpty(jump)) {
                if (jump!!.startsWith("http", true)) {
                    val context = requireContext()
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jump))
                    if (webIntent.resolveActivity(context.packageManager) != null) {
                        try {
                            context.startActivity(webIntent)
                        } catch (e: Exception) {
                            LogFile.log("startActivity Unexpected Exception caught: $e")
                        }
                    }
                }
            }
            // The URI is cleared after handling, so a later call with the same intent object, such
            // as from bindView on a new view, does not repeat the actions.
            intentValue.data = null
        }
    }

    /**
     * Two-step in-app review: requestReviewFlow fetches a ReviewInfo, then launchReviewFlow runs
     * with the activity on the main thread. Task failures become Rx errors, and both outcomes are
     * only logged.
     */
    fun launchGoogleReview() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val reviewFlowDisposable = Observable.create(ObservableOnSubscribe<Pair<ReviewManager, ReviewInfo>> { emitter ->
            val googleReviewManager = ReviewManagerFactory.create(getLetsApplication())
            googleReviewManager.requestReviewFlow().addOnCompleteListener {
                if (it.isSuccessful) {
                    emitter.onNext(Pair(googleReviewManager, it.result))
                } else {
                    emitter.onError(it.exception!!)
                }
            }
        }).subscribeOn(Schedulers.io())
            .flatMap {
                // flatMap starts the launch only after the review info has arrived.
                Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                    it.first.launchReviewFlow(requireActivity(), it.second)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                emitter.onNext(true)
                            } else {
                                emitter.onError(task.exception!!)
                            }
                        }
                }).subscribeOn(AndroidSchedulers.mainThread())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    LogFile.log("Google Review Success")
                },
                {
                    LogFile.log("Google Review Failed: $it")
                },
            )
        addToDisposable(reviewFlowDisposable, this.autoDisposable)
    }

    /**
     * Shown when the consent screen cannot be launched; it uses the same isDialogShowing guard as
     * the update and conflict dialogs.
     */
    fun showVpnModuleError() {
        if (isDialogShowing) {
            return
        }

        if (canShowDialog()) {
            val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
                setCancelable(false)
                setMessage(requireContext().resources.getString(R.string.dialog_desc_vpn_module))
                setTitle(requireContext().resources.getString(R.string.dialog_title_error))
                setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_ok)) { dialog, which ->
                }
                setOnDismissListener {
                    isDialogShowing = false
                }
            }

            val alertDialog = dialogBuilder.create().apply {
                setOnShowListener {
                    isDialogShowing = true
                }
                show()
            }

            UiUtils.styleDialogButtons(requireContext(), alertDialog)
        }
    }

    /**
     * Launches the consent screen for a result under vpnRequestCode. A null intent is replaced by
     * a fresh prepare call, and the intent actually used is saved for the denial dialog. Any
     * exception shows the module-error dialog and reports Tip_Error_Lack.
     */
    fun startVpnPermission(permissionIntent: Intent?) {
        try {
            val preparedIntent = permissionIntent ?: VpnService.prepare(requireContext())
            vpnPrepareIntent = preparedIntent
            startActivityForResult(preparedIntent, vpnRequestCode)
        } catch (e: Exception) {
            LogFile.log("vpn perm e: ${e.message}")
            showVpnModuleError()
            AnalyticsTracker.dispatchEvent(EventParams(), 3, "Tip_Error_Lack")
        }
    }

    fun onAfterRegister() {

    }

    fun refreshLauncherBadge(isShow: Boolean) {

    }
}
