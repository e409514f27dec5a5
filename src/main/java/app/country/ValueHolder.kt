/*
 * Holds one process-wide nullable Long, which stays null until some caller assigns it.
 */
package app.country

object ValueHolder {
    var value: Long? = null
}
