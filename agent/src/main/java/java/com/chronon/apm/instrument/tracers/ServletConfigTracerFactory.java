/*
 * Uses interception of a servlet config call to record the server description once in the
 * environment service, and never returns a tracer. The config taken from the first argument leads
 * to its servlet context, whose getServerInfo is called by reflection.
 */
package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.EnvironmentService;
import java.com.chronon.apm.ServiceManager;
import java.com.chronon.apm.instrument.methods.ServletConfigMethods;
import java.com.chronon.apm.instrument.utils.ReflectionUtils;
import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.com.chronon.apm.txn.Transaction;

import javax.annotation.Nullable;

public class ServletConfigTracerFactory extends MethodTracerFactory {
    @Override
    @Nullable
    public MethodTracer newTracer(Transaction transaction, String classMethodSig, Object thisObj, Object[] methodArgs) {
        // Assumes at least one argument, the servlet config; an empty array throws here.
        serverConfig(methodArgs[0]);
        return null;
    }

    private static void serverConfig(Object servletConfig) {

        final EnvironmentService environmentService = ServiceManager.INSTANCE.getEnvironmentService();

        // Once server info has been set, later calls skip the reflective lookup.
        if (servletConfig != null && !environmentService.isServerInfoSet()) {
            try {
                final Object servletContext = ServletConfigMethods.getServletContext(servletConfig);
                final String serverInfo = getServerInfoFromServletContext(servletContext);
                environmentService.setServerInfo(serverInfo);
            } catch (Exception e) {
                // Failures are printed and swallowed so the intercepted call goes on.
                e.printStackTrace();
            }
        }
    }

    private static String getServerInfoFromServletContext(Object servletContext) throws Exception {
        if (servletContext != null) {
            // The method is looked up on the context's runtime class.
            return (String) ReflectionUtils.invoke(servletContext, servletContext.getClass(), "getServerInfo");
        }
        // A null context yields null, which is then passed to setServerInfo.
        return null;
    }
}
