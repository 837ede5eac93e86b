// Stand-in for the attendance base module's stop watch; hands on to guava.
package kd.wtc.wtbs.common.util.third.time;

import java.util.concurrent.TimeUnit;

import com.google.common.base.Stopwatch;

public final class StopWatch {

    private final Stopwatch stopwatch;

    private StopWatch(Stopwatch stopwatch) {
        this.stopwatch = stopwatch;
    }

    public static StopWatch createStarted() {
        return new StopWatch(Stopwatch.createStarted());
    }

    public void stop() {
        stopwatch.stop();
    }

    /**
     * The elapsed time in milliseconds.
     */
    public long getTime() {
        return stopwatch.elapsed(TimeUnit.MILLISECONDS);
    }
}
