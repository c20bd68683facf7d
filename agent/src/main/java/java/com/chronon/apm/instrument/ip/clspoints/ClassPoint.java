/*
 * Decides, from a class's bytes and its loader, whether a point applies to that class.
 */
package java.com.chronon.apm.instrument.ip.clspoints;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;

public interface ClassPoint {
    boolean matches(ClassLoader loader, ClassReader classReader);
}
