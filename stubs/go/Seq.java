// Stand-in for gomobile's go.Seq (the bind runtime shipped with libgojni): what the generated wsproxy classes call, loading no native library.
package go;

public final class Seq {
    private Seq() {}

    /** The real runtime loads libgojni here; the stand-in engine needs nothing loaded. */
    public static void touch() {}

    /** Go-side references are counted by the Go runtime, which the stand-in engine does not have. */
    public static void incGoRef(int refnum, Proxy obj) {}

    /**
     * Empty here; gomobile releases the Go reference once the wrapper is collected.
     */
    public static void trackGoRef(int refnum, Proxy obj) {}

    /** A Java wrapper of a Go object, identified by its refnum. */
    public interface Proxy {
        int incRefnum();
    }
}
