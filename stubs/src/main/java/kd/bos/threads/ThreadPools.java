// Stand-in for the host platform's thread pools: named pools of a fixed number of threads.
package kd.bos.threads;

import java.util.concurrent.Executors;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(Executors.newFixedThreadPool(size, runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        }));
    }
}
