/*
 * Runs the notices screen. bindView sets up the toolbar and status bar colour, wires
 * swipe-to-refresh and the adapter, and then starts the first load with a loading dialog.
 * Pull-to-refresh reloads with needRefresh set and shows the refresh spinner instead of the
 * dialog. A response either fills the list or shows the no-data view, and it may also open an
 * API-supplied dialog. Tapping a notice opens its dialog and then asks the mark-read use case to
 * mark it by number. notifies and adapter are shared between the load path and bindView.
 */
package app.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.config.Notice
import app.helper.NotificationDialogs
import app.helper.UiUtils
import app.res.LoadingDialogTransformer
import app.service.ServiceContainer
import app.ui.binding.NotifyBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.ActionCallback
import app.ui.fragment.addToDisposable
import app.usecase2.GetNotifyDataUseCase
import app.usecase2.MarkNotifyReadUseCase
import com.calveria.wifi.vpn.free.R
import com.jaeger.library.StatusBarUtil
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import sdk.core.analytics.AnalyticsReporter

class NotifyFragment : BaseFragment() , SwipeRefreshLayout.OnRefreshListener, NotifyAdapter.OnNotifyClickListener {

  /**
   * Holds the last non-empty list. An empty or null response does not clear it; it only hides the
   * RecyclerView.
   */
  private var notifies: List<Notice>? = null
  private var adapter: NotifyAdapter? = null

  private var binding: NotifyBinding? = null
  private val mBinding: NotifyBinding
    get() = binding!!

  private fun onLoadError(throwable: Throwable) {
    // Used for mark-read failures. It passes false and no retry callback, unlike the load error
    // paths.
    handleError(throwable, false)
  }

  private fun onNavigateBack(view: View) {
    requireActivity().finish()
  }

  private fun refreshNotifyList(notifyList: List<Notice>?) {
    // Example: a response with 0 notices shows linearNoData and hides the list. The adapter keeps
    // its previous rows, which stay hidden.
    if (notifyList != null && notifyList.size > 0) {
      mBinding.recyclerViewNotify.visibility = View.VISIBLE
      mBinding.linearNoData.visibility = View.GONE
      notifies = notifyList
      adapter?.setNotifies(notifies)
      adapter?.notifyDataSetChanged()
    } else {
      mBinding.linearNoData.visibility = View.VISIBLE
      mBinding.recyclerViewNotify.visibility = View.GONE
    }
  }

  private fun retryGetNotifies(
    initLoading: Boolean,
    needRefresh: Boolean
  ) {
    loadNotifies(initLoading, needRefresh)
  }

  /**
   * Two modes. initLoading = true is the first load: the loading dialog is composed in and the
   * spinner is left alone. initLoading = false is a swipe: no dialog, and the spinner is turned on
   * at subscribe. needRefresh goes into the use case request.
   */
  private fun loadNotifies(
    initLoading: Boolean,
    needRefresh: Boolean
  ) {
    var observable =
        ServiceContainer.instance.getNotifyDataUseCase.execute(GetNotifyDataUseCase.RequestValues(needRefresh))
    if (initLoading) {
      observable = observable.compose(LoadingDialogTransformer.create())
    }
    observable
        .doOnSubscribe {
          // The spinner is already showing when the swipe gesture calls onRefresh. Setting it
          // again here also covers reloads that are not started by a gesture.
          if (!initLoading) {
            mBinding.refreshNotifyList.isRefreshing = true
          }
        }
        .doOnNext({

          // The spinner is stopped on the first emission and on error, whichever comes first. The
          // isRefreshing check means an initial load that never started it does nothing.
          if (mBinding.refreshNotifyList.isRefreshing) {
            mBinding.refreshNotifyList.isRefreshing = false
          }
        })
        .doOnError {
          if (mBinding.refreshNotifyList.isRefreshing) {
            mBinding.refreshNotifyList.isRefreshing = false
          }
        }
        .subscribe(

            {
              onNotifiesLoaded(
                  initLoading,
                  needRefresh,
                  it
              )
            },
            { onNotifiesLoadError(needRefresh, initLoading, it) }
        )
        .addToDisposable(autoDisposable)
  }

