package app.ui.fragment

/**
 * Action方法
 */
interface ActionCallback {
    /**
     * A single callback action, passed on to the activity's handleError by handleError.
     */
    fun onAction()
}
