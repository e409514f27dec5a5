/*
 * Fetches line data for the repository's version and checks the user's saved area choice against
 * the areas present in the response. It emits the chosen area with the line data and dialog info.
 * If the saved area no longer exists, the stored choice is reset to the automatic value "00".
 * Source errors go through mapError before reaching subscribers. Work runs on an IO thread and
 * results arrive on the main thread.
 */
package app.usecase2

import app.ads.config.DialogInfo
import app.ads.config.LineBean
import app.usecase.LineDataSource
import app.usecase.LoadLineRequestValue
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class LoadLineDataUseCase(private val lineDataRepository: LineDataSource) {

    class RequestValues(val refreshFromRemote: Boolean)

    class ResponseValue(val selectedLine: String, val lineBean: LineBean, val apiDialogInfo: DialogInfo?)

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> {
            lineDataRepository.getLine(LoadLineRequestValue(lineDataRepository.getVersion(), requestValues.refreshFromRemote))
                .subscribe(
                    { response ->
                        // "00" stands for automatic line selection
                        val line = LetsBaseApplication.mmkv.decodeString("user_select_line_area", "00") ?: "00"
                        // The keys of this map are the area codes that the saved selection is
                        // checked against.
                        val map = response.lineBean.groupIpsByCountry()
                        var select = line
                        if (select != "00") {
                            // For example, a saved "JP" missing from the map is overwritten with
                            // "00" in storage and emitted as "00"; the automatic value itself is
                            // never checked against the map.
                            if (!map.containsKey(select)) {
                                // the previously selected area is gone, fall back to automatic
                                LetsBaseApplication.mmkv
                                    .encode("user_select_line_area", "00")
                                select = "00"
                            }
                        }
                        it.onNext(ResponseValue(select, response.lineBean, response.apiDialogInfo))
                    },
                    { error ->
                        it.onError(mapError(error))
                    }
                )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }

    fun mapError(e: Throwable): Throwable {
        return when (e) {
            is UseCaseException -> {
                // Only a UseCaseException with code -50 is replaced, by a new one with code -44
                // and the same message; every other error is returned unchanged.
                if (e.code == -50) {
                    UseCaseException(-44, e.message, null)
                } else {
                    e
                }
            }
            else -> e
        }
    }
}
