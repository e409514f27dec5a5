package app.event.message

/**
 * 是否可使用 InterCom
 */
class InterComSupportChangedMessage : BaseMessage(MessageType.ON_INTERCOM_SUPPORT_CHANGE_CHANGE, "")
