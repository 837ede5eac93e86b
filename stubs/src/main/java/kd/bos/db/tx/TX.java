// Stand-in for the host platform's transaction scopes over the in-memory store: a required scope
// joins the one open on this thread, a new one starts its own.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle(false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
