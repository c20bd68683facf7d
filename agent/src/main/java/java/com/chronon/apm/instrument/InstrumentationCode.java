/*
 * Provides the runtime hooks that rewritten methods call at entry and exit. Begin looks up the
 * tracer factory by point id and opens a trace on the thread's transaction; end closes that trace.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.Transaction;
import java.com.chronon.apm.txn.TxnHolder;

import javax.annotation.Nullable;

public class InstrumentationCode {
    @Nullable
    public static MethodTracer onMethodBegin(Object thisObj, int pointCutId, String classMethodSig, Object[] methodArgs) {
        // The id is an array index assigned by TracerFactoryTable.create, which must run before
        // any instrumented code executes.
        MethodTracerFactory tracerFactory = TracerFactoryTable.factoryTable[pointCutId];
        Transaction  transaction=TxnHolder.getTransaction();
        if(transaction!=null) {
            MethodTracer methodTracer = tracerFactory.newTracer(transaction,classMethodSig,thisObj,methodArgs);
            if(methodTracer!=null) {
                transaction.startMethodTrace(methodTracer);
                return methodTracer;
            }
        }
        // A null result means there is no transaction on this thread or the factory declined;
        // onMethodEnd then does nothing.
        return null;
    }

    @Nullable
    public static MethodTracer onMethodBeginWithTxnName(Object thisObj, int pointCutId, String classMethodSig, Object[] methodArgs, String txnName) {
        MethodTracer tracer=onMethodBegin(thisObj,pointCutId,classMethodSig,methodArgs);
        if(tracer!=null) {
            // Reached only after a tracer was started on this thread's transaction.
            Transaction transaction=TxnHolder.getExistingTransaction();
            transaction.setName(txnName, 2);

        }
        return tracer;
    }

    public static void onMethodEnd(@Nullable MethodTracer tracer) {
        if (tracer != null) {
            TxnHolder.getTransaction().endMethodTrace(tracer);
        }
    }
}
