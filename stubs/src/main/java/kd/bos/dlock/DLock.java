// Stand-in for the host platform's distributed lock: an in-process lock per key, which excludes
// every other holder of the same key until it is closed.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;
    private boolean held;

    private DLock(String key) {
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /**
     * Waits up to the given milliseconds for the key; false when another holder keeps it.
     */
    public boolean tryLock(long millis) {
        try {
            held = lock.tryLock(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            held = false;
        }
        return held;
    }

    public void unlock() {
        if (held) {
            held = false;
            lock.unlock();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
