@file:JvmName("LogFunctions")
package app.helper

/**
 * Both bodies are empty, so calls here produce no output.
 */
fun logMessage(tag: String, message: String){
}

fun logMessageWithThrowable(tag: String, message: String, tr: Throwable){
}

fun logD(tag: String, message: String) {
    android.util.Log.d(tag, message)
}

/**
 * Java-style name of the no-op logging above, as some callers reach it.
 */
object LogKt {
    fun log() {
    }
}
