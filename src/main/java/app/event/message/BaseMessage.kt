/*
 * Common base: each message holds a fixed type and a mutable string payload.
 */
package app.event.message

open class BaseMessage(open val messageType: MessageType, var data: String)
