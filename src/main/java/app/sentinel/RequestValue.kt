package app.sentinel

/**
 * Holds whether a request is refreshed from the remote source; request values override it.
 */
open class RequestValue(open val isRefreshFromRemote: Boolean)
