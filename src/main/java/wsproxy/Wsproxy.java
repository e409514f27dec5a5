/*
 * Package-level bridge to the Go proxy engine: its static block starts the go.Seq bridge and runs
 * _init, and its static natives read and replace Go-side error values, build engine objects and
 * expose a few settings. The nested proxy classes wrap Go objects that implement this package's
 * Java interfaces, so a Go implementation can be passed wherever Java expects, say, a
 * ProxyCallback. Each wrapper here, like ActiveConfig and Falcon, keeps only an int refnum
 * registered with Seq and makes native calls keyed on it. The trailing constants hold log levels,
 * protocol names, state strings and tun address settings.
 */
package wsproxy;

import go.Seq;

public abstract class Wsproxy {
    static {
        // Seq.touch initializes the go.Seq bridge before _init, so the native side is ready before
        // any other native method in this class runs.
        Seq.touch();
        _init();
    }

    public static native void _init();

    /**
     * Its empty body means a call only forces this class's static block to run; ActiveConfig and
     * Falcon call it from their own static blocks for that reason.
     */
    public static void touch() {}

    /**
     * Each get/set pair mirrors one package-level error value held on the native side, and a
     * setter replaces that value for every later reader in the process.
     */
    public static native Exception getErrDNSChanClosed();

    public static native void setErrDNSChanClosed(Exception v);

    public static native Exception getErrDNSChanFull();

    public static native void setErrDNSChanFull(Exception v);

    public static native Exception getErrDNSFail();

    public static native void setErrDNSFail(Exception v);

    public static native Exception getErrDNSListEmpty();

    public static native void setErrDNSListEmpty(Exception v);

    public static native Exception getErrDNSTimeout();

    public static native void setErrDNSTimeout(Exception v);

    public static native Exception getErrDNSUnique();

    public static native void setErrDNSUnique(Exception v);

    public static native Exception getErrDnsChannelFailed();

    public static native void setErrDnsChannelFailed(Exception v);

    public static native Exception getErrDnsInUpdating();

    public static native void setErrDnsInUpdating(Exception v);

    public static native Exception getErrDnsRepSt();

    public static native void setErrDnsRepSt(Exception v);

    public static native Exception getErrDnsUpdateLater();

    public static native void setErrDnsUpdateLater(Exception v);

    public static native Exception getErrEmptyQuestion();

    public static native void setErrEmptyQuestion(Exception v);

    public static native Exception getErrHTTP301();

    public static native void setErrHTTP301(Exception v);

    public static native Exception getErrHTTP400();

    public static native void setErrHTTP400(Exception v);

    public static native Exception getErrHTTP401();

    public static native void setErrHTTP401(Exception v);

    public static native Exception getErrHTTP402();

    public static native void setErrHTTP402(Exception v);

    public static native Exception getErrHTTP403();

    public static native void setErrHTTP403(Exception v);

    public static native Exception getErrHTTP404();

    public static native void setErrHTTP404(Exception v);

    public static native Exception getErrHTTP408();

    public static native void setErrHTTP408(Exception v);

    public static native Exception getErrHTTP500();

    public static native void setErrHTTP500(Exception v);

    public static native Exception getErrHTTP502();

    public static native void setErrHTTP502(Exception v);

    public static native Exception getErrHTTP504();

    public static native void setErrHTTP504(Exception v);

    public static native Exception getErrHTTP506();

    public static native void setErrHTTP506(Exception v);

    public static native Exception getErrHTTP599();

    public static native void setErrHTTP599(Exception v);

    public static native Exception getErrINFDownload();

    public static native void setErrINFDownload(Exception v);

    public static native Exception getErrINFNoAvailableServer();

    public static native void setErrINFNoAvailableServer(Exception v);

    public static native Exception getErrINFProtocol();

    public static native void setErrINFProtocol(Exception v);

    public static native Exception getErrINFTimeout();

    public static native void setErrINFTimeout(Exception v);

    public static native Exception getErrINFWebSocket();

    public static native void setErrINFWebSocket(Exception v);

    public static native Exception getErrNatServerStartFailed();

