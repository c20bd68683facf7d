/*
 * Reads a servlet config's name and its context by reflection on the config's runtime class. A
 * method that can't be found or fails to run throws to the caller.
 */
package java.com.chronon.apm.instrument.methods;

import java.com.chronon.apm.instrument.utils.ReflectionUtils;

/**
 * javax.servlet.ServletConfig's methods, called through reflection.
 */
public class ServletConfigMethods {
    public static String getServletName(Object config) throws Exception {
        return (String) ReflectionUtils.invoke(config, config.getClass(), "getServletName");
    }

    public static Object getServletContext(Object config) throws Exception {
        return ReflectionUtils.invoke(config, config.getClass(), "getServletContext");
    }
}
