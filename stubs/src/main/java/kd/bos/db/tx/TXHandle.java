// Stand-in for the host platform's transaction handle: plain, the store keeps every write.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