    public static native void setErrNatServerStartFailed(Exception v);

    public static native Exception getErrReDNSRequest();

    public static native void setErrReDNSRequest(Exception v);

    public static native Exception getErrTunStartFailed();

    public static native void setErrTunStartFailed(Exception v);

    /**
     * Takes the same arguments as the six-argument Falcon constructor but returns a wrapper
     * already built by native code.
     */
    public static native Falcon newFalcon(Protector protector, ProxyCallback cb, TunController tunController, CacheOP c, Events e, String cfgContent);

    public static native FalconContext newFalconContext();

    /**
     * Wraps a Go object that implements CacheOP, and the interface methods below forward to native
     * code by refnum.
     */
    public static final class proxyCacheOP implements Seq.Proxy, CacheOP {
        public final int refnum;

        /**
         * Raises the Go-side count for refnum before returning it, so the object stays alive while
         * native code holds the number.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyCacheOP(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void saveCache(String key, byte[] data);

        public native byte[] readCache(String key);
    }

    public static final class proxyEvents implements Seq.Proxy, Events {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyEvents(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void callback(String eventName, String content);
    }

    public static final class proxyLogger implements Seq.Proxy, Logger {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyLogger(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * The byte count is a long because a Go int maps to a Java long here, and a Go error is
         * thrown as an Exception.
         */
        public native long write(byte[] p) throws Exception;
    }

    public static final class proxyProtector implements Seq.Proxy, Protector {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyProtector(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native boolean protectFd(int fd);

        public native String localAddr();
    }

    public static final class proxyProxyCallback implements Seq.Proxy, ProxyCallback {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyProxyCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Parameters are positional: p0 and p1 follow the order in ProxyCallback, for example
         * oldState then newState in onStateChanged.
         */
        public native void onStateChanged(String p0, String p1);

        public native void onDealSucceed(String p0, String p1);

        public native void onDealFailed(String p0, String p1);

        /**
         * The four longs arrive in the order upload speed, upload total, download speed, download
         * total, as in ProxyCallback.
         */
        public native void onTrafficUpdated(long p0, long p1, long p2, long p3);

        public native void onNodeChanged(String p0);
    }

    public static final class proxyTunController implements Seq.Proxy, TunController {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyTunController(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native boolean start(String localAddr, String dns);

        public native boolean stop();

        public native long getAndroidTunFD();

        /**
         * Lengths and offsets are long for the same Go int mapping as Logger.write.
         */
        public native byte[] read(long len);

        public native void write(byte[] data, long offs);
    }

    /**
     * Levels rank Trace 0, Debug 1, Info 2, Warn 3, Error 4, though they are declared here out of
     * numeric order.
     */
    public static final long LogLevelDebug = 1L;

    public static final long LogLevelError = 4L;

    public static final long LogLevelInfo = 2L;

    public static final long LogLevelTrace = 0L;

    public static final long LogLevelWarn = 3L;

    public static final String ProtocolDNS = "dns";

    public static final String ProtocolINF = "inf";

    public static final String ProtocolTCP = "tcp";

    /**
     * State values are strings, so compare them with equals; StateIDEL holds the text idel.
     */
    public static final String StateConnected = "connected";

    public static final String StateConnecting = "connecting";

    public static final String StateDisconnected = "disconnected";

    public static final String StateDisconnecting = "disconnecting";

    public static final String StateIDEL = "idel";

    public static final String DealStateConnect = "connect";

    public static final String DealStateDisconnect = "disconnect";

    public static final String DealStateInConnection = "in-connection";

    public static final String FalconSDKVersion = "2.3.9";

    public static final long FakeAddrTestPort = 17883L;

    /**
     * TunFakeDNS below shares these first three octets and ends in .53.
     */
    public static final String FakeAddressPrex = "26.26.26";

    public static final long FakeAddressRange = 50L;

    /**
     * Reads and writes a package-level string kept on the native side, like the error pairs above.
     */
    public static native String getTunFakeAddress();

    public static native void setTunFakeAddress(String v);

    public static final String TunFakeDNS = "26.26.26.53";
}
