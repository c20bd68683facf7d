/*
 * Never creates a tracer; each intercepted call is used only to record the Play app server version
 * in the environment info when the play.version system property is present.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.EnvironmentService;
import java.com.chronon.apm.ServiceManager;
import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.Transaction;

import javax.annotation.Nullable;

public class NettyTracerFactory extends MethodTracerFactory {
    @Override
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        handleNettyIP();
        // Returning null leaves the transaction's tracer stack unchanged.
        return null;
    }

    private static void handleNettyIP() {
        final EnvironmentService environmentService = ServiceManager.INSTANCE.getEnvironmentService();
        final String playVersion = System.getProperty("play.version");
        // Without the property nothing is recorded, so other servers leave the app server info
        // untouched.
        if (playVersion != null) {
            environmentService.getEnvironmentInfo().setAppServerInfo("Play", playVersion);
        }
    }

}
