/*
 * Resets the stored lines from the app config's node list on first install or after an upgrade.
 * Both cases are detected by comparing a stored version code with the running app's version code.
 * The stored code is updated after each reset, so a reset happens once per version. Equal or
 * higher stored codes leave the lines untouched, and one empty ResponseValue is emitted in every
 * case.
 */
package app.usecase2

import app.helper.AppVersionUtils
import app.helper.LogFile
import app.usecase.LineDataSource
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class UpdateLineOnVersionUseCase(private val lineDataRepository: LineDataSource) {
    class RequestValues

    class ResponseValue{}

    fun execute(requestValues: RequestValues): Observable<ResponseValue> {
        return Observable.create<ResponseValue> {
            //compare versionCode
            val rememberVersionCode = LetsBaseApplication.mmkv.decodeInt(
                "current_app_version_code", 0)
            LogFile.logIgnored("remember versionCode: $rememberVersionCode")
            // A stored 0 is the default when the key is absent, so it is treated as a first
            // installation.
            if (rememberVersionCode == 0) {
                LogFile.log("User first installation ok")
                lineDataRepository.saveLine(LetsBaseApplication.getInstance().config.nodeList)
                LetsBaseApplication.mmkv
                    .encode("current_app_version_code", AppVersionUtils.getVersionCode(LetsBaseApplication.getInstance()))
            }
            else if (rememberVersionCode < AppVersionUtils.getVersionCode(LetsBaseApplication.getInstance())) {
                // For example, a stored 41 against a running 42 reaches this branch, while a
                // stored 42 or 43 reaches neither branch.
                LogFile.log("remember versionCode: $rememberVersionCode " +
                        "current versionCode: ${AppVersionUtils.getVersionCode(LetsBaseApplication.getInstance())} ok")
                //重置线路
                lineDataRepository.saveLine(LetsBaseApplication.getInstance().config.nodeList)
                LetsBaseApplication.mmkv
                    .encode("current_app_version_code", AppVersionUtils.getVersionCode(LetsBaseApplication.getInstance()))
            }
            it.onNext(ResponseValue())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .doOnNext {  }
            .doOnError {  }
    }
}
