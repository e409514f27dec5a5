/*
 * A base swipe-back activity that holds shared page plumbing. It pins the font scale to 1.0, holds
 * back subclass setup until application init finishes, and shows snackbars and dialogs for app
 * updates, server notices and errors. onCreate sets the layout and binds the AutoDisposable to the
 * lifecycle, then calls onActivityCreate, which by default forwards to initContent.
 * execUpdateCheck passes the update use case result to showUpdateDialog and showApiResponseDialog,
 * and sends failures to handleError with a retry callback that runs the check again. The update
 * and notice dialogs first ask canShowDialog, which reads the isResumed flag kept by onResume and
 * onPause, and they keep the open dialog in a field that a dismiss listener clears.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calveria.wifi.vpn.free.R
import app.client.core.common.helper.DownloadHelper
import app.helper.ExternalIntents
import app.helper.LogFile
import app.helper.UiUtils
import app.service.ServiceContainer
import api.request.ApiAgentManager
import app.ads.config.DialogInfo
import app.ads.config.UpgradeInfo
import app.usecase2.UpdateInfoUseCase
import app.ui.fragment.ActionCallback
import app.ui.fragment.FragmentView
import app.ui.fragment.addToDisposable
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.topshow.snackbar.TopSnackbar
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.data.bean.UpdateInfo
import com.valtavo.logic.core.exception.APIUpgradeException
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.exception.RidNotMatchException
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

/**
 * Subclasses supply getLayoutId and put their setup in initContent or onActivityCreate rather than
 * onCreate, because those hooks run only once application init has finished.
 */
abstract class BaseSwipeBackActivity : SwipeBackActivity() {

    /**
     * Collects this page's Rx subscriptions; it is bound to the lifecycle in onCreate and exposed
     * to subclasses through autoDisposable.
     */
    private val disposable = AutoDisposable()
    /**
     * Holds the open dialog from either showUpdateDialog or showApiUpgradeDialog; while it is
     * non-null, both methods return at once, so only one of the two can be open at a time.
     */
    private var updateDialog: Dialog? = null
    /**
     * Holds the open dialog from showApiResponseDialog; this field is separate from updateDialog,
     * so a notice can appear alongside an update dialog.
     */
    private var apiDialog: Dialog? = null

    /**
     * True between onResume and onPause; canShowDialog refuses while it is false, so a dialog
     * requested in the background is dropped, not queued.
     */
    private var isResumed = false

    /**
     * Rewrites any system font scale to 1.0 on the shared configuration before returning, so text
     * ignores the user's font size setting; for example a scale of 1.3 becomes 1.0.
     * updateConfiguration runs only when the scale differs, so later lookups skip it.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources.configuration.fontScale != 1.0f) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }


    /**
     * Return layout resource id of this page, set as the content view in onCreate.
     */
    abstract fun getLayoutId(): Int

    /**
     * Application framework is ready, initialize page.
     */
    open fun onActivityCreate(savedInstanceState: Bundle?) = initContent(savedInstanceState)

    open fun initContent(savedInstanceState: Bundle?) {}

    /**
     * A null intent is dropped here, so onNewIntentReceived always gets a non-null Intent.
     */
    open fun onActivityNewIntent(intent: Intent?) {
        intent?.let { onNewIntentReceived(it) }
    }

    open fun onNewIntentReceived(intent: Intent) {}

    /**
     * A plain cast, which throws ClassCastException if the application object is not a
     * LetsBaseApplication.
     */
    fun letsApp() = application as LetsBaseApplication


    val autoDisposable: AutoDisposable get() {
        return disposable
    }

    /**
     * Walks the fragments from last added to first and returns the first visible one, so the most
     * recently added visible fragment wins; returns null when none is visible.
     */
    open fun findVisibleFragment() : Fragment? {
        val fragments = supportFragmentManager.fragments.asReversed()
        for (fragment in fragments) {
            if (fragment.isVisible) {
                return fragment
            }
        }
        return null
    }

