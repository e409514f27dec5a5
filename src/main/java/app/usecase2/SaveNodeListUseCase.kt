/*
 * Saves a node list string to the line data source when it is not empty, then emits one empty
 * ResponseValue either way. Saving happens on an IO thread and the result arrives on the main
 * thread.
 */
package app.usecase2

import android.text.TextUtils
import app.usecase.LineDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class SaveNodeListUseCase(private val lineDataRepository: LineDataSource) {

    class RequestValues(var node: String)

    class ResponseValue

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> {
            val nodeList = requestValues.node
            // An empty node string skips saving and leaves the stored lines unchanged, but the
            // stream still signals success.
            if (!TextUtils.isEmpty(nodeList)) {
                lineDataRepository.saveLine(nodeList)
            }
            it.onNext(ResponseValue())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }
}
