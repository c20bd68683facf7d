/*
 * Tests the static flag in an ASM access mask. For example, ACC_PUBLIC|ACC_STATIC gives true.
 */
package java.com.chronon.apm.instrument.utils;

import java.com.chronon.apm.libs.org.objectweb.asm.Opcodes;

public class InstrumentationHelper {
    public static boolean isStatic(int access) {
        return (access & Opcodes.ACC_STATIC) != 0;
    }
}
