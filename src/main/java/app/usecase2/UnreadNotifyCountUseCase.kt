/*
 * Builds a GetNotifyDataUseCase on the same data source, runs it with RequestValues(false) and
 * maps each result to its unReadSize.
 */
package app.usecase2

import app.usecase.NotifyDataSource
import io.reactivex.rxjava3.core.Observable

class UnreadNotifyCountUseCase(private val notifyDataRepository: NotifyDataSource) {

    class RequestValues

    class ResponseValue(val unreadCount: Int)

    /**
     * The unread count of the cached notices, counted as GetNotifyDataUseCase counts them.
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        /**
         * A new GetNotifyDataUseCase is made on every call; nothing is shared between calls.
         */
        return GetNotifyDataUseCase(notifyDataRepository)
            .execute(GetNotifyDataUseCase.RequestValues(false))
            .map { ResponseValue(it.unReadSize) }
    }
}
