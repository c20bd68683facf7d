package java.com.chronon.apm.instrument;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.Opcodes;

/**
 * A class visitor that keeps nothing: the end of a chain that only reads.
 */
public class EmptyVisitor extends ClassVisitor {
    public EmptyVisitor() {
        super(Opcodes.ASM5);
    }
}
