/*
 * Java handle for the Go proxy engine: the six-argument constructor hands the Java-side callbacks
 * and a configuration string to native code, which builds the engine and returns its refnum. Every
 * operation is a native call on that refnum, and the handle's lifetime is tracked through Seq like
 * the other wrappers.
 */
package wsproxy;

import go.Seq;

public final class Falcon implements Seq.Proxy {
    static {
        Wsproxy.touch();
    }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Falcon(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Falcon(Protector protector, ProxyCallback cb, TunController tunController, CacheOP c, Events e, String ElliotConfig) { this.refnum = __NewFalcon(protector, cb, tunController, c, e, ElliotConfig); Seq.trackGoRef(refnum, this); }

    public static native int __NewFalcon(Protector protector, ProxyCallback cb, TunController tunController, CacheOP c, Events e, String ElliotConfig);

    /**
     * Failure may surface either as a false return or as a thrown Exception carrying the Go-side
     * error.
     */
    public native boolean start(String activeConfig) throws Exception;

    public native void stop();

    public native String getState();

    public native String getCountry();

    public native String getLinkInfo();

    public native String getMemInfo();

    public native void setLogger(Logger l);

    /**
     * Takes one of the Wsproxy LogLevel values, which run from Trace 0 to Error 4.
     */
    public native void setLogLevel(long level);

    public native boolean updateConfig(String activeConfig) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Falcon)) {
            return false;
        }
        Falcon that = (Falcon)o;

        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Falcon").append("{");
        return b.append("}").toString();
    }
}
