/*
 * Persists the requested level under the key "log_level" in the application's MMKV store,
 * overwriting any earlier value.
 */
package app.data.log

import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * Stores the log level the server last asked for ("debug", "trace" or another).
 */
class LogConfig {
    fun updateLevel(level: String) {
        LetsBaseApplication.mmkv.encode("log_level", level)
    }

    companion object {
        val instance = LogConfig()
    }
}
