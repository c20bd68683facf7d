package java.com.chronon.apm.instrument.ip.clspoints;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;
import java.util.Arrays;

/**
 * The classes that name an interface among the ones they implement.
 */
public class InterfaceClassPoint implements ClassPoint {
    private final String interfaceName;

    public InterfaceClassPoint(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public boolean matches(ClassLoader loader, ClassReader classReader) {
        return Arrays.asList(classReader.getInterfaces()).contains(interfaceName);
    }
}
