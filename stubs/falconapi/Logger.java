// Stand-in for the falconapi Go client library (gomobile binding): the log sink the agent writes its lines to.
package falconapi;

public interface Logger {
    /** Takes one log line; returns the count the sink reports as written. */
    long write(byte[] p);
}
