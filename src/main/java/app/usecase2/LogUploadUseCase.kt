/*
 * Reads the device log through logcat on an I/O thread and sends it to crash reporting. It keeps
 * only those main-buffer lines that contain "e/" in any case, and the whole crash buffer. When
 * crash text exists and the stored "auto_log_id" value contains "shell_log", the crash text is
 * also passed to the shared auto-upload use case. The combined text goes to Crashlytics as a log,
 * and is recorded as an exception when crash text exists. The log buffers are then cleared with
 * "logcat -c", and one empty ResponseValue is emitted on the main thread; collectLogs never calls
 * onComplete.
 */
package app.usecase2

import android.text.TextUtils
import app.helper.ThreadUtils
import app.service.ServiceContainer
import app.usecase.AutoUpLogResponseValue
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class LogUploadUseCase {

    /**
     * Each subscription runs collectLogs on the I/O scheduler and delivers its value on the main
     * thread; all three doOn hooks are empty.
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValue> = Observable
        .create<ResponseValue> { emitter -> collectLogs(emitter) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::logSubscribe)
        .doOnNext(this::logNext)
        .doOnError(this::logError)


    private fun collectLogs(emitter: ObservableEmitter<ResponseValue>) {
        val logShow = StringBuilder()
        val crashLog = StringBuilder()
        var process: Process? = null
        var proCrash: Process? = null

        // An IOException from either exec or read skips the rest of this block, so a failing main
        // dump also skips the crash dump; lines already appended stay in the builders.
        try {
            // Keep only error lines from the main buffer
            Runtime.getRuntime()
                .exec(arrayOf("logcat", "-d", "-b", "main", "-v", "time"))
                .also { process = it }
                ?.apply {
                    inputStream?.use { iss ->
                        InputStreamReader(iss).use { isIr ->
                            BufferedReader(isIr).use { bfr ->
                                var log: String?
                                while (bfr.readLine().also { log = it } != null) {
                                    log?.run {
                                        // With "-v time" the level and tag appear as "E/Tag", so
                                        // error lines match, but any line with "e/" elsewhere
                                        // matches too, such as a message containing
                                        // "/storage/emulated".
                                        if (contains("e/", ignoreCase = true)) {
                                            logShow.append(log + "\n")
                                        }
                                    }
                                }
                                // waitFor comes only after stdout has been drained to end of
                                // stream, so the child cannot stall on a full output pipe while
                                // this thread waits.
                                waitFor()
                            }
                        }
                    }
                }

            // Unlike the main buffer, every crash-buffer line is kept.
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-b", "crash", "-v", "time"))
                    .also { proCrash = it }
                    ?.apply {
                        inputStream?.use { iss ->
                            InputStreamReader(iss).use { isIr ->
                                BufferedReader(isIr).use { bfr ->
                                    var log: String?
                                    while (bfr.readLine().also { log = it } != null) {
                                        crashLog.append(log + "\n")
                                    }
                                    waitFor()
                                }
                            }
                        }
                    }
        } catch (e: IOException) {
        } finally {
            // Both processes are destroyed here even when an IOException stopped reading partway.
            process?.destroy()
            proCrash?.destroy()
        }
        // With nothing collected, the method emits at once and skips the upload, Crashlytics and
        // the buffer clear.
        if (TextUtils.isEmpty(logShow) && TextUtils.isEmpty(crashLog)) {
            emitter.onNext(ResponseValue())
            return
        }
        val autoLogIds = LetsBaseApplication.MK.decodeString("auto_log_id", "")
        // Upload the crash log automatically when the shell log id is enabled
        if (crashLog.isNotEmpty() && autoLogIds?.contains("shell_log") == true) {
            ServiceContainer.instance.autoUpLogUseCase.execute(AutoUpLogRequestValues(crashLog.toString(), "shell_log"))
                .subscribe(this::onUploadSuccess , this::onUploadError)
        }
        // For example, logShow "E/x\n" with no crash text gives "Main: E/x\n \n Crash: ".
        val log = "Main: $logShow \n Crash: $crashLog"
        try {
            ThreadUtils.isNotMainThread()
            FirebaseCrashlytics.getInstance().log(log)
            if (crashLog.isNotEmpty()) {
                // The recorded Throwable carries the full combined text, main lines included, as
                // its message.
                FirebaseCrashlytics.getInstance().recordException(Throwable(log))
            }
        } catch (ignored: Exception) {
        }

        // Clear the log buffers
        try {
            // Clearing comes after Crashlytics has received the text, so the next run does not
            // report the same lines again.
            Runtime.getRuntime().exec("logcat -c").apply { waitFor(); destroy() }
        } catch (ignored: Exception) {
        }

        emitter.onNext(ResponseValue())
    }

    private fun onUploadSuccess(response: AutoUpLogResponseValue) {
    }

    private fun onUploadError(e: Throwable) {
    }

    private fun logSubscribe(disposable: Disposable) {

    }

    private fun logNext(response: ResponseValue) {

    }

    private fun logError(e: Throwable) {

    }

    class RequestValues

    class ResponseValue
}
