/*
 * Clears the line data source on an IO thread and emits one empty ResponseValue once clearing
 * returns.
 */
package app.usecase2

import app.usecase.LineDataSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class DeleteLineDataUseCase(private val lineDataRepository: LineDataSource) {

    class RequestValues

    class ResponseValue

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> {
            // If clear throws, Observable.create forwards the exception as onError and no
            // ResponseValue is emitted.
            lineDataRepository.clear()
            it.onNext(ResponseValue())
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }
}
