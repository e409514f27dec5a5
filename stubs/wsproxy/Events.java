// Stand-in for the gomobile-generated wsproxy.Events interface of the engine (libgojni).
package wsproxy;

public interface Events {
    void callback(String eventName, String content);
}
