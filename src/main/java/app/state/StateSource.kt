/*
 * A marker interface with a nested State marker; neither declares members.
 */
package app.state

/**
 * The source a StateHolder follows; State is what it reports.
 */
internal interface StateSource {
    interface State
}
