/*
 * Holds an empty init hook; calling it has no effect.
 */
package app.helper

object StartupHelper {
    /**
     * Called first in attachBaseContext; nothing in the app reads a start time, so there is no work here.
     */
    fun init() {
    }
}
