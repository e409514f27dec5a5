/*
 * Reads the log file on an IO thread and emits its text on the main thread, or signals an error
 * when there is no text.
 */
package app.usecase2

import android.text.TextUtils
import app.helper.LogFile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ReadLogUseCase {
    class RequestValues

    class ResponseValue(var log: String)

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> {
            val result = LogFile.readLog()
            // TextUtils.isEmpty treats null and zero-length text alike, so both end in the error
            // branch.
            if (!TextUtils.isEmpty(result)) {
                it.onNext(ResponseValue(result))
            }
            else {
                it.onError(Exception("readLog is empty"))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }
}
