/*
 * Wraps an Observable so that a non-cancelable loading dialog appears on subscribe and closes on
 * the first item, on error, or when the stream terminates or is disposed. Each call to create
 * makes one holder that every stream built with that transformer shares. The show step stores a
 * weak reference to the dialog there, and each dismiss step reads it back. Dismissing a dialog
 * that is already closed or already collected therefore does nothing.
 */
package app.res

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import java.lang.ref.WeakReference
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import com.calveria.wifi.vpn.free.R.layout as LayoutRes

object LoadingDialogTransformer {
    fun <T : Any> create(): ObservableTransformer<T, T> {
        // All streams this transformer is composed into share this holder, and each subscribe that
        // shows a dialog replaces the stored reference.
        val dialogRef = Ref.ObjectRef<WeakReference<Dialog>>()

        return ObservableTransformer { upstream ->
            upstream.doOnSubscribe { showLoadingDialog(dialogRef, it) }
                .doOnNext { dismissLoadingDialog(dialogRef, it) }
                .doOnError { dismissLoadingDialogOnError(dialogRef, it) }
                .doFinally { dismissLoadingDialog(dialogRef, null) }
        }
    }

    private fun showLoadingDialog(
        dialogRef: Ref.ObjectRef<WeakReference<Dialog>>,
        disposable: Disposable,
    ) {
        val activity = LetsBaseApplication.getInstance().currentActivityRef.get()
        // A dialog is shown only when the current activity is a BaseSwipeBackActivity that reports
        // it can host one; otherwise nothing is stored and the dismiss steps find no dialog.
        if (activity != null && activity is BaseSwipeBackActivity && activity.canShowDialog()) {
            val dialog =
                Dialog(activity).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(LayoutRes.layout_click_loading)
                    setCancelable(false)
                    window?.apply {
                        setBackgroundDrawable(ColorDrawable(0x00000000))
                        setDimAmount(0.1f)
                    }
                }
            // The weak reference keeps the holder from holding the dialog, and through it the
            // activity, in memory.
            dialogRef.element = WeakReference(dialog)
            dialog.show()
        }
    }

    private fun dismissLoadingDialog(
        dialogRef: Ref.ObjectRef<WeakReference<Dialog>>,
        result: Any?,
    ) {
        dialogRef.element
            ?.get()
            ?.apply {
                // The isShowing check keeps repeated calls from onNext, onError and doFinally
                // harmless.
                if (isShowing) dismiss()
            }
    }

    private fun dismissLoadingDialogOnError(
        dialogRef: Ref.ObjectRef<WeakReference<Dialog>>,
        throwable: Throwable,
    ) {
        dialogRef.element
            ?.get()
            ?.apply {
                if (isShowing) dismiss()
            }
    }
}
