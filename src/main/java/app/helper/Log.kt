package app.helper

/**
 * Both bodies are empty, so calls here produce no output.
 */
fun logMessage(tag: String, message: String){
}

fun logMessageWithThrowable(tag: String, message: String, tr: Throwable){
}
