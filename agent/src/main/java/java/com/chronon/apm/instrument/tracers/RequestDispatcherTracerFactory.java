/*
 * Starts a tracer for a dispatched request only when it would become the transaction's root, so
 * dispatches inside an already traced request add no tracer.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.Transaction;

import javax.annotation.Nullable;

public class RequestDispatcherTracerFactory extends MethodTracerFactory {
    @Override
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        if (transaction.getRootMethodTracer() != null) {
            // only trace when no root tracer has been started yet
            return null;
        }
        // Delegates to the base factory for the default tracer.
        return super.newTracer(transaction, classMethodSig, thisObj, methodArgs);
    }
}
