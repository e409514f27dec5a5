/*
 * Stores a notice number as read, then reruns GetNotifyDataUseCase without a remote refresh to
 * emit the updated unread count. A null number completes the stream without emitting anything.
 * Work is subscribed on an IO thread and delivered on the main thread.
 */
package app.usecase2

import app.service.ServiceContainer
import app.usecase.NotifyDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class MarkNotifyReadUseCase(private var notifyDataRepository: NotifyDataSource) {

    class RequestValues(var number: String?)

    class ResponseValue(var unReadSize: Int?)

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> { emitter ->
            requestValues.number?.let {
                notifyDataRepository.saveNumber(it)

                // This runs after saveNumber so the recount includes the new number, and any error
                // from the recount is forwarded to this stream.
                ServiceContainer.instance.getNotifyDataUseCase
                    .execute(GetNotifyDataUseCase.RequestValues(false))
                    .subscribe(
                        {
                            emitter.onNext(ResponseValue(it.unReadSize))
                        },
                        {
                            emitter.onError(it)
                        }
                    )
            } ?: emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }
}
