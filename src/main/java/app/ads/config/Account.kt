/*
 * Holds account fields; the strings default to null and the numbers to 0.
 */
package app.ads.config

data class Account(var gearId: String? = null, var regId: String? = null, var name: String? = null, var edate: Long = 0, var level: Long = 0, var alert: Long = 0, var code: String? = null)
