package java.com.chronon.apm.instrument.tracers;

import java.com.chronon.apm.instrument.utils.ReflectionUtils;
import java.net.URI;

/**
 * Apache HttpClient 4's execute calls, through reflection: the agent cannot see HttpClient.
 */
public class HttpClientTracerFactory extends RestTracerFactory {

    /**
     * The host of the call's HttpHost argument, or else of its request's URI.
     */
    @Override
    protected String getHost(Object thisObj, Object[] methodArgs) {
        for (Object arg : methodArgs) {
            if (arg == null) {
                continue;
            }
            try {
                if (arg.getClass().getName().equals("org.apache.http.HttpHost")) {
                    return (String) ReflectionUtils.invoke(arg, arg.getClass(), "getHostName");
                }
                return ((URI) ReflectionUtils.invoke(arg, arg.getClass(), "getURI")).getHost();
            } catch (Exception e) {
                // Not a request with a URI: the next argument may be.
            }
        }
        return null;
    }

    @Override
    protected String getLibrary() {
        return "HttpClient";
    }
}
