/*
 * Creates a tracer that records time spent in Mongo calls under one shared metric, but only inside
 * an already traced method; calls nested inside a Mongo call collapse into the outermost Mongo
 * tracer.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.MongoMethodTracer;
import java.com.chronon.apm.txn.Transaction;

import javax.annotation.Nullable;

public class MongoTracerFactory extends MethodTracerFactory {

    @Override
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        final MethodTracer currentMethodTracer = transaction.getCurrentMethodTracer();
        // if we are already in a mongo call then ignore this
        if (currentMethodTracer == null || currentMethodTracer instanceof MongoMethodTracer) {
            return null;
        }
        // Every Mongo call shares this single metric name.
        String metric = "Mongo/all";
        return new MongoMethodTracer(transaction, classMethodSig, metric);
    }
}
