// Stand-in for the host platform's request context: one context with a fixed user and organisation.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return 10001L;
    }

    public long getOrgId() {
        return 100000L;
    }
}
