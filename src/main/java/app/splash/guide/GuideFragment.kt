/*
 * Runs the cold-start splash flow. When the stored Login_Success flag is true it goes straight to
 * HomeActivity. Otherwise it records a one-time install event, starts a background device report
 * and begins a login. A successful login leads to the cold-start ad check, which navigates home
 * after the ad or on any failure. A failed login is kept in registerError and shown as a dialog
 * whose retry buttons call loginAccount again. State that lasts across launches lives in flags in
 * LetsBaseApplication.mmkv, while the binding exists only between onCreateView and onDestroyView.
 */
package app.splash.guide

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.ads.config.AdScene
import app.country.ValueHolder
import app.service.ServiceContainer
import app.ui.binding.GuideBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.addToDisposable
import app.usecase2.LoginUseCase
import app.helper.ExternalIntents
import app.helper.LogFile
import app.helper.SimulatorDetector
import app.helper.UiUtils
import app.helper.logMessage
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import ads.manager.LetsAdsManager
import api.request.ApiAgentManager
import com.calveria.wifi.vpn.free.R
import com.calveria.wifi.vpn.free.pages.home.HomeActivity
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.APIUpgradeException
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import sdk.core.analytics.AnalyticsReporter
import sdk.core.analytics.AnalyticsTracker
import sdk.core.analytics.EventParams

class GuideFragment : BaseFragment() {

    /**
     * Holds the view binding only while the view exists; onDestroyView clears it so the fragment
     * does not keep a destroyed view alive.
     */
    private var _binding: GuideBinding? = null

    /**
     * Last login failure, written only by the login error callback and read by showLoginError;
     * each new failure overwrites it, and nothing here resets it to null.
     */
    var registerError: Throwable? = null

