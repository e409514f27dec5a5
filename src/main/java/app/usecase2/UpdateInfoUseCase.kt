/*
 * Wraps SettingsDataSource.loadUpdateInfo in an Observable that subscribes on the I/O scheduler
 * and delivers on the main thread. Each result from the source is re-emitted as a ResponseValue
 * that carries its info and apiDialogInfo. An error from the source is passed on through onError.
 * No completion handler is given to the source, so its completion never reaches downstream.
 */
package app.usecase2

import app.ads.config.DialogInfo
import app.usecase.LoadUpdateInfoResponseValue
import app.usecase.SettingsDataSource
import com.valtavo.logic.core.data.bean.UpdateInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class UpdateInfoUseCase(private val settingsDataRepository: SettingsDataSource) {


    fun execute(requestValues: RequestValues): Observable<ResponseValue> = Observable
        .create<ResponseValue> { emitter -> emitUpdateInfo(emitter) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::logSubscribe)
        .doOnNext(this::logNext)
        .doOnError(this::logError)


    private fun emitUpdateInfo(emitter: ObservableEmitter<ResponseValue>){
       // The source is subscribed inside the create callback, so this happens once per outer
       // subscription and on the I/O thread.
       settingsDataRepository.loadUpdateInfo()
           .subscribe({
             response -> emitResponse(emitter, response)
           } , { error -> emitError(emitter, error)})
    }

    private fun emitResponse(emitter: ObservableEmitter<ResponseValue>, result: LoadUpdateInfoResponseValue){

        // apiDialogInfo may be null, while info is always present.
        emitter.onNext(ResponseValue(result.info, result.apiDialogInfo))
    }

    private fun emitError(emitter: ObservableEmitter<ResponseValue>, e: Throwable): Unit {
        emitter.onError(e)
    }


    private fun logSubscribe(disposable: Disposable) {

    }

    private fun logNext(response: ResponseValue) {

    }

    private fun logError(e: Throwable) {

    }

    class RequestValues

    /**
     * Both fields are var, so receivers can replace them after delivery.
     */
    class ResponseValue(var info: UpdateInfo, var apiDialogInfo: DialogInfo?)
}
