/*
 * Holds one request's tracer stack and its per-metric time stats. The first tracer started becomes
 * the root; later ones become current, are kept in a list and counted as segments. Ending the
 * current tracer moves current back to its parent, while ending the root or any other tracer
 * closes the transaction, hands it to the stats service and clears it from the holder. Names carry
 * a priority so a more specific source can replace a less specific one.
 */
package java.com.chronon.apm.txn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

public class Transaction {
    private final long beginTime;
    private final Collection<MethodTracer> methodTracers;
    private MethodTracer rootMethodTracer;

    private MethodTracer currentMethodTracer;
    private int segments;
    private String name;
    private int namePriority;
    private long totalDuration;

    private final Map<String, Stats> childStats = new HashMap<String, Stats>();

    public Map<String, Stats> getChildStats() {
        return childStats;
    }

    /**
     * Strictly greater wins, so a source cannot override a name set at its own priority.
     */
    public boolean canSetName(int priority) {
        return priority > namePriority;
    }

    public void setName(String name, int priority) {
        if (priority > namePriority) {
            this.name = name;
            this.namePriority = priority;
        }
    }

    /**
     * Entries are created on first use, so each metric collects every duration reported under it.
     */
    void addChildStat(String metric, long duration) {
        Stats txnStats = childStats.get(metric);
        if (txnStats == null) {
            txnStats = new Stats();
            childStats.put(metric, txnStats);
        }
        txnStats.add(duration);
    }

    Transaction() {
        this.beginTime = System.nanoTime();
        this.methodTracers = new ArrayList<MethodTracer>();
    }

    public String getName() {
        return name;
    }

    public void startMethodTrace(MethodTracer methodTracer) {
        if (methodTracer != null) {
            // The root is neither added to methodTracers nor counted in segments.
            final boolean isRoot = rootMethodTracer == null;
            if (isRoot) {
                setRootMethodTracer(methodTracer);
            } else {
                currentMethodTracer = methodTracer;
                methodTracers.add(methodTracer);
                segments++;
            }
        }
    }

    public void endMethodTrace(MethodTracer methodTracer) {
        if (methodTracer != null) {
            methodTracer.finish();
            // A tracer ended out of order, or the root, ends the whole transaction.
            if (methodTracer != currentMethodTracer || methodTracer == rootMethodTracer) {
                finish();
                TxnHolder.clearTransaction();
                return;
            }

            // Pops back to the parent captured when the tracer was built.
            currentMethodTracer = methodTracer.getParent();
        }
    }

    private void finish() {
        // A transaction with no root is dropped without reaching the stats service.
        if (rootMethodTracer != null) {
            // Total duration is the root tracer's measured duration.
            totalDuration = rootMethodTracer.getDuration();
            TxnStatsProcessService.INSTANCE.addTxn(this);
        }
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    private void setRootMethodTracer(MethodTracer methodTracer) {
        this.rootMethodTracer = methodTracer;
        this.currentMethodTracer = methodTracer;
    }

    @CheckForNull
    public MethodTracer getCurrentMethodTracer() {
        return currentMethodTracer;
    }

    @CheckForNull
    public MethodTracer getRootMethodTracer() {
        return rootMethodTracer;
    }
}
