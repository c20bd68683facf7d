/*
 * Keeps one shared aggregator whose two maps always gain a key together: each new transaction name
 * gets an empty Stats and an empty child map. Every method is synchronized on the instance, so
 * transactions finishing on several threads add without losing counts.
 */
package java.com.chronon.apm.txn;

import java.com.chronon.apm.Log;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Aggregates finished transactions by name, a transaction without a name under null: the stats of
 * their durations, and of their child metrics.
 */
public class TxnStatsProcessService {
    public static final TxnStatsProcessService INSTANCE = new TxnStatsProcessService();
    private final Map<String, Stats> txnStats = new HashMap<String, Stats>();
    private final Map<String, Map<String, Stats>> childStats = new HashMap<String, Map<String, Stats>>();

    public synchronized void addTxn(Transaction transaction) {
        final String name = transaction.getName();
        // A HashMap accepts a null key, so transactions without a name pool under null.
        if (!txnStats.containsKey(name)) {
            txnStats.put(name, new Stats());
            childStats.put(name, new HashMap<String, Stats>());
        }
        txnStats.get(name).add(transaction.getTotalDuration());
        final Map<String, Stats> metrics = childStats.get(name);
        // Each child metric's stats are merged into the name's totals. A transaction holding two
        // Mongo calls under "Mongo/all" adds 2 to that metric's count.
        for (Map.Entry<String, Stats> child : transaction.getChildStats().entrySet()) {
            if (!metrics.containsKey(child.getKey())) {
                metrics.put(child.getKey(), new Stats());
            }
            metrics.get(child.getKey()).add(child.getValue());
        }
        // Durations are in nanoseconds, so dividing by 1e6 logs milliseconds.
        Log.logger.info("Transaction {} took {} ms, child metrics {}", name, transaction.getTotalDuration() / 1e6, transaction.getChildStats());
    }

    @CheckForNull
    public synchronized Stats getTxnStats(String name) {
        return txnStats.get(name);
    }

    @CheckForNull
    public synchronized Map<String, Stats> getChildStats(String name) {
        return childStats.get(name);
    }
}
