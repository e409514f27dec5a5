/*
 * Bus message tagged ON_SHOW_UPDATE carrying a mandatory flag and a download URL.
 */
package app.event.message

class UpgradeMessage : BaseMessage {
    val mandatory: Boolean
    val downUrl: String

    constructor(mandatory: Boolean, downUrl: String) : super(MessageType.ON_SHOW_UPDATE, "") {
        this.mandatory = mandatory
        this.downUrl = downUrl
    }
}
