/*
 * Names the transaction after the servlet being invoked, then returns the tracer the base factory
 * creates. The name goes in at priority 1, so it only applies if no name of equal or higher
 * priority was set, and a failed lookup never stops tracing.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.Log;
import java.com.chronon.apm.instrument.methods.ServletConfigMethods;
import java.com.chronon.apm.instrument.methods.ServletMethods;
import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.Transaction;

public class ServletMethodTracerFactory extends MethodTracerFactory {

    @Override
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object servletObj, Object[] methodArgs) {
        setTxnName(transaction, servletObj);
        return super.newTracer(transaction, classMethodSig, servletObj, methodArgs);
    }

    private void setTxnName(Transaction transaction, Object servletObj) {
        // Priority 1 beats only the starting priority of zero, so a second servlet in the same
        // transaction keeps the first servlet's name.
        if (transaction.canSetName(1)) {
            try {
                Object servletConfig = ServletMethods.getServletConfig(servletObj);
                if (servletConfig != null) {
                    String servletName = ServletConfigMethods.getServletName(servletConfig);
                    // Null or empty names leave any earlier name in place.
                    if (servletName != null && !servletName.isEmpty()) {
                        transaction.setName(servletName, 1);
                    }
                }
            } catch (Exception e) {
                // Logged as a warning only; newTracer still goes on to return a tracer.
                Log.logger.warn("Error setting transaction name ", e);
            }
        }
    }

}
