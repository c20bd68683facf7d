/*
 * Accumulates durations without synchronization. One add counts a single duration; the other
 * merges another Stats object's count and total.
 */
package java.com.chronon.apm.txn;

/**
 * Count and total of durations, in nanoseconds.
 */
public class Stats {
    private int count;
    private long total;

    public void add(long duration) {
        count++;
        total += duration;
    }

    void add(Stats stats) {
        count += stats.count;
        total += stats.total;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Shows the total in milliseconds. Three durations summing 4,500,000 ns print as "3 in 4.5
        // ms".
        return count + " in " + total / 1e6 + " ms";
    }
}
