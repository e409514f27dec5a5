/*
 * Kinds of event-bus messages. Each BaseMessage subclass passes one fixed value to its superclass
 * constructor.
 */
package app.event.message

/**
 * 使用事件总线广播的不同类型消息
 */
enum class MessageType {
    ACCOUNT_NAME,
    GID_RID_CHANGED,
    ON_PROXY_DEAL_FAILED,
    ON_SEND_USER_LOCAL_COUNTRY,
    ON_SHOW_UPDATE,
    ON_VPN_STATUS_CHANGED,
    ON_VPN_CONNECTED_INFO_CHANGED,
    ON_UPDATE_SNI_HOST,
    ON_AD_SHOW_OR_HIDE,
    ON_INTERCOM_SUPPORT_CHANGE_CHANGE,
    ON_API_MONITOR_INFO_RESULT_NULL,
    ON_VPN_TIME_LEFT_CHANGED;
}
