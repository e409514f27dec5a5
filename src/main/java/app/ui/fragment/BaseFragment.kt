/*
 * Base for fragments whose host activity handles errors, API dialogs, upgrade prompts and
 * snackbars; the methods here forward to BaseSwipeBackActivity when the host is one. onAttach and
 * onDetach toggle the attached flag that canShowDialog reads, and the final onCreate binds
 * autoDisposable to the lifecycle. The final onViewCreated holds back bindView until the
 * application reports initialisation finished, so subclasses build their views in bindView rather
 * than overriding onViewCreated.
 */
package app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ads.config.DialogInfo
import app.ads.config.UpgradeInfo
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

/**
 * 基础Fragment，把错误、对话框和提示的处理委托给BaseSwipeBackActivity
 */
abstract class BaseFragment : Fragment(), FragmentView {

    protected var attached: Boolean = false

    val autoDisposable = AutoDisposable()

    fun getLetsApplication(): LetsBaseApplication {
        return requireActivity().application as LetsBaseApplication
    }


    /**
     * 是否可以安全地更新界面：Fragment已Attach、Activity未结束，
     * 如果Activity是BaseSwipeBackActivity，还要求它处于前台
     */
    fun canShowDialog(): Boolean {
        // requireActivity throws when the fragment has no activity, so once detached this throws
        // instead of returning false. A BaseSwipeBackActivity host must also pass its own
        // canShowDialog check.
        return (if (requireActivity() is BaseSwipeBackActivity) (requireActivity() as BaseSwipeBackActivity).canShowDialog() && attached else attached) && !requireActivity().isFinishing
    }

    /**
     * 集中处理API错误异常，把处理逻辑委托给BaseSwipeBackActivity
     */
    fun handleError(throwable: Throwable, showToast: Boolean = true, errorMsg: String? = null, callback: ActionCallback? = null): Boolean {
        if (activity is BaseSwipeBackActivity) {
            return (activity as BaseSwipeBackActivity).handleError(throwable, showToast, errorMsg, callback)
        }
        // Hosts that are not a BaseSwipeBackActivity show nothing, and the call returns false.
        return false
    }

    /**
     * 接收API不同状态下弹出的对话框
     */
    fun showApiResponseDialog(apiDialogInfo: DialogInfo) {
        if (activity is BaseSwipeBackActivity) {
            (activity as BaseSwipeBackActivity).showApiResponseDialog(apiDialogInfo)
        }
    }

    /**
     * 通过Activity显示Snackbar提示
     *
     */
    fun showSnackBar(message:String?,showTime: Int? = null, showCancel: Boolean = false) {
        // Null or empty messages are dropped. The cast below requires a BaseSwipeBackActivity host
        // and throws otherwise.
        if (com.google.common.base.Strings.isNullOrEmpty(message)) return
        (requireActivity() as BaseSwipeBackActivity).showSnackBar(message,showTime,showCancel)
    }

    /**
     *  接收到升级提示数据后,用于弹出对应的升级信息
     */
    fun showUpgradeDialog(apiUpgradeInfo: UpgradeInfo) {
        if (activity is BaseSwipeBackActivity) {
            (activity as BaseSwipeBackActivity).showApiUpgradeDialog(apiUpgradeInfo)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoDisposable.bindLifecycle(lifecycle)
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // 应用初始化完成后再绑定视图
        if (getLetsApplication().isInitFinished) {
            bindView(view, savedInstanceState)
        } else {
            // The subscription is registered with autoDisposable. An init error is ignored, so in
            // that case bindView never runs.
            getLetsApplication().initObservable().subscribe({
                bindView(view, savedInstanceState)
            }, {
                // 忽略初始化失败
            }).addToDisposable(autoDisposable)
        }
    }

    fun setupWithIntent(intent: Intent?) {
        autoDisposable.bindLifecycle(lifecycle)
        // Subclasses read intent data in handleIntent, whose default does nothing.
        handleIntent(intent)
    }

    open fun handleIntent(intent: Intent?) {
        // 子类实现处理IntentData的逻辑
    }

    open fun onNewIntent(intent: Intent?) {}
}
