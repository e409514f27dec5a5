/*
 * Screen for choosing a line and the stream mode. Lines come from an account load chained into a
 * line-data load, and each result replaces the shared list and rebinds LineAdapter. The adapter's
 * click callback returns here to save the chosen key and, while connected, to call retryUpdate.
 * The two mode buttons flip the application-wide isGlobalStreamMode flag in a similar way. Query
 * parameters on the launching or new intent can start an update check, open support or open an
 * external http link.
 */
package app.lines

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.config.LineBean
import app.country.CountryLookup
import app.helper.LogFile
import app.helper.NotificationDialogs
import app.helper.UiUtils
import app.network.ProxyServiceManager
import app.network.ProxyServiceManager.VpnState
import app.res.LoadingDialogTransformer
import app.service.ServiceContainer
import app.ui.binding.SelectLineBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.ActionCallback
import app.ui.fragment.addToDisposable
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoadLineDataUseCase
import com.calveria.wifi.vpn.free.R
import com.jaeger.library.StatusBarUtil
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import sdk.core.analytics.AnalyticsReporter

class SelectLineFragment : BaseFragment(), LineAdapter.OnLineSelectListener,
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {


    /**
     * Set in onCreateView and cleared in onDestroyView. Any read through binding outside that span
     * throws.
     */
    private var _binding: SelectLineBinding? = null
    private lateinit var lineAdapter: LineAdapter
    private val lineList: MutableList<Pair<String, Set<String>>> = ArrayList()

    private val binding: SelectLineBinding
        get() = _binding!!

    /**
     * Runs while _binding is set. The adapter gets its listener before it is attached, the mode
     * toggle is drawn from the current flag, and the intent is handled before the first load.
     */
    override fun bindView(view: View, bundle: Bundle?) {
        AnalyticsReporter.trackScreen(
            "SelectLineFragment",
            SelectLineFragment::class.java.toString()
        )
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(binding.selectLineToolbar)
        val bar = (requireActivity() as BaseSwipeBackActivity).supportActionBar
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setElevation(UiUtils.dpToPx(requireContext(), 4f))
        }
        binding.selectLineToolbar.setNavigationOnClickListener { requireActivity().finish() }
        UiUtils.setTranslucentStatus(requireActivity())
        StatusBarUtil.setColor(requireActivity(), ContextCompat.getColor(requireContext(), R.color.status_bar_blue))
        binding.selectLineToolbar.setBackgroundResource(R.drawable.base_toolbar_bg_connected)

        // The adapter keeps this same list instance. refreshUIByLineData changes it in place, so
        // no new adapter is needed.
        lineAdapter = LineAdapter(requireContext(), lineList)
        lineAdapter.setOnLineSelectListener(this)

        val rv = binding.selectLineRv
        rv.setHasFixedSize(true)
        rv.setItemAnimator(DefaultItemAnimator())
        rv.setLayoutManager(LinearLayoutManager(requireContext()))
        rv.setAdapter(lineAdapter)

        val viewBinding = binding
        viewBinding.selectLineRefresh.setOnRefreshListener(this)

        viewBinding.includeMethodSwitch.layoutStreamModeFullMask.setOnClickListener(this)
        viewBinding.includeMethodSwitch.layoutStreamModeAutoMask.setOnClickListener(this)

        updateStreamModeView(LetsBaseApplication.instance.isGlobalStreamMode)

        // Handle Intent if present
        this.handleIntentData(requireActivity().intent)

        // First load: shows the loading dialog, shows no swipe spinner and passes false for
        // isRefreshDataFromRemote to both use cases.
        loadLines(true, false, false)
    }

    override val rootView: View
        get() = binding.contentRoot

    override fun onRefresh() {
        // Pull-to-refresh: no loading dialog, the spinner is managed by the stream, and true is
        // passed for isRefreshDataFromRemote.
        loadLines(false, true, true)
    }

    override fun onLineSelected(line: Pair<String, Set<String>>, position: Int, isChecked: Boolean) {
        // While the connection is starting or stopping, the choice is refused with a three-second
        // snackbar, and neither the adapter nor the preferences change.
        if (ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.STARTING ||
            ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.STOPPING
        ) {
            showSnackBar(
                this.resources.getString(R.string.dialog_desc_conflict),
                3000,
                true
            )
            return
        }

        // The adapter calls this only with isChecked false, so selectItem checks this row and
        // unchecks all others.
        lineAdapter.selectItem(position, isChecked)
        // Position 0 is the auto row. Picking any other row clears both auto-connect country
        // preferences.
        if (position != 0) {
            LetsBaseApplication.getPreferences().putString("net_line_auto_connect_country", "")
            LetsBaseApplication.getPreferences().putString("net_line_auto_connect_country_code", "")
        }

        // This saved key is what LineAdapter falls back to when its check map has no true entry.
        LetsBaseApplication.getPreferences().putString("user_select_line_area", line.first)
        // Only while connected is the change announced and retryUpdate called. In any other state
        // the key is only saved.
        if (ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.CONNECTED) {
            // display a toast
            var toastText: String
            // The key "00" fills the toast_loc_country_chg template with the auto-offline text
            // instead of a country name.
            if (line.first == "00") {
                toastText = this.resources.getString(R.string.toast_loc_country_chg)
                toastText = String.format(toastText, this.resources.getString(R.string.main_node_auto_offline))
            } else {
                toastText = this.resources.getString(R.string.toast_loc_country_chg)
                toastText =
                    String.format(toastText, CountryLookup.getCountryName(line.first))
            }
            showSnackBar(toastText, 3000, true)
            ProxyServiceManager.getInstance().retryUpdate()
        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        handleIntentData(intent)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_stream_mode_full_mask -> {
                // Tapping the mode already in effect returns early here, and toggleStreamMode
                // repeats the same guard.
                if (LetsBaseApplication.instance.isGlobalStreamMode) return
                toggleStreamMode(true)
            }

            R.id.layout_stream_mode_auto_mask -> {
                if (!LetsBaseApplication.instance.isGlobalStreamMode) return
                toggleStreamMode(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        _binding = SelectLineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding must not be read until onCreateView runs again.
        _binding = null
    }

    /**
     * Shows exactly one of the on/off layouts and makes the active label white. For example, true
     * shows layoutStreamModeOn, hides layoutStreamModeOff and whitens textStreamModeOn.
     */
    fun updateStreamModeView(isStreamMode: Boolean) {
        val llBinding = binding.includeMethodSwitch

        llBinding.layoutStreamModeOn.visibility = if (isStreamMode) View.VISIBLE else View.GONE
        llBinding.layoutStreamModeOff.visibility = if (isStreamMode) View.GONE else View.VISIBLE

        llBinding.textStreamModeOn.setTextColor(
            if (isStreamMode) {
                ContextCompat.getColor(
                    requireContext(),
                    R.color.common_white
                )
            } else ContextCompat.getColor(requireContext(), R.color.stream_mode_common_color)
        )
        llBinding.textStreamModeOff.setTextColor(
            if (!isStreamMode) {
                ContextCompat.getColor(
                    requireContext(),
                    R.color.common_white
                )
            } else ContextCompat.getColor(requireContext(), R.color.stream_mode_common_color)
        )

        // The backgrounds swap: the full mask gets the on style in stream mode, and the auto mask
        // gets it otherwise.
        llBinding.layoutStreamModeFullMask.setBackgroundResource(if (isStreamMode) R.drawable.button_board_stream_mode_on else R.drawable.button_board_stream_mode_off)
        llBinding.layoutStreamModeAutoMask.setBackgroundResource(if (isStreamMode) R.drawable.button_board_stream_mode_off else R.drawable.button_board_stream_mode_on)
    }

    fun toggleStreamMode(isStream: Boolean) {
        // Does nothing when asked for the mode already set, for example isStream true while
        // isGlobalStreamMode is already true.
        if ((!isStream && !LetsBaseApplication.instance.isGlobalStreamMode) ||
            (isStream && LetsBaseApplication.instance.isGlobalStreamMode)
        ) {
            return
        }

        // Each branch flips the flag, redraws the toggle and shows a snackbar for the new mode.
        // retryUpdate runs only while connected.
        if (!LetsBaseApplication.instance.isGlobalStreamMode) {
            LetsBaseApplication.instance.isGlobalStreamMode = true
            updateStreamModeView(true)
            showSnackBar(
                requireContext().getString(R.string.toast_loc_global),
                3000, true
            )
            if (ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.CONNECTED) {
                ProxyServiceManager.getInstance().retryUpdate()
            }
        } else {
            LetsBaseApplication.instance.isGlobalStreamMode = false
            updateStreamModeView(false)
            showSnackBar(
                requireContext().getString(R.string.toast_loc_smart),
                3000, true
            )
            if (ProxyServiceManager.getInstance().vpnStatusMessage.state == VpnState.CONNECTED) {
                ProxyServiceManager.getInstance().retryUpdate()
            }
        }
    }

    /**
     * The intent is read both from bindView and from handleIntent. Supported query parameters are
     * "upgrade", "open" and "jump".
     */
    fun handleIntentData(intent: Intent?) {
        if (intent != null) {
            val data = intent.data
            if (data != null) {
                // Extract Jump Data
                val jumpPath = data.getQueryParameter("jump")
                // Each query parameter is handled on its own, so one URI can start the update
                // check, the support dialog and the link together.
                val isMandatoryUpgrade = data.getBooleanQueryParameter("upgrade", false)
                if (isMandatoryUpgrade) {
                    (requireActivity() as BaseSwipeBackActivity).execUpdateCheck()
                }

                val isOpenSupport = data.getBooleanQueryParameter("open", false)
                if (isOpenSupport) {
                    NotificationDialogs.openSupport(requireContext())
                }
                // Only jump values beginning with http, in any letter case, are opened. Other
                // non-empty values are ignored.
                if (!TextUtils.isEmpty(jumpPath) && jumpPath != null
                    && jumpPath.startsWith("http", ignoreCase = true)
                ) {
                    // Open the link in an external viewer if one is available
                    val context = requireContext()
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jumpPath))
                    // The launch is skipped when no activity can handle the view intent. An
                    // exception from the launch is logged, not thrown.
                    if (viewIntent.resolveActivity(context.packageManager) != null) {
                        try {
                            context.startActivity(viewIntent)
                        } catch (e: Exception) {
                            LogFile.log("startActivity Unexpected Exception caught: " + e)
                        }
                    }
                }
                // Clearing the data stops the same URI from being handled a second time, since
                // both bindView and handleIntent call this method.
                intent.data = null
            }
        }
    }

    /**
     * The list is replaced in place: clear, then addAll, then a full rebind. The checked row is
     * taken again from the saved area, as the rows' order may have changed.
     */
    fun refreshUIByLineData(lineBean: LineBean) {
        lineList.clear()
        // Rows are the pairs from getCountryIpGroups in their given order, so the first pair
        // becomes the adapter's auto row.
        lineList.addAll(lineBean.getCountryIpGroups())
        lineAdapter.setCheckedStates(HashMap())
        lineAdapter.notifyDataSetChanged()

    }

    /**
     * 加载线路列表
     */
    fun loadLines(
        isShowLoading: Boolean,
        isShowRefreshing: Boolean,
        isRefreshDataFromRemote: Boolean
    ) {
        // The line-data request is built only after the account use case emits, once per emission.
        // The same remote flag goes to both use cases.
        var observable = ServiceContainer.instance.loadAccountUseCase
            .execute(LoadAccountUseCase.LoadAccountRequestValues(isRefreshDataFromRemote))
            .flatMap {
                ServiceContainer.instance.loadLineDataUseCase.execute(
                    LoadLineDataUseCase.RequestValues(
                        isRefreshDataFromRemote
                    )
                )
            }

        if (isShowLoading) {
            // The loading dialog wraps the whole chain, account step included.
            observable = observable.compose(LoadingDialogTransformer.create())
        }

        observable = observable
            .doOnSubscribe {
                // The spinner is forced on at subscription when refreshing is requested.
                if (isShowRefreshing) {
                    binding.selectLineRefresh.setRefreshing(true)
                }
            }
            .doOnNext {
                // The spinner is cleared on the first value or on any error, and that includes a
                // 304 error that is dropped below.
                if (isShowRefreshing && binding.selectLineRefresh.isRefreshing) {
                    binding.selectLineRefresh.setRefreshing(false)
                }
            }
            .doOnError {
                if (isShowRefreshing && binding.selectLineRefresh.isRefreshing) {
                    binding.selectLineRefresh.setRefreshing(false)
                }
            }

        // Each result replaces the list, then shows any dialog carried by the API response.
        val subscription = observable.subscribe({ response ->
            refreshUIByLineData(response.lineBean)
                response.apiDialogInfo?.let {
                    showApiResponseDialog(
                        it
                    )
                }
            }) { t: Throwable ->
                if (!(t is BaseException && t.code == 304)) {
                    // A BaseException with code 304 is dropped with no message. Any other error
                    // goes to handleError with a retry action.
                    handleError(
                        t,
                        true,
                        null,
                        object : ActionCallback {
                            override fun onAction() {
                                // The retry repeats the load with the same three flags as the
                                // failed call.
                                loadLines(
                                    isShowLoading,
                                    isShowRefreshing,
                                    isRefreshDataFromRemote
                                )
                            }
                        })
                }
            }

        addToDisposable(subscription, autoDisposable)
    }
}
