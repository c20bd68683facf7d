package java.com.chronon.apm.instrument;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Computes frames and maxima. The class hierarchy is read from the class files that the loader of
 * the transformed class sees, so no class is loaded while another is being transformed.
 */
public class InstrumentedClassWriter extends ClassWriter {
    private final ClassLoader loader;

    public InstrumentedClassWriter(ClassReader classReader, ClassLoader loader) {
        super(classReader, COMPUTE_FRAMES);
        this.loader = loader;
    }

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        List<String> superClasses = new ArrayList<String>();
        for (String type = type1; type != null; type = getSuperName(type)) {
            superClasses.add(type);
        }
        for (String type = type2; type != null; type = getSuperName(type)) {
            if (superClasses.contains(type)) {
                return type;
            }
        }
        return "java/lang/Object";
    }

    private String getSuperName(String type) {
        String resource = type + ".class";
        try (InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(resource) : loader.getResourceAsStream(resource)) {
            return in == null ? null : new ClassReader(in).getSuperName();
        } catch (Exception e) {
            return null;
        }
    }
}
