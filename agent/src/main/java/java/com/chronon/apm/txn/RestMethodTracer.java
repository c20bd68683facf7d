/*
 * A metric tracer for REST client calls. It adds nothing to its superclass except its own type.
 */
package java.com.chronon.apm.txn;

public class RestMethodTracer extends MetricMethodTracer {
    public RestMethodTracer(Transaction transaction, String classMethodSig, String metricName) {
        super(transaction, classMethodSig, metricName);
    }
}
