/*
 * Launches things outside the app: store pages, web links, the support channel and email; it also
 * checks whether packages are installed. Every launch first asks the package manager whether an
 * activity resolves the intent, and swallows start failures after logging them, so a missing
 * handler makes the call do nothing rather than crash. openSupport chooses between the Intercom
 * messenger and an email intent. sendEmail reports its own failures to Crashlytics on an IO
 * thread.
 */
package app.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication
import io.intercom.android.sdk.Intercom
import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

object ExternalIntents {
    /**
     * Any exception from the lookup, including the not-found one, is treated as not installed.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        try {
            if (LetsBaseApplication.getInstance().packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS) != null) {
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

    fun isPlayStoreInstalled(): Boolean {
        // Either of the two store package names counts as the store being present.
        return isPackageInstalled("com.android.vending") || isPackageInstalled("com.google.market")
    }

    fun openStoreRating(context: Context) {
        // The string resource is a format pattern that receives this app's package name.
        val link = String.format(context.getString(StringRes.STORE_LINK_URL_FOR_FREE_VERSION_RATING), context.packageName)
        openLink(context, link)
    }

    fun openLink(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // NEW_TASK lets the call start an activity from a non-Activity context such as the
        // application.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogFile.log("startActivity Unexpected Exception caught: $e")
            }

        }
    }

    fun openSupport(context: Context, subject: String? = null) {
        // Intercom is used only when all three application checks pass. In every other case
        // support falls back to email.
        if (LetsBaseApplication.getInstance().shouldShowIntercomMessage()) {
            if (LetsBaseApplication.getInstance().isIntercomAllowed() && LetsBaseApplication.getInstance().isIntercomSupported()) {
                Intercom.client().registerUnidentifiedUser()
                // With no subject the full messenger opens; with one, the composer opens prefilled
                // with it.
                if (Strings.isNullOrEmpty(subject)) {
                    Intercom.client().displayMessenger()
                } else {
                    Intercom.client().displayMessageComposer(subject)
                }
            } else {
                sendEmail(context, subject)
            }
        } else {
            sendEmail(context, subject)
        }
    }

    fun sendEmail(context: Context,
                  subject: String?) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // EXTRA_EMAIL takes an array of recipients, here the single address from resources.
            // The subject extra is added only when it is non-empty.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.resources.getString(StringRes.email_address)))
            if (!Strings.isNullOrEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    LogFile.log("startActivity Unexpected Exception caught: $e")
                }

            }
        } catch (e: Exception) {
            LogFile.log("sendEmailToCustomer crash", e)
            // Crash reporting runs on the io scheduler, and both result callbacks are empty, so
            // the outcome is never acted on.
            Observable.create { emitter: ObservableEmitter<Boolean> -> reportCrash(e, emitter) }
                .subscribeOn(Schedulers.io())
                .subscribe({ onCrashReported(it) }, { onCrashReportError(it) })
        }
    }

    private fun onCrashReported(success: Boolean?) {}

    private fun onCrashReportError(throwable: Throwable) {}

    private fun reportCrash(ex: Exception,
                            emitter: ObservableEmitter<Boolean>) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        emitter.onNext(true)
    }

    fun openPlayStoreLink(context: Context,
                          url: String) {
        var success = false

        var uri = Uri.parse(url)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        // The first attempt pins the intent to the Play Store package. If it does not resolve or
        // the start throws, success stays false and the same URL is retried with no package, so
        // any handler can open it.
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
                success = true
            } catch (e: Exception) {
                LogFile.log("startActivity Unexpected Exception caught: $e")
            }
        }
        if (!success) {
            uri = Uri.parse(url)
            intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    LogFile.log("startActivity Unexpected Exception caught: $e")
                }

            }
        }
    }

}
