// Stand-in for the falconapi Go client library (gomobile binding): the agent's events for the app.
package falconapi;

public interface Callback {
    /** An unexpected failure inside the agent, as text (the call itself then ends with error "unknown"). */
    void onCrash(String crash);

    /** The agent's ids changed, as seen in a response body. */
    void onUpdateRID(String gid, String rid);
}
