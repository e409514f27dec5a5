/*
 * Order-sensitive list equality: same size and every pair equal by ==.
 */
package app.helper

infix fun List<*>.hasSameElements(other: List<*>): Boolean {
    if (size != other.size)
        return false

    return indices.all { this[it] == other[it] }
}
