/*
 * Bus message carrying a remaining-time long, tagged ON_VPN_TIME_LEFT_CHANGED.
 */
package app.event.message

class TimeLeftMessage(val timeLeft: Long) : BaseMessage(MessageType.ON_VPN_TIME_LEFT_CHANGED, "")