  private fun onNotifiesLoaded(
      initLoading: Boolean,
      needRefresh: Boolean,
      responseValue: GetNotifyDataUseCase.ResponseValue?
  ) {
    val callback: ActionCallback
    // A null response is reported as BaseException(-10, null). Its retry repeats the load with the
    // same initLoading and needRefresh values.
    if (responseValue == null) {
      callback = object : ActionCallback {
        override fun onAction() {
          retryGetNotifies(initLoading, needRefresh)
        }
      }
      handleError(
          BaseException(-10, null),
          true,
          null,
          callback
      )
    } else {
      refreshNotifyList(responseValue.notifies)
      // The API dialog is shown after the list or the no-data view has been updated, and only when
      // the response carries one.
      val notifyDialogInfo = responseValue.apiDialogInfo
      if (notifyDialogInfo != null) {

        showApiResponseDialog(notifyDialogInfo)
      }
    }
  }

  private fun onNotifiesLoadError(
    needRefresh: Boolean,
    initLoading: Boolean,
    throwable: Throwable
  ) {
    val callback: ActionCallback = object : ActionCallback {
      override fun onAction() {
        retryGetNotifies(initLoading, needRefresh)
      }
    }
    // needRefresh is passed as handleError's second argument, so a swipe refresh (true) and the
    // first load (false) reach it differently. The retry reuses both flags.
    handleError(throwable, needRefresh, null, callback)
  }

  private fun markNotifyAsRead(number: String) {
    ServiceContainer.instance.markNotifyReadUseCase
        .execute(MarkNotifyReadUseCase.RequestValues(number))
        .subscribe({
          onMarkReadSuccess(
              it)
        })
        { throwable -> onLoadError(throwable) }
        .addToDisposable(autoDisposable)
  }

  private fun onMarkReadSuccess(responseValue: MarkNotifyReadUseCase.ResponseValue?) {}

  /**
   * The notice dialog opens before the mark-read request. A notice with a null number is shown but
   * never marked. The adapter has already hidden its unread icon.
   */
  override fun onItemClick(clickNotify: Notice) {
    NotificationDialogs.showNotifyDialog(requireContext(), clickNotify)
    val number = clickNotify.number ?: return
    markNotifyAsRead(number)
  }

  override fun onRefresh(){
    // Equivalent to a swipe load: no loading dialog, spinner shown, needRefresh = true.
    loadNotifies(false, true)
  }

  override fun bindView(
      rootView: View,
      savedInstanceState:
      Bundle?
  ) {
    AnalyticsReporter.trackScreen(
        "NotifyFragment",
        NotifyFragment::class.java.toString()
    )

    (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(mBinding.notifyToolbar)
    (requireActivity() as BaseSwipeBackActivity).supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setElevation(
          UiUtils.dpToPx(
              requireContext(),
              4f
          )
      )
    }
    // The toolbar's up arrow finishes the hosting activity rather than popping the fragment.
    mBinding.notifyToolbar.setNavigationOnClickListener { onNavigateBack(it) }
    UiUtils.setTranslucentStatus(requireActivity())

    StatusBarUtil.setColor(
      requireActivity(),
      ContextCompat.getColor(requireContext(), R.color.status_bar_blue)
    )
    mBinding.notifyToolbar.setBackgroundResource(R.drawable.base_toolbar_bg_connected)

    // Registers this fragment as the listener, so pull gestures reach onRefresh.
    mBinding.refreshNotifyList.setOnRefreshListener(this)

    // The adapter is built from the fragment's current notifies. After a view is recreated, rows
    // from the previous load can show until the new load replaces them.
    adapter = NotifyAdapter(requireContext(), notifies)
    adapter?.setOnNotifyClickListener(this)
    mBinding.recyclerViewNotify.apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(requireContext())
      itemAnimator = DefaultItemAnimator()
      adapter = this@NotifyFragment.adapter
    }
    // First load: loading dialog shown, needRefresh = false.
    loadNotifies(true, false)
  }

  override val rootView: View? get() {
    return mBinding.contentRoot
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = NotifyBinding.inflate(inflater, container, false)
    return mBinding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // After this, any mBinding access throws until onCreateView inflates a new binding.
    binding = null
  }
}
