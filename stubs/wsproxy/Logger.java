// Stand-in for the gomobile-generated wsproxy.Logger interface of the engine (libgojni).
package wsproxy;

public interface Logger {
    long write(byte[] p) throws Exception;
}
