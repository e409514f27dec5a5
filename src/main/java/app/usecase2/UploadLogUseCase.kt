package app.usecase2

import android.text.TextUtils
import app.ads.config.DialogInfo
import app.helper.LogFile
import app.usecase.AccountRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class UploadLogUseCase(private val accountRepository: AccountRepository) {

    class RequestValues

    class ResponseValues(val logLevel: String?, val dialogInfo: DialogInfo?)

    /**
     * Uploads the app's log file. An empty log is an error, as in ReadLogUseCase.
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValues> {
        return Observable.create<String> {
            val log = LogFile.readLog()
            if (!TextUtils.isEmpty(log)) {
                it.onNext(log)
            } else {
                it.onError(Exception("readLog is empty"))
            }
        }.flatMap { accountRepository.uploadLog(it) }
            .map { ResponseValues(it.logLevel, it.apiDialogInfo) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
