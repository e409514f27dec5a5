// Stand-in for the gomobile-generated wsproxy.FalconContext wrapper of the engine (libgojni); only Wsproxy.newFalconContext names it.
package wsproxy;

import go.Seq;

public final class FalconContext implements Seq.Proxy {
    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public FalconContext(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}
