/*
 * Shows the app's user-facing dialogs for notification permission, support contact and notices,
 * and routes each button to its next action. showNotificationPrompt can lead on to openSupport.
 * openSupport chooses between the Intercom messenger, the email dialog and a direct email intent
 * based on three application flags. showEmailDialog in turn sends an email carrying the
 * application's gid. showNotifyDialog builds a custom layout from a Notice and can open its url.
 */
package app.helper

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.ads.config.Notice
import app.notify.permission.NotificationSettings
import com.calveria.wifi.vpn.free.R.drawable as DrawableRes
import com.calveria.wifi.vpn.free.R.id as IdRes
import com.calveria.wifi.vpn.free.R.layout as LayoutRes
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication
import io.intercom.android.sdk.Intercom

/**
 * 通知对话框工具类
 * 提供显示通知权限提示、系统公告、邮件客服等对话框功能
 */
object NotificationDialogs {

    /**
     * 显示通知权限提示对话框
     * 引导用户开启应用通知权限，并提供联系客服入口
     *
     * @param context 上下文对象
     * @param forContactCustomerService 之后是否打开客服
     */
    fun showNotificationPrompt(
        context: Context,
        forContactCustomerService: Boolean
    ) {
        // 检查通知权限是否已开启
        if (!NotificationSettings.isNotificationEnabled()) {
            // 创建并显示权限提示对话框
            AlertDialog.Builder(context).apply {
                // Shown only while notifications are off. When they are already on, the call opens
                // support if requested and otherwise does nothing.
                setCancelable(false)  // 不可取消，必须做出选择
                setTitle(context.getString(StringRes.dialog_notification_title))
                setMessage(context.getString(StringRes.dialog_notification_content))

                // 配置"前往开启"按钮
                setPositiveButton(context.getString(StringRes.dialog_btn_to_open)) { dialog, _ ->
                    onOpenSettingsClick(context, dialog)
                }

                // 配置"忽略"按钮
                setNegativeButton(context.getString(StringRes.dialog_btn_ignore)) { dialog, _ ->
                    onIgnoreClick(forContactCustomerService, context, dialog)
                }
            }.create().apply {
                // AlertDialog creates its buttons only once the dialog is shown, so button styling
                // has to follow show().
                show()
                UiUtils.styleDialogButtons(context, this)
            }
        } else if (forContactCustomerService) {
            // 如果通知权限已开启且需要联系客服，直接打开客服
            openSupport(context)
        }
    }

    /**
     * 打开客服支持
     * 根据Intercom设置选择启动对应的客服功能
     *
     * @param context 上下文对象
     */
    fun openSupport(context: Context) {
        // Decision table: if the Intercom message flag is off, or it is on but Intercom is
        // unsupported, a direct email intent is sent. If Intercom is supported but not allowed,
        // the email dialog appears, and its confirm button sends the same intent. Only when all
        // three checks are true does the messenger open.
        if (LetsBaseApplication.INSTANCE.shouldShowIntercomMessage()) {
            if (LetsBaseApplication.INSTANCE.isIntercomSupported()) {
                if (LetsBaseApplication.INSTANCE.isIntercomAllowed()) {
                    // 启动Intercom客服对话
                    Intercom.client().displayMessenger()
                } else {
                    // 显示邮件客服对话框
                    showEmailDialog(context)
                }
            } else {
                // 直接启动邮件客户端
                ExternalIntents.sendEmail(
                    context, LetsBaseApplication.INSTANCE.gid.toString()
                )
            }
        } else {
            // 直接启动邮件客户端
            ExternalIntents.sendEmail(context, LetsBaseApplication.INSTANCE.gid.toString())
        }
    }

