/*
 * Uploads a log text under a name by handing both to the settings data source's autoUpLog;
 * threading and errors are left to that Observable.
 */
package app.usecase2

import app.usecase.AutoUpLogResponseValue
import app.usecase.SettingsDataSource
import io.reactivex.rxjava3.core.Observable

/**
 * name tells the server which log this is, e.g. "shell_log".
 */
class AutoUpLogRequestValues(val log: String, val name: String)

class AutoUpLogUseCase(private val settingsDataRepository: SettingsDataSource) {

    fun execute(requestValues: AutoUpLogRequestValues): Observable<AutoUpLogResponseValue> {
        return settingsDataRepository.autoUpLog(requestValues.log, requestValues.name)
    }
}
