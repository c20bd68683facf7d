package java.com.chronon.apm.instrument.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Calls a public method without arguments. It is made accessible since the class that declares
     * it, such as a container's ServletConfig, need not be public.
     */
    public static Object invoke(Object target, Class<?> cls, String methodName) throws Exception {
        Method method = cls.getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
