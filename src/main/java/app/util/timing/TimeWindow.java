package app.util.timing;

import java.util.concurrent.TimeUnit;

public final class TimeWindow {
    public final long ttlMillis;
    public final long staleMillis;
    public final long createdAtMillis;
    public long lastAccessMillis;

    /**
     * Creates a TimeWindow with the specified TTL and stale intervals.
     * @param ttlSeconds time-to-live in seconds
     * @param staleSeconds stale timeout in seconds
     */
    public TimeWindow(int ttlSeconds, int staleSeconds) {
        // Seconds become milliseconds, so 30 gives 30000.
        this.ttlMillis = TimeUnit.SECONDS.toMillis(ttlSeconds);
        this.staleMillis = TimeUnit.SECONDS.toMillis(staleSeconds);
        // Wall-clock time at construction. lastAccessMillis stays 0 until something assigns it.
        this.createdAtMillis = System.currentTimeMillis();
    }

}
