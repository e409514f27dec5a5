package app.ui.fragment

/**
 * Action方法
 */
interface Callback2 {
    /**
     * A single callback action, passed on to handleError by onError.
     */
    fun onAction()
}
