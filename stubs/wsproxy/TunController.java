// Stand-in for the gomobile-generated wsproxy.TunController interface of the engine (libgojni).
package wsproxy;

public interface TunController {
    boolean start(String localAddr, String dns);
    boolean stop();
    long getAndroidTunFD();
    byte[] read(long len);
    void write(byte[] data, long offs);
}
