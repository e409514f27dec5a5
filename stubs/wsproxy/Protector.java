// Stand-in for the gomobile-generated wsproxy.Protector interface of the engine (libgojni).
package wsproxy;

public interface Protector {
    boolean protectFd(int fd);
    String localAddr();
}