    /**
     * Shows a TopSnackbar at the top of the visible fragment's root view; showTime falls back to
     * LENGTH_LONG, and showCancel adds a close icon that dismisses it.
     */
    fun showSnackBar(
        message: String?,
        showTime: Int? = null,
        showCancel: Boolean = false
    ) {

        val fragment = findVisibleFragment()
        // With no visible fragment, or one that is not a FragmentView, there is no parent view and
        // the message is silently not shown.
        val parentView = (fragment as? FragmentView)?.rootView ?: return

        if (message.isNullOrEmpty())
            return
        val snackbar: TopSnackbar = TopSnackbar.make(
            parentView,
            message, showTime ?: BaseTransientBottomBar.LENGTH_LONG
        )
        snackbar.let {
            // custom layout
            val snackbarLayout = it.view as TopSnackbar.SnackbarLayout

            // set margin
            val statusBarHeight = UiUtils.getStatusBarHeight(this)

            // Moves the snackbar content down by the status bar height and adds half that height
            // below it; for a 72 px status bar, 72 is added to the top margin and 36 to the
            // bottom.
            val lp = snackbarLayout.getChildAt(0).layoutParams as FrameLayout.LayoutParams

            lp.setMargins(
                lp.leftMargin,
                lp.topMargin + statusBarHeight,
                lp.rightMargin,
                lp.bottomMargin + statusBarHeight / 2
            )
            snackbarLayout.getChildAt(0).layoutParams = lp

            // set multiple lines
            val textView: TextView =
                snackbarLayout.findViewById(R.id.snackbar_text)
            // Clearing ellipsize and allowing up to 10 lines lets long server messages wrap
            // instead of being cut off.
            textView.ellipsize = null
            textView.maxLines = 10

            if (showCancel) {
                it.setAction(
                    ContextCompat.getDrawable(this, R.drawable.cancel_black)
                ) { _ -> it.dismiss() }
            }
            it.show()
        }

    }

    /**
     * Builds a non-cancelable two-button tip dialog: the left button only dismisses it, the right
     * one dismisses it and then calls startUpdate with the same info.
     */
    fun showUpdateDialog(updateInfo: UpdateInfo) {
        if (this.updateDialog != null) return

        if (canShowDialog()) {
            val dialog = Dialog(this@BaseSwipeBackActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_common_tip)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val title = dialog.findViewById<TextView>(R.id.title)
            val content = dialog.findViewById<TextView>(R.id.content)
            val left = dialog.findViewById<TextView>(R.id.left_btn)
            val right = dialog.findViewById<TextView>(R.id.right_btn)

            title.text = updateInfo.title
            content.text = updateInfo.desc
            left.text = resources.getString(R.string.dialog_btn_update_later)
            right.text = resources.getString(R.string.dialog_btn_update)


            left.setOnClickListener { dialog.dismiss() }
            right.setOnClickListener {
                dialog.dismiss()
                this.startUpdate(updateInfo)
            }

            // Both buttons go through dismiss, so this listener always clears the field and a
            // later call can show the dialog again.
            dialog.setOnDismissListener {
                this.updateDialog = null
            }
            dialog.show()
            this.updateDialog = dialog
        }
    }

