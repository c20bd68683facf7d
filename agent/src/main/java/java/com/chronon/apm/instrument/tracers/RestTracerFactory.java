/*
 * Abstract base for client REST call tracing: subclasses supply the host and library name, and
 * newTracer joins them into a metric for a RestMethodTracer, skipping calls nested in another REST
 * call or made with no current tracer.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.RestMethodTracer;
import java.com.chronon.apm.txn.Transaction;

import javax.annotation.Nullable;

public abstract class RestTracerFactory extends MethodTracerFactory {

    /**
     * Called with the intercepted call's receiver and arguments each time a tracer is made.
     */
    protected abstract String getHost(Object thisObj, Object[] methodArgs);
    protected abstract String getLibrary();

    @Override
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        final MethodTracer currentMethodTracer = transaction.getCurrentMethodTracer();
        // if we are already in a rest call then ignore this
        if (currentMethodTracer == null || currentMethodTracer instanceof RestMethodTracer) {
            return null;
        }
        final String lib = getLibrary();
        final String host = getHost(thisObj, methodArgs);
        // For example host "svc" and library "lib" give "Rest/svc/lib"; a null host becomes the
        // text "null".
        final String metric = "Rest/" + host + "/" + lib;
        return new RestMethodTracer(transaction, classMethodSig, metric);
    }
}
