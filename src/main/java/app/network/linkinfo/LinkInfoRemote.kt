/*
 * Remote part of a link's info, holding only its optional IP.
 */
package app.network.linkinfo

data class LinkInfoRemote(
    val ip: String? = null,
)
