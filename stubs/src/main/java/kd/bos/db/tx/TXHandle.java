// Stand-in for the host platform's transaction handle over the in-memory store. The store writes made
// on this thread while handles are open are journalled in the innermost transaction: a handle that
// joined an open one shares its journal, a new one (requiresNew) keeps its own. A handle marked for
// rollback undoes, when it closes, every write of its journal, that is since its transaction began.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final List<Runnable> journal;
    private boolean rollback;
    private boolean closed;

    TXHandle(boolean requiresNew) {
        Deque<TXHandle> open = OPEN.get();
        journal = requiresNew || open.isEmpty() ? new ArrayList<>() : open.peek().journal;
        open.push(this);
    }

    /**
     * Keeps how to undo a store write made on this thread, when a transaction is open on it.
     */
    public static void journal(Runnable undo) {
        TXHandle current = OPEN.get().peek();
        if (current != null) {
            current.journal.add(undo);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.get().remove(this);
        if (rollback) {
            for (int i = journal.size() - 1; i >= 0; i--) {
                journal.get(i).run();
            }
            journal.clear();
        }
    }
}
