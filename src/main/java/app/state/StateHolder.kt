package app.state

internal class StateHolder {
    private var callback: StateSource.State? = null
    private var holder: ActionStub? = null

    /**
     * Always throws NullPointerException; callback and holder are never changed.
     */
    fun reset() {
        throw NullPointerException()
    }
}
