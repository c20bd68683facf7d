/*
 * A metric tracer for MongoDB calls. It adds nothing to its superclass except its own type.
 */
package java.com.chronon.apm.txn;

public class MongoMethodTracer extends MetricMethodTracer {
    public MongoMethodTracer(Transaction transaction, String classMethodSig, String metricName) {
        super(transaction, classMethodSig, metricName);
    }
}
