/*
 * Gathers the device identifiers synchronously when execute is called, then hands them to the
 * repository's login Observable.
 */
package app.usecase2

import android.provider.Settings
import app.usecase.AccountRepository
import app.usecase.LoginResponseValue
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.BaseException
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File

class LoginUseCase(private val accountRepository: AccountRepository) {

    /**
     * An empty alias lets the data source send the device type instead.
     */
    class RequestValues(val alias: String = "")

    /**
     * Logs this device in with its ANDROID_ID and root flag. Every error reaches the caller as a
     * BaseException (others become -10), and results come on the main thread.
     */
    fun execute(requestValues: RequestValues): Observable<LoginResponseValue> {
        val context = LetsBaseApplication.instance
        /**
         * A null ANDROID_ID is sent as an empty string.
         */
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return accountRepository.login(requestValues.alias, if (isRooted()) 1 else 0, androidId)
            .onErrorResumeNext { Observable.error(if (it is BaseException) it else UseCaseException(-10, it.message, null)) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Rooted means a su binary exists at one of three common paths; 1 is sent when any does.
     */
    private fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
}
