/*
 * Location part of a link's info: country and IP, both optional.
 */
package app.network.linkinfo

data class LinkInfoLocation(
    val country: String? = null,
    val ip: String? = null,
)
