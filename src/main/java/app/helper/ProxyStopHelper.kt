/*
 * Only writes a log line marking the stop request; no engine state is touched here.
 */
package app.helper

/**
 * Runs before the manager asks the proxy service to stop the engine.
 */
object ProxyStopHelper {
    fun beforeStop() {
        LogFile.write("ProxyService Life Manager stop requested")
    }
}
