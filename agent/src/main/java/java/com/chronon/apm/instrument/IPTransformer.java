/*
 * Serves as the JVM class-file hook. Each loaded class is tested against every registered point's
 * class matcher and against the servlet and JAX-RS annotation matchers. The union of hits decides
 * whether the class is rewritten through ClassInstrumentor into a new byte array.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.IPCollection;
import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.libs.com.google.common.collect.Sets;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassWriter;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

public class IPTransformer implements ClassFileTransformer {
    /**
     * Method bodies are skipped because the annotation matchers only need class-level structure,
     * which keeps the pre-scan cheap.
     */
    final static int FLAGS_CLASS_MATCHER_VISITOR = ClassReader.SKIP_CODE;

    private final IPCollection ipCollection;

    public IPTransformer(IPCollection ipCollection) {

        this.ipCollection = ipCollection;
    }

    @Override
    public byte[] transform(ClassLoader loader,
                            String className,
                            Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain,
                            byte[] classfileBuffer) throws IllegalClassFormatException {

        ClassReader classReader = new ClassReader(classfileBuffer);
        Set<InstrumentationPoint> matchingPoints = Sets.newHashSet();

        for (InstrumentationPoint point : ipCollection.points) {
            if (point.classPoint.matches(loader, classReader)) {
                matchingPoints.add(point);
            }
        }
        Map<InstrumentationPoint,String> annotationMatchToUrlMap = ServletMatcher.checkAnnotationMatch(classfileBuffer,className);
        Map<InstrumentationPoint,String> jaxRsMap=JaxRSMatcher.checkJaxRs(classfileBuffer,className);
        // Both results go into one map, so a JAX-RS entry replaces a servlet entry with the same
        // point key.
        annotationMatchToUrlMap.putAll(jaxRsMap);
        matchingPoints.addAll(annotationMatchToUrlMap.keySet());
        try {
            if (matchingPoints.size() > 0) {
                ClassWriter classWriter = new InstrumentedClassWriter(classReader, loader);

                // EXPAND_FRAMES is needed because MethodInstrumentor is an AdviceAdapter, whose
                // local-variable remapping works only on uncompressed frames.
                classReader.accept(new ClassInstrumentor(classWriter, matchingPoints, annotationMatchToUrlMap), ClassReader.EXPAND_FRAMES);

                return classWriter.toByteArray();

            }
        } catch (Throwable t) {
            // Any failure while rewriting is printed and swallowed. The null returned below then
            // tells the JVM to load the class unmodified, as it also does when nothing matched.
            t.printStackTrace();
        }
        return null;
    }
}
