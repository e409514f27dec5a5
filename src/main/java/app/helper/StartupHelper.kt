package app.helper

import android.os.SystemClock

object StartupHelper {
    /**
     * Elapsed realtime at which the process began to start, 0 before init.
     */
    var startTime = 0L
        private set

    fun init() {
        startTime = SystemClock.elapsedRealtime()
    }
}
