package app.ui.fragment

/**
 * Action方法
 */
interface ActionCallback {
    /**
     * A single callback action, passed on to handleError by onError.
     */
    fun onAction()
}
