/*
 * Loads notice data from the notify source and parses its JSON into notices. Each notice is
 * flagged as read when its number appears in the stored read list. The stream then emits the
 * notices with the unread count, the first urgent notice and the dialog info. Work is subscribed
 * on an IO thread, and results and errors are delivered on the Android main thread.
 */
package app.usecase2

import app.ads.config.DialogInfo
import app.ads.config.Notice
import app.ads.config.NoticeData
import app.usecase.GetNotifyDataRequestValue
import app.usecase.NotifyDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class GetNotifyDataUseCase(private var notifyDataRepository: NotifyDataSource) {

    class RequestValues(val refreshFromRemote: Boolean)

    class ResponseValue(var urgencyNotify: Notice?, var unReadSize: Int, var notifies: List<Notice>?,
                        var apiDialogInfo: DialogInfo?)

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> { emitter ->
            notifyDataRepository
                .getNotifyData(GetNotifyDataRequestValue(requestValues.refreshFromRemote))
                .subscribe(
                    { response ->
                        val notifyData = NoticeData.factory.parseFromJson(JSONObject(response.notifyData))
                        // Read numbers are stored as one comma-separated string, and a null value
                        // leaves every notice unread.
                        val readNumbers = notifyDataRepository.getReadNumbers()
                        //标记已经读
                        val numbers = readNumbers?.split(",")
                        notifyData.notices?.forEach {
                            // Matching compares whole list elements, so with "3,12" stored, notice
                            // "12" is read but notice "1" is not.
                            it.hadRead = numbers?.contains(it.number) ?: false
                        }
                        // The count is taken after marking, and it is zero when the notice list is
                        // null.
                        val unReadSize = notifyData.notices?.count { !it.hadRead } ?: 0
                        //取第一个紧急通知
                        val notice = notifyData.notices?.firstOrNull { it.isUrgency }

                        emitter.onNext(ResponseValue(notice, unReadSize, notifyData.notices, response.apiDialogInfo))
                    },
                    {
                        // Failures from the source or from JSON parsing inside the success handler
                        // are passed on here.
                        emitter.onError(it)
                    }
                )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }
}
