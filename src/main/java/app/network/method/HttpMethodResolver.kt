/*
 * Upper-cases the method and falls back to GET for anything unknown; e.g. "patch" gives PATCH, and
 * "FOO" gives GET.
 */
package app.network.method

/**
 * Maps a request's method to the name Firebase Performance takes for an HttpMetric (its HttpMethod values).
 */
object HttpMethodResolver {
    private val methods = setOf("GET", "PUT", "POST", "DELETE", "HEAD", "PATCH", "OPTIONS", "TRACE", "CONNECT")

    fun toMethodName(method: String): String {
        val name = method.uppercase()
        return if (name in methods) name else "GET"
    }
}
