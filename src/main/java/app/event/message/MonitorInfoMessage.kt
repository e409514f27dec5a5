/*
 * Bus message whose monitor info text travels as the base payload.
 */
package app.event.message

class MonitorInfoMessage(monitorInfo: String) : BaseMessage(MessageType.ON_API_MONITOR_INFO_RESULT_NULL, monitorInfo)
