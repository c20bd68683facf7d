package java.com.chronon.apm.txn;

import javax.annotation.Nullable;

/**
 * Makes the tracer for one call of an instrumented method. This base traces every call; subclasses
 * name the transaction, record a metric, or decline with null.
 */
public class MethodTracerFactory {
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        return new MethodTracer(transaction, classMethodSig);
    }
}