    /**
     * 显示系统通知对话框
     * 系统公告通知对话框，支持带链接跳转的通知
     *
     * @param context 上下文对象
     * @param notify 系统通知对象
     */
    fun showNotifyDialog(context: Context, notify: Notice){

        // A plain Dialog with a custom layout; every view lookup below depends on setContentView
        // having run first.
        Dialog(context).apply {

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LayoutRes.dialog_notify_tip)
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            val layout = findViewById<LinearLayout>(IdRes.content_layout)
            val imgClose = findViewById<ImageView>(IdRes.img_close)
            val imgNotifyType = findViewById<ImageView>(IdRes.img_notify_type)
            val tvTitle = findViewById<TextView>(IdRes.tv_notify_title)
            val tvDesc = findViewById<TextView>(IdRes.tv_notify_desc)
            val button = findViewById<Button>(IdRes.btn_skip_url)

            // 根据屏幕宽度设置对话框宽度
            val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
            // Width is 65 percent of the screen width; for example, a width of 1080 gives (1080 *
            // 65.0 / 100).toInt() = 702.
            layoutParams.width  = (UiUtils.getScreenWidth(context) * 65.0 / 100).toInt()
            layout.layoutParams = layoutParams

            // 根据通知类型设置不同的图标
            val boxIcon = when(notify.attribute){
                "normal" -> ContextCompat.getDrawable(context, DrawableRes.ic_general_notify)
                "discounts" -> ContextCompat.getDrawable(context, DrawableRes.ic_discount_notify)
                else -> ContextCompat.getDrawable(context, DrawableRes.ic_warning_notify)
            }
            // Any attribute value other than normal or discounts gets the warning icon.
            imgNotifyType.setImageDrawable(boxIcon)

            // 设置通知标题和内容
            tvTitle.text = notify.title
            tvDesc.text  = notify.content

            // 如果有链接按钮，配置按钮点击事件
            if (!notify.button.isNullOrEmpty() && !notify.button.equals("", true)){
                // Only a notice with non-empty button text makes the link button visible and gives
                // it a click listener.
                button.visibility = View.VISIBLE
                button.text = notify.button
                button.setOnClickListener{
                    // this is the Dialog from apply, passed along so the click handler can dismiss
                    // it.
                    onNotifyLinkClick(this, context, notify, it)
                }
            }
            // 关闭按钮点击事件
            imgClose.setOnClickListener{
                onDismissClick(this, it)
            }
            // Shown only after every view has been filled in and wired.
            show()
        }
    }

    /**
     * 打开通知链接按钮点击回调
     * 处理系统通知中与外部链接相关的交互操作
     */
    private fun onNotifyLinkClick(
        dialog: Dialog,
        context: Context,
        notify: Notice,
        view: View?
    ){
        // 关闭通知对话框
        dialog.dismiss()
        // 跳转外部URL
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(notify.url))
        // resolveActivity returns null when no app handles the URL, in which case the click only
        // closes the dialog. The try catches launch failures that still occur.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogFile.error("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    /**
     * 关闭图标点击回调
     * 关闭系统通知对话框
     */
    private fun onDismissClick(
        dialog: Dialog,
        view: View?
    ){
        dialog.dismiss()
    }

    /**
     * 显示邮件客服对话框
     * 引导用户通过邮件联系客服
     *
     * @param context 上下文对象
     */
    fun showEmailDialog(context: Context) {
        // A non-cancelable dialog: Contact sends the email intent, and Close only dismisses.
        AlertDialog.Builder(context).apply {
            setCancelable(false)  // 不可取消
            setTitle(context.getString(StringRes.dialog_email_title))
            setMessage(context.getString(StringRes.dialog_email_content))

            // 配置"联系客服"按钮
            setPositiveButton(context.getString(StringRes.dialog_btn_cs)) { dialog, _ ->
                onEmailClick(context, dialog)
            }

            // 配置"关闭"按钮
            setNegativeButton(context.getString(StringRes.dialog_btn_close)) { dialog, _ ->
                onCancelClick(dialog)
            }
        }.create().apply {
            show()
            UiUtils.styleDialogButtons(context, this)
        }
    }

    /**
     * 打开通知设置按钮点击回调
     * 跳转到系统通知设置页面
     */
    private fun onOpenSettingsClick(context: Context, dialog: DialogInterface?) {

        // Dismisses first, so the prompt is gone whether or not a settings screen actually opens.
        dialog?.dismiss()
        NotificationSettings.openNotificationSettings(context)
    }

    /**
     * 忽略按钮回调
     * 处理通知权限提示中的忽略操作
     */
    private fun onIgnoreClick(forContactCustomerService: Boolean, context: Context, dialog: DialogInterface?) {
        dialog?.dismiss()
        // Ignoring still leads on to support when requested, so declining the permission never
        // blocks a support request.
        if (forContactCustomerService) {
            openSupport(context)
        }
    }

    /**
     * 联系客服按钮点击回调
     * 通过邮件联系客服
     */
    private fun onEmailClick(context: Context, dialog: DialogInterface?) {

        dialog?.dismiss()
        // Sends the same email intent as openSupport's direct branches, tagged with the
        // application's gid as a string.
        ExternalIntents.sendEmail(context, LetsBaseApplication.INSTANCE.gid.toString())
    }

    /**
     * 关闭按钮回调
     */
    private fun onCancelClick(dialog: DialogInterface?) {
        dialog?.dismiss()
    }
}