    /**
     * Shows a single-button alert whose button opens toBrowserUrl with ACTION_VIEW; it uses the
     * same updateDialog slot as showUpdateDialog.
     */
    fun showApiUpgradeDialog(apiUpgradeInfo: UpgradeInfo) {
        if (this.updateDialog != null) return

        if (canShowDialog()) {

            val builder =
                AlertDialog.Builder(this@BaseSwipeBackActivity)
            builder.setCancelable(false)
            builder.setTitle(getString(R.string.dialog_title_tip))
            builder.setMessage(apiUpgradeInfo.message)
            builder.setNegativeButton(
                apiUpgradeInfo.button
            ) { dialog, _ ->
                val uri = Uri.parse(apiUpgradeInfo.toBrowserUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Launching is skipped when no app resolves the URI, and any exception from
                // startActivity is logged rather than thrown.
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
                dialog?.dismiss()
            }
            val alert = builder.create()
            alert.setOnDismissListener {
                this.updateDialog = null
            }
            alert.show()
            this.updateDialog = alert
            // Styling comes after show because an AlertDialog's buttons exist only once it has
            // been shown.
            UiUtils.styleDialogButtons(this@BaseSwipeBackActivity, alert)
        }

    }

    /**
     * A URL that contains this app's package name, in any letter case, is opened as a Play Store
     * link. Any other URL goes to DownloadHelper under a file name built from
     * APK_NAME_FORMAT_FOR_UPGRADE and versionName, checked against md5. The returned id selects
     * the follow-up: -3 or -2 opens the browser, -1 shows toast_download_end, and any other value
     * shows toast_download_start.
     */
    fun startUpdate(updateInfo: UpdateInfo) {
        val packageName = this.packageName
        if (updateInfo.url.contains(packageName, true)) {
            ExternalIntents.openPlayStoreLink(this, updateInfo.url)
            return
        }
        val id = DownloadHelper.getInstance().download(
            this,
            updateInfo.url,
            String.format(
                getString(R.string.APK_NAME_FORMAT_FOR_UPGRADE),
                updateInfo.versionName
            ),
            updateInfo.md5,
            getString(R.string.APK_DESCRIPTION_UPGRADE)
        )
        LogFile.log("downLoading... state: $id url: ${updateInfo.url}")
        // -3 and -2: the download could not be started, open the url in a browser instead
        if (id == -3L || id == -2L) {
            // With an empty URL nothing is opened and the method ends with no feedback.
            if (!TextUtils.isEmpty(updateInfo.url)) {
                val uri: Uri = Uri.parse(updateInfo.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogFile.log("startActivity Unexpected Exception caught: $e")
                    }
                }
            }
        } else if (id == -1L) {
            Toast.makeText(
                this,
                resources.getString(R.string.toast_download_end),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                this,
                resources.getString(R.string.toast_download_start),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Runs the update info use case once. On success it shows the update dialog and, when present,
     * the server notice dialog. On error it calls handleError with showException true and a
     * callback that calls execUpdateCheck again, which the retry button of the -12 error dialog
     * triggers. The subscription is added to the lifecycle-bound disposable.
     */
    fun execUpdateCheck(){
        val updateCheckDisposable = ServiceContainer.instance.updateInfoUseCase.run {
            execute(UpdateInfoUseCase.RequestValues())
        }.subscribe({ response ->
            run {
                showUpdateDialog(response.info)
                response.apiDialogInfo?.let {
                    showApiResponseDialog(it)
                }
            }
        }, { error ->
            run {
                handleError(error, true,
                    null,
                    object : ActionCallback{
                        override fun onAction() {
                            execUpdateCheck()
                        }

                    }
                )
            }
        })
        addToDisposable(updateCheckDisposable, disposable)
    }

    /**
     * Only the left screen edge starts the swipe-back gesture.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here: the disposable is bound to the lifecycle before any subscription is
        // made, and the content view is set before onActivityCreate can look up views.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT)
        setContentView(getLayoutId())
        disposable.bindLifecycle(lifecycle)
        // If app init has not finished, onActivityCreate waits for initObservable. Its error handler is
        // empty, so a failed init means onActivityCreate never runs for this page.
        if (letsApp().isInitFinished) {
            // When init is already done this runs synchronously, so initContent completes inside
            // onCreate.
            onActivityCreate(savedInstanceState)
        } else {
            letsApp().initObservable().
            subscribe({ onActivityCreate(savedInstanceState) }, {}).addToDisposable(disposable)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same deferral as onCreate. onActivityNewIntent runs only once app init has succeeded.
        disposable.bindLifecycle(lifecycle)
        if (letsApp().isInitFinished) {
            onActivityNewIntent(intent)
        } else {
            letsApp().initObservable().
            subscribe({ onActivityNewIntent(intent) }, {}).addToDisposable(disposable)
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    /**
     * Returns false below API 17, where isDestroyed is unavailable, when the page is destroyed or
     * finishing, or when it is not resumed.
     */
    fun canShowDialog(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return false
        if (this.isDestroyed || this.isFinishing) return false
        if (!isResumed) return false
        return true
    }

    /**
     * Shows a non-cancelable notice: type 1, 2 and 3 pick the smile, sad and sorry images, and any
     * other type leaves the layout's default image. Each button entry is a pair of label and URL;
     * entry 0 drives the right button and entry 1 the left one.
     */
    fun showApiResponseDialog(apiDialogInfo: DialogInfo) {
        if (this.apiDialog != null) return

        if (canShowDialog()) {
            val dialog = Dialog(this@BaseSwipeBackActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_api_tip)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val imgReference = dialog.findViewById<ImageView>(R.id.api_dialog_img_show)
            val contentReference = dialog.findViewById<TextView>(R.id.api_dialog_content)
            when (apiDialogInfo.type) {
                3 -> {
                    imgReference.background = ContextCompat.getDrawable(
                        applicationContext, R.drawable.sorry
                    )

                }
                2 -> {
                    imgReference.background = ContextCompat.getDrawable(
                        applicationContext, R.drawable.sad
                    )
                }

                1 -> {
                    imgReference.background = ContextCompat.getDrawable(
                        applicationContext, R.drawable.smile
                    )

                }
            }

            contentReference.text = apiDialogInfo.content

            val leftBtnSpace = dialog.findViewById<LinearLayout>(R.id.left_space)
            val leftBtnReference = dialog.findViewById<Button>(R.id.left_button)
            val buttonList = apiDialogInfo.buttons

            // Exactly one entry hides the left button area; zero entries or two and more leave it
            // visible, and entries beyond the second are ignored by the when below.
            if (buttonList.size == 1)
                leftBtnSpace.visibility = View.GONE
            else
                leftBtnSpace.visibility = View.VISIBLE

            for (i in 0 until buttonList.size)
                when (i) {
                    0 -> {
                        val rightBtnReference = dialog.findViewById<Button>(R.id.right_button)
                        // With an empty label the right button keeps its layout text, while the
                        // left button always takes entry 1's label, even an empty one.
                        if (!TextUtils.isEmpty(buttonList[i].first))
                            rightBtnReference.text = buttonList[i].first
                        rightBtnReference.setOnClickListener {
                            dialog.dismiss()
                            val url = buttonList[i].second
                            // An empty URL makes the button only dismiss the dialog.
                            if (TextUtils.isEmpty(url)) return@setOnClickListener
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            if (intent.resolveActivity(packageManager) != null) {
                                try {
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    LogFile.log("startActivity Unexpected Exception caught: $e")
                                }
                            }

                        }
                    }
                    1 -> {
                        leftBtnReference.text = buttonList[i].first
                        leftBtnReference.setOnClickListener {
                            dialog.dismiss()
                            val url = buttonList[1].second
                            if (TextUtils.isEmpty(url)) return@setOnClickListener
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            if (intent.resolveActivity(packageManager) != null) {
                                try {
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    LogFile.log("startActivity Unexpected Exception caught: $e")
                                }
                            }

                        }
                    }
                }


            // Clears apiDialog so the next showApiResponseDialog call can show again.
            dialog.setOnDismissListener { this.apiDialog = null }
            dialog.show()

            this.apiDialog = dialog
        }
    }

    /**
     * @return true if error is handled else false
     */
    fun handleError(
        throwable: Throwable,
        showException: Boolean,
        toastString: String?,
        callback: ActionCallback?
    ): Boolean {
        // Each error is logged first, with its code when it is a BaseException, before any
        // handling below.
        if (throwable is BaseException) {
            LogFile.log("error: ${throwable.code}" + ", " + throwable.message)
        } else {
            LogFile.log("error: ${throwable.message}")
        }

        // APIUpgradeException and RidNotMatchException return true whatever showException is; the
        // upgrade dialog appears only when the exception message is non-empty, and a rid mismatch
        // shows nothing.
        if (throwable is APIUpgradeException) {
            if (!TextUtils.isEmpty(throwable.message)) {
                showApiUpgradeDialog(throwable.upgradeInfo)
            }
            return true
        } else if (throwable is RidNotMatchException) {
            return true
        } else if (throwable is BaseException) {
            // With showException false, a BaseException is left to the caller by returning false.
            if (!showException) return false
            // Code -12 gets an error dialog: the left button opens support, and the right button
            // asks ApiAgentManager to reset its IP list and then calls the callback on success,
            // with any reset error ignored.
            if (throwable.code == -12) {
                val dialog = Dialog(this@BaseSwipeBackActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_common_tip)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val title = dialog.findViewById<TextView>(R.id.title)
                val content = dialog.findViewById<TextView>(R.id.content)
                val left = dialog.findViewById<TextView>(R.id.left_btn)
                val right = dialog.findViewById<TextView>(R.id.right_btn)
                left.setTextColor(
                        ContextCompat.getColor(letsApp(),
                        R.color.gray_color)
                )

                title.setText(R.string.dialog_title_error)
                content.text = throwable.message ?: getString(R.string.dialog_desc_check_env)
                left.setText(R.string.dialog_btn_pay_cancel)
                right.setText(R.string.dialog_btn_retry)

                left.setOnClickListener {
                    dialog.dismiss()
                    ExternalIntents.openSupport(this)
                }
                right.setOnClickListener {
                    dialog.dismiss()
                    // The first run subscribes and returns the Disposable, and the second run adds
                    // it to autoDisposable so the reset stops with the page.
                    ApiAgentManager.getInstance().resetIpListAsync().run {
                        this.subscribe({
                            callback?.onAction()
                        }, {})
                    }.run {
                        addToDisposable(this,
                            this@BaseSwipeBackActivity.autoDisposable)
                    }
                }
                dialog.show()
            } else {
                // Message order is the exception message, then toastString, then toast_error_api
                // formatted with the code; for example, code 500 with no message and no
                // toastString formats toast_error_api with 500.
                if (!throwable.message.isNullOrEmpty())
                    showSnackBar(throwable.message)
                else if (!toastString.isNullOrEmpty())
                    showSnackBar(toastString)
                else
                    showSnackBar(String.format(resources.getString(R.string.toast_error_api),
                        throwable.code))

            }
            return true
        }

        // Any other throwable follows the same message order with dialog_title_regist as the last
        // fallback, and returns true even when showSnackBar finds no fragment view to show it on.
        if (!showException) return false

        if (!throwable.message.isNullOrEmpty())
            showSnackBar(throwable.message)
        else if (!toastString.isNullOrEmpty())
            showSnackBar(toastString)
        else
            showSnackBar(getString(R.string.dialog_title_regist))
        return true
    }


}
