/*
 * Loads the account through the repository, cached or remote as the request asks, and reshapes the
 * repository's value into LoadAccountResult with the account, server body, log level and image
 * key.
 */
package app.usecase2

import app.ads.config.Account
import app.usecase.AccountRepository
import app.usecase.LoadAccountRequestValue
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

class LoadAccountUseCase(private val accountRepository: AccountRepository) {

    class LoadAccountRequestValues(val refreshFromRemote: Boolean)

    /**
     * deviceMsg is the server's account body (null when the account came from the cache).
     */
    class LoadAccountResult(val userInfo: Account, val deviceMsg: JSONObject?, val logLevel: String?, val imgKey: String?)

    /**
     * The cached account, or the remote one when refreshFromRemote is set or nothing is cached.
     * Results come on the main thread.
     */
    fun execute(requestValues: LoadAccountRequestValues): Observable<LoadAccountResult> {
        /**
         * Only the delivery thread is fixed here; where the loading itself runs is left to the
         * repository's Observable.
         */
        return accountRepository.getAccount(LoadAccountRequestValue(requestValues.refreshFromRemote))
            .map { LoadAccountResult(it.userInfo, it.responseMsg, it.logLevel, it.imgKey) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
