/*
 * Java handle for a Go-side object that holds only an int refnum registered with Seq; the
 * no-argument constructor has native code create the object, while the int constructor wraps an
 * existing refnum.
 */
package wsproxy;

import go.Seq;

public final class ActiveConfig implements Seq.Proxy {
    static {
        // Forces the Wsproxy static block to run first, so the native side is set up before __New
        // is called.
        Wsproxy.touch();
    }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public ActiveConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public ActiveConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public static native int __New();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ActiveConfig)) {
            return false;
        }
        ActiveConfig that = (ActiveConfig)o;

        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ActiveConfig").append("{");
        return b.append("}").toString();
    }
}
