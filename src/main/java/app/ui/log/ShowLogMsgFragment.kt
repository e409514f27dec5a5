/*
 * Shows the app's log text on one screen. When the view is bound, it runs the read-log use case
 * under a loading dialog and puts the returned log string into the text view. If the read fails,
 * the error goes to handleError with a retry action that starts the same read again. The view
 * binding exists only between onCreateView and onDestroyView, and every view access goes through
 * mBinding.
 */
package app.ui.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res.LoadingDialogTransformer
import app.service.ServiceContainer
import app.ui.binding.ShowLogMsgBinding
import app.ui.fragment.BaseFragment
import app.ui.fragment.ActionCallback
import app.ui.fragment.addToDisposable
import app.usecase2.ReadLogUseCase
import sdk.core.analytics.AnalyticsReporter

class ShowLogMsgFragment : BaseFragment() {

  /**
   * Set in onCreateView and cleared in onDestroyView. Reading mBinding outside that window throws
   * a NullPointerException through the !! operator.
   */
  private var binding: ShowLogMsgBinding? = null
  private val mBinding: ShowLogMsgBinding
    get() = binding!!

  private fun retryReadLog() {
    readLogFile()
  }

  private fun readLogFile() {
    // The subscription is registered with autoDisposable, and the loading dialog is composed
    // around the request before subscribing.
    ServiceContainer.instance.readLogUseCase
        .execute(ReadLogUseCase.RequestValues())
        .compose(LoadingDialogTransformer.create())
        .subscribe(
            { responseValues -> showLogContent(responseValues) }
        ) { throwable -> onReadLogError(throwable) }
        .addToDisposable(autoDisposable)
  }

  private fun showLogContent(responseValue: ReadLogUseCase.ResponseValue?) {
    // A null response value throws at the !! operator rather than leaving the text unchanged.
    mBinding.showLog.text = responseValue!!.log
  }

  private fun onReadLogError(throwable: Throwable) {
    // The retry callback calls readLogFile again, so each retry issues a fresh request and shows
    // the loading dialog again.
    handleError(
        throwable,
        true,
        null,
        object : ActionCallback {
          override fun onAction() {
            retryReadLog()
          }
        }
    )
  }

  override fun bindView(
      rootView: View,
      savedInstanceState:
      Bundle?
  ) {
    AnalyticsReporter.trackScreen(
        "ShowLogMsgFragment",
        ShowLogMsgFragment::class.java.toString()
    )
    // The read runs on every bindView, so a recreated view always loads the log anew.
    readLogFile()
  }

  override val rootView: View? get() {
    return mBinding.contentRoot
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = ShowLogMsgBinding.inflate(inflater, container, false)
    return mBinding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }
}
