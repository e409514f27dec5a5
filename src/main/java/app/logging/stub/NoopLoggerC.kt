package app.logging.stub

import app.helper.logMessage

/**
 * All 17 methods are identical. Each sends the same fixed tag with no message text, so the log
 * cannot show which method ran. LoggerRunner.runAll calls every one by name.
 */
object NoopLoggerC {
    fun logQuebec() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logPapa() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logLima() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logOscar() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logDelta() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logBravo() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logKilo() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logHotel() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logJuliet() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logNovember() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logFoxtrot() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logMike() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logCharlie() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logAlpha() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logGolf() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logEcho() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }

    fun logIndia() {
        logMessage("PXXjdkjqgUVcFiZ", "")
    }
}
