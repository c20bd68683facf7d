/*
 * A tracer that, once finished, adds its exclusive time to the transaction's stats under a fixed
 * metric name.
 */
package java.com.chronon.apm.txn;

public class MetricMethodTracer extends MethodTracer {
    private final String metricName;

    public MetricMethodTracer(Transaction transaction, String classMethodSig, String metricName) {
        super(transaction, classMethodSig);
        this.metricName = metricName;
    }

    @Override
    void finish() {
        super.finish();
        // Runs after super.finish so the exclusive time is final and clamped.
        transaction.addChildStat(metricName, exclusiveDuration);
    }
}
