/*
 * Implementers write only onRetry; onAction, the callback's single action, forwards to it.
 */
package app.ui.fragment

/**
 * An ActionCallback whose action is a retry.
 */
interface OnErrorRetryListener : ActionCallback {
    fun onRetry()

    override fun onAction() = onRetry()
}
