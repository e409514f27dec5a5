package app.logging.stub

object LoggerRunner {
    /**
     * Runs all 17 NoopLoggerC methods and then all 15 NoopLoggerB methods in this fixed order,
     * giving 32 log calls per run. Renaming or removing any of them breaks this list.
     */
    fun runAll() {
        NoopLoggerC.logQuebec(); NoopLoggerC.logPapa(); NoopLoggerC.logLima(); NoopLoggerC.logOscar()
        NoopLoggerC.logDelta(); NoopLoggerC.logBravo(); NoopLoggerC.logKilo(); NoopLoggerC.logHotel()
        NoopLoggerC.logJuliet(); NoopLoggerC.logNovember(); NoopLoggerC.logFoxtrot(); NoopLoggerC.logMike()
        NoopLoggerC.logCharlie(); NoopLoggerC.logAlpha(); NoopLoggerC.logGolf(); NoopLoggerC.logEcho()
        NoopLoggerC.logIndia(); NoopLoggerB.logLima(); NoopLoggerB.logJuliet(); NoopLoggerB.logCharlie()
        NoopLoggerB.logAlpha(); NoopLoggerB.logFoxtrot(); NoopLoggerB.logNovember(); NoopLoggerB.logGolf()
        NoopLoggerB.logOscar(); NoopLoggerB.logDelta(); NoopLoggerB.logKilo(); NoopLoggerB.logEcho()
        NoopLoggerB.logIndia(); NoopLoggerB.logBravo(); NoopLoggerB.logHotel(); NoopLoggerB.logMike()
    }
}
