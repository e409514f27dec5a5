/*
 * Reports whether the caller runs off the main thread by comparing the current thread's id with
 * the main looper's thread id. On the stage config, it also logs an error when called from the
 * main thread.
 */
package app.helper

import android.os.Looper
import android.util.Log
import com.valtavo.logic.core.application.LetsBaseApplication

object ThreadUtils {
    fun isNotMainThread(): Boolean {
        val isNotMainThread: Boolean

        isNotMainThread = Looper.getMainLooper().thread.id != Thread.currentThread().id


        if (isNotMainThread == false && LetsBaseApplication.instance.config.isStageEnv) {
            Log.e("222222222222222222222", "2222222222222222222222 ThreadCheckUtils mustNotMainThread")
        }
        return isNotMainThread
    }
}
