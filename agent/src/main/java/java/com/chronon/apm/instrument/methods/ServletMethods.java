package java.com.chronon.apm.instrument.methods;

import java.com.chronon.apm.instrument.utils.ReflectionUtils;

/**
 * javax.servlet.Servlet's methods, called through reflection: the agent, on the boot class path,
 * cannot see the servlet API.
 */
public class ServletMethods {
    public static Object getServletConfig(Object servlet) throws Exception {
        return ReflectionUtils.invoke(servlet, servlet.getClass(), "getServletConfig");
    }
}
