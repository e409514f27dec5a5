/*
 * Sends screen views, user ids and user properties to analytics. Screen views and user properties
 * run inside Observable.create on the io scheduler with empty success and error handlers, so
 * callers return at once and errors reach only those handlers. Screen views go to
 * AnalyticsTracker.trackEvent with flag 3, which logs them as Firebase Analytics events. setUserId
 * and the trace stop helpers run on the calling thread.
 */
package sdk.core.analytics

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.LetsBaseApplication
import app.helper.LogKt
import app.helper.logMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

object AnalyticsReporter {

    fun trackScreen(screenName: String, screenClassName: String) {
        Observable.create<Boolean> {
            logScreenView(screenName, screenClassName, it)
        }.subscribeOn(Schedulers.io())
            .subscribe(::onScreenViewSuccess, ::onScreenViewError)
    }

    private fun logScreenView(screenName: String, screenClassName: String, emitter: ObservableEmitter<Boolean>) {
        LogKt.log()

        logMessage("DI", "debug DI setCurrentScreen screenName=$screenName screenClassName=$screenClassName")

        val eventParams = EventParams()
        eventParams[FirebaseAnalytics.Param.SCREEN_NAME] = screenName
        eventParams[FirebaseAnalytics.Param.SCREEN_CLASS] = screenClassName
        // Flag 3 selects the Firebase branch of dispatchEvent, which logs this as the SCREEN_VIEW
        // event with these two parameters plus any User, Device and Stamp fields.
        AnalyticsTracker.trackEvent(eventParams, 3, FirebaseAnalytics.Event.SCREEN_VIEW)
        emitter.onNext(true)
    }

    private fun onScreenViewSuccess(b: Boolean) {

    }

    private fun onScreenViewError(t: Throwable) {

    }

    fun setUserId(gid: Long) {
        LogKt.log()
        logMessage("DI", "debug DI setUserId gid = $gid")
        // appsflyerUserId
        AppsFlyerLib.getInstance().setCustomerUserId(gid.toString())
        //fireBaseUserId
        FirebaseAnalytics.getInstance(LetsBaseApplication.getInstance()).setUserId(gid.toString())
    }

    fun setUserProperty(key: String, value: String) {
        Observable.create<Boolean> {
            logUserProperty(key, value, it)
        }.subscribeOn(Schedulers.io())
            .subscribe(::onUserPropertySuccess, ::onUserPropertyError)
    }

    private fun logUserProperty(key: String, value: String, emitter: ObservableEmitter<Boolean>) {
        LogKt.log()

        logMessage("DI", "debug DI setUserProperty key = $key value=$value")
        FirebaseAnalytics.getInstance(LetsBaseApplication.getInstance()).setUserProperty(key, value)
        emitter.onNext(true)
    }

    private fun onUserPropertySuccess(b: Boolean) {

    }

    private fun onUserPropertyError(t: Throwable) {

    }

    /**
     * Both stop helpers only end a metric the caller started, on the caller's thread.
     */
    fun stopTrace(trace: HttpMetric) {
        trace.stop()
    }

    // fireBase performance
    fun stopFirebaseTrace(trace: Trace) {
        trace.stop()
    }

}
