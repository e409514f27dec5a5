/*
 * Bus message tagged ON_AD_SHOW_OR_HIDE carrying an ad unit and its integer show status.
 */
package app.event.message

class AdShowMessage : BaseMessage {
    val adShowData: AdUnitInfo
    val showStatus: Int

    constructor(adShowData: AdUnitInfo, status: Int) : super(MessageType.ON_AD_SHOW_OR_HIDE, "") {
        this.adShowData = adShowData
        showStatus = status
    }
}
