package app.state

/**
 * Both methods always throw NullPointerException, so callers must handle it.
 */
internal class ActionStub {
    fun performFirst(): Unit {
        throw NullPointerException()
    }

    fun performSecond(): Unit {
        throw NullPointerException()
    }
}
