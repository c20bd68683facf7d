package java.com.chronon.apm.instrument.ip.clspoints;

import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;

/**
 * The classes that carry an annotation. ServletMatcher and JaxRSMatcher find them, since they also
 * read the annotation's values into transaction names, so matches leaves them to those scans.
 */
public class AnnotationClassPoint implements ClassPoint {
    private final String annotationDesc;

    public AnnotationClassPoint(String annotationDesc) {
        this.annotationDesc = annotationDesc;
    }

    public boolean matchesAnnotation(String desc) {
        return annotationDesc.equals(desc);
    }

    @Override
    public boolean matches(ClassLoader loader, ClassReader classReader) {
        return false;
    }
}
