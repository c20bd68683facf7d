/*
 * Matches only the class whose own internal name, written with slashes, equals the given one.
 * Subclasses and implementers never match.
 */
package java.com.chronon.apm.instrument.ip.clspoints;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;

/**
 * A class by its internal name.
 */
public class NameClassPoint implements ClassPoint {
    private final String className;

    public NameClassPoint(String className) {
        this.className = className;
    }

    @Override
    public boolean matches(ClassLoader loader, ClassReader classReader) {
        return className.equals(classReader.getClassName());
    }
}
