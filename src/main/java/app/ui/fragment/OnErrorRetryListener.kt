package app.ui.fragment

/**
 * A Callback2 whose action is a retry.
 */
interface OnErrorRetryListener : Callback2 {
    fun onRetry()

    override fun onAction() = onRetry()
}
