/*
 * Runs the account repository's cache clearing on an io thread and delivers one empty
 * ResponseValue on the main thread.
 */
package app.usecase2

import app.usecase.AccountRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ClearImgCacheUseCase(private val accountRepository: AccountRepository) {

    class RequestValues

    class ResponseValue

    /**
     * Deletes the cached dialog images.
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        // Exceptions thrown by clearCache reach subscribers as onError, since create catches them.
        return Observable.create<ResponseValue> {
            accountRepository.clearCache()
            it.onNext(ResponseValue())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
