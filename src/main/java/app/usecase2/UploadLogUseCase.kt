/*
 * Reads the log through ReadLogUseCase, sends its text to AccountRepository.uploadLog, and reduces
 * the reply to its log level and dialog info, delivered on the Android main thread.
 */
package app.usecase2

import app.ads.config.DialogInfo
import app.usecase.AccountRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

class UploadLogUseCase(private val accountRepository: AccountRepository) {

    class RequestValues

    class ResponseValues(val logLevel: String?, val dialogInfo: DialogInfo?)

    /**
     * Uploads the app's log file. An empty log is an error, as in ReadLogUseCase.
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValues> {
        /**
         * A failed read, such as an empty log, ends the chain before any upload starts.
         */
        return ReadLogUseCase().execute(ReadLogUseCase.RequestValues())
            .flatMap { accountRepository.uploadLog(it.log) }
            .map { ResponseValues(it.logLevel, it.apiDialogInfo) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