    override val rootView: View?
        get() = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so the progress-bar callbacks in
     * loginAccount must run while the view exists.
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
        startGuide()
    }

    /**
     * A new intent reruns the whole flow; the install event still fires only once because of its
     * stored flag, but login and the device report run again.
     */
    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        startGuide()
    }

    internal fun startGuide() {
        AnalyticsReporter.trackScreen("GuideFragment", GuideFragment::class.java.toString())

        // A stored successful login skips the install event, the device report and the login
        // request entirely.
        if (LetsBaseApplication.mmkv.getBoolean("Login_Success", false)) {
            navigateToHome()
        } else {
            // 上报首次安装埋点
            if (!LetsBaseApplication.mmkv.getBoolean("had_trigger_install_event", false)) {
                // The first-install time in milliseconds is stored before the event is sent.
                ValueHolder.value = System.currentTimeMillis()
                val eventParams = EventParams()
                eventParams.put("Time", 0L)
                eventParams.put("Returner", false)
                AnalyticsTracker.trackEvent(eventParams, 3, "Installed")
                // The flag is set after tracking, so later launches skip this block.
                LetsBaseApplication.mmkv.putBoolean("had_trigger_install_event", true)
            }

            // The device report runs on an io thread and does not wait for, or affect, the login
            // that follows.
            startDeviceInfoReport()
            loginAccount()
        }
    }

    /**
     * Sends device analytics off the main thread in a fixed order: device details, then the
     * isSimulator-based result, then a second result from SimulatorDetector.isSimulatorDevice. The
     * source emits only true and never completes; the success callback ignores the value.
     * Exceptions thrown inside create, including requireContext failing once the fragment is
     * detached, reach the error callback, which only logs them.
     */
    fun startDeviceInfoReport() {
        Observable.create<Boolean> { emitter ->
                val eventParams = EventParams()
                eventParams.put("fileDir", requireContext().filesDir.toString())
                eventParams.put("Brand", android.os.Build.BRAND)
                eventParams.put("Model", android.os.Build.MODEL)
                eventParams.put("SystemV", android.os.Build.VERSION.RELEASE)
                eventParams.put("phoneDevice", android.os.Build.DEVICE)
                AnalyticsTracker.trackEvent(eventParams, 3, "UserDeviceInfo")

                // isSimulator is true when SimulatorDetector.isRealDevice returns false; only the
                // other branch also sends DLG_Register_Avater.
                val simChecked = isSimulator()
                if (simChecked) {
                    var eventParm: EventParams = EventParams()
                    eventParm.put("Result", "False")
                    AnalyticsTracker.trackEvent(eventParm, 3, "Check_Avater_Request")
                } else {
                    var eventParm: EventParams = EventParams()
                    eventParm.put("Result", "True")
                    AnalyticsTracker.trackEvent(eventParm, 3, "Check_Avater_Request")
                    eventParm = EventParams()
                    AnalyticsTracker.trackEvent(eventParm, 3, "DLG_Register_Avater")
                }

                var eventParm: EventParams = EventParams()
                eventParm.put(
                    "Result",
                    if (SimulatorDetector.isSimulatorDevice(requireContext()))
                        "True"
                    else
                        "False")
                AnalyticsTracker.trackEvent(eventParm, 3, "Check_Simulator_Request")
                emitter.onNext(true)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { res -> },
                { throwable ->
                    LogFile.log("checkCurrentEnvAsync error", throwable)
                })
    }

    internal fun isSimulator(): Boolean {
        return !SimulatorDetector.isRealDevice(requireContext())
    }

    /**
     * Runs the login use case. The progress bar is shown on subscribe and hidden on the first
     * emitted item or on error. Success hands off to the ad check. Failure stores the error and
     * opens a dialog. Both retry handlers in the companion call this method again.
     */
    internal fun loginAccount() {
        ServiceContainer.instance
            .loginUseCase
            .execute(
                LoginUseCase.RequestValues())
            .doOnSubscribe({ disposable ->
                binding.progressBar2.setVisibility(View.VISIBLE)
            })
            .doOnNext { res ->
                binding.progressBar2.setVisibility(View.GONE)
            }
            .doOnError { t ->
                binding.progressBar2.setVisibility(View.GONE)
            }
            .subscribe(
                { response ->
                    checkAdsAndNavigate()
                },
                { t ->
                    registerError = t
                    showLoginError()
                })
            .addToDisposable(autoDisposable)
    }

    /**
     * Picks the cold-start ad scene in priority order. A CONNECTED VPN wins. Otherwise a non-zero
     * first_connected_succeed_tip gives UNLINK, and otherwise FIRST. For example, a disconnected
     * VPN with a stored tip of 0 yields OPEN_COLD_FIRST. isColdStart is a constant used only in
     * the log message.
     */
    internal fun checkAdsAndNavigate() {
        val isColdStart = true
        val isRetentionTip = LetsBaseApplication.mmkv.getLong("first_connected_succeed_tip", 0L) != 0L
        val vpnStatus = ProxyServiceManager.getInstance().getVpnStatusMessage()
        val adsShowTypes =
            if (vpnStatus.state == VpnState.CONNECTED)
                AdScene.OPEN_COLD_LINKED
            else if (isRetentionTip)
                AdScene.OPEN_COLD_UNLINK
            else
                AdScene.OPEN_COLD_FIRST

        val msg =
            "splash windows start[Cold]: " +
                "isColdStart=" +
                isColdStart +
                " adsShowTypes=" +
                adsShowTypes +
                " vpnState.state=" +
                vpnStatus.getStateName()
        logMessage("DLetsAdsGuide", msg)
        LogFile.log(msg)

        // A missing ad id, a failed check, a shown ad and a failed showAd all lead to
        // navigateToHome; only a showAd result of false leaves the splash on screen.
        LetsAdsManager.getInstance()
            .checkAdIdExist(adsShowTypes)
            .subscribe(
                { available ->
                    if (available) {
                        LetsAdsManager.getInstance()
                            .showAd(adsShowTypes)
                            .subscribe(
                                { isShown -> if (isShown) navigateToHome() },
                                { throwable -> navigateToHome() })
                            .addToDisposable(autoDisposable)
                    } else {
                        navigateToHome()
                    }
                },
                { throwable -> navigateToHome() })
            .addToDisposable(autoDisposable)
    }

    /**
     * Starts ad caching for a cold start, then opens HomeActivity with the stored new-user tip as
     * an extra; the tip is an empty string when none is stored.
     */
    internal fun navigateToHome() {
        LetsAdsManager.getInstance().startCacheForStart(true)

        val tip =
            LetsBaseApplication.mmkv
                .getString("new_user_first_login_tip", "")
        val context = requireContext()
        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("new_user_reward_tip", tip)

        // Together with FLAG_ACTIVITY_NO_ANIMATION, this removes the transition so the switch from
        // splash to home has no animation.
        requireActivity().overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task and removes the splash from
        // it, so Back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // If no activity resolves the intent, nothing starts and the splash stays; a failing
        // startActivity is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogFile.log("startActivity Unexpected Exception caught: " + e)
            }
        }
    }

    /**
     * Returns early when no error is stored. An APIUpgradeException with a non-empty message opens
     * the upgrade dialog. A BaseException with code -15 gets a login-failed dialog whose retry may
     * reset the IP list first. Any other BaseException gets a registration dialog whose retry only
     * logs in again. Errors of neither type show nothing.
     */
    internal fun showLoginError() {
        val error = registerError ?: return
        if (error is APIUpgradeException) {
            if (!error.message.isNullOrEmpty()) {
                showUpgradeDialog(error.upgradeInfo)
            }
        } else if (error is BaseException) {
            if (error.code == -15) {
                val builder = AlertDialog.Builder(requireContext(), R.style.DialogStyle)
                // The dialog cannot be cancelled, so the user must choose one of its buttons.
                builder.setCancelable(false)
                builder.setTitle(requireContext().getResources().getString(R.string.dialog_title_login_fail))

                if (error.message != null) {
                    builder.setMessage(error.message)
                } else {
                    // Falls back to the environment-check text only when the message is null; an
                    // empty message is still shown as is.
                    builder.setMessage(requireContext().getResources().getString(R.string.dialog_desc_check_env))
                }
                builder.setPositiveButton(
                    requireContext().getResources().getString(R.string.dialog_btn_retry),
                    { dialog, which -> onRetryClick(error, this, dialog, which) })

                builder.setNegativeButton(
                    requireContext().getResources().getString(R.string.dialog_btn_pay_cancel),
                    null)
                val dialog = builder.create()
                dialog.show()

                // getButton returns the button only after show, so the listener is replaced here;
                // this listener opens support without dismissing the dialog, leaving it on screen.
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.setOnClickListener { view -> onContactClick(this, view) }
                UiUtils.styleDialogButtons(requireContext(), dialog)
            } else {
                val builder = AlertDialog.Builder(requireContext(), R.style.DialogStyle)
                builder.setCancelable(false)
                builder.setTitle(requireContext().getResources().getString(R.string.dialog_title_regist))

                // Unlike the branch above, an empty message also falls back, here to the
                // network-error text.
                if (error.message.isNullOrEmpty()) {
                    builder.setMessage(
                        requireContext()
                            .getResources()
                            .getString(R.string.toast_net_error))
                } else {
                    builder.setMessage(error.message)
                }
                builder.setNegativeButton(
                    requireContext().getString(R.string.menu_cs_intercom),
                    null)
                builder.setPositiveButton(
                    requireContext().getResources().getString(R.string.dialog_btn_retry),
                    { dialog, which -> onRetryAuthClick(this, dialog, which) })
                val dialog = builder.create()
                dialog.show()

                // The same post-show replacement as above: the support button opens support and
                // keeps the dialog open.
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.setOnClickListener { view -> onSupportClick(this, view) }
                UiUtils.styleDialogButtons(requireContext(), dialog)
            }
        }
    }

    companion object {
        private fun onContactClick(fragment: GuideFragment, view: View?) {
            ExternalIntents.openSupport(fragment.requireContext())
        }

        /**
         * Dismisses the dialog first. For a retryable UseCaseException it resets the API IP list
         * and logs in again whether the reset succeeds or fails. Any other error retries the login
         * at once.
         */
        private fun onRetryClick(
            error: Throwable?,
            fragment: GuideFragment,
            dialog: DialogInterface?,
            which: Int,
        ) {
            dialog?.dismiss()
            if (error is UseCaseException && error.retryable) {
                ApiAgentManager.getInstance()
                    .resetIpListAsync()
                    .subscribe(
                        { isSelected -> fragment.loginAccount() },
                        { throwable -> fragment.loginAccount() })
                    .addToDisposable(fragment.autoDisposable)
            } else {
                fragment.loginAccount()
            }
        }

        /**
         * Retries the login without resetting anything, whatever error caused the dialog.
         */
        private fun onRetryAuthClick(
            fragment: GuideFragment,
            dialog: DialogInterface?,
            which: Int,
        ) {
            dialog?.dismiss()
            fragment.loginAccount()
        }

        private fun onSupportClick(fragment: GuideFragment, view: View?) {
            ExternalIntents.openSupport(fragment.requireContext())
        }
    }
}
