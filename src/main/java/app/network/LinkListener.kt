package app.network

/**
 * Lifecycle callbacks for a link; progress and error are plain integers.
 */
interface LinkListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onStop()
    fun onError(error: Int)
}
