/*
 * Bus message tagged ON_UPDATE_SNI_HOST carrying a single host string.
 */
package app.event.message

class SniHostMessage : BaseMessage {
    val sniHost: String

    constructor(snihost: String) : super(MessageType.ON_UPDATE_SNI_HOST, "") {
        sniHost = snihost
    }
}
