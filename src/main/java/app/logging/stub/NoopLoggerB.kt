package app.logging.stub

import app.helper.logMessage

/**
 * All 15 methods are identical. Each sends the same fixed tag with no message text, so the log
 * cannot show which method ran. LoggerRunner.runAll calls every one by name.
 */
object NoopLoggerB {
    fun logLima() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logJuliet() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logCharlie() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logAlpha() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logFoxtrot() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logNovember() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logGolf() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logOscar() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logDelta() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logKilo() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logEcho() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logIndia() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logBravo() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logHotel() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }

    fun logMike() {
        logMessage("EhRiyKQHdIizzMQtGhTWpWL", "")
    }
}
