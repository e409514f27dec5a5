package app.data.log

import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * The log level the server last asked for ("debug", "trace" or another), kept across launches.
 */
class LogConfig {
    val level: String
        get() = LetsBaseApplication.mmkv.decodeString("log_level", "") ?: ""

    fun updateLevel(level: String) {
        LetsBaseApplication.mmkv.encode("log_level", level)
    }

    companion object {
        val instance = LogConfig()
    }
}
