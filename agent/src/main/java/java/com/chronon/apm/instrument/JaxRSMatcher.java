package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.clspoints.AnnotationClassPoint;
import java.com.chronon.apm.instrument.ip.methodpoints.MethodPoint;
import java.com.chronon.apm.instrument.ip.points.DelegatingIP;
import java.com.chronon.apm.libs.org.objectweb.asm.AnnotationVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.MethodVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.Opcodes;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the resource methods of a JAX-RS resource class, a class annotated with @Path: the methods
 * with an HTTP method annotation. Each maps to its transaction name, the class's and the method's
 * paths joined.
 */
public class JaxRSMatcher {
    private static final String PATH_DESC = "Ljavax/ws/rs/Path;";
    private static final List<String> HTTP_METHOD_DESCS = Arrays.asList("Ljavax/ws/rs/GET;", "Ljavax/ws/rs/POST;",
            "Ljavax/ws/rs/PUT;", "Ljavax/ws/rs/DELETE;", "Ljavax/ws/rs/HEAD;", "Ljavax/ws/rs/OPTIONS;", "Ljavax/ws/rs/PATCH;");

    /**
     * The registered point that the resource methods' points delegate to. Its methods are the ones
     * that checkJaxRs finds, so it has no method point of its own.
     */
    public static final InstrumentationPoint<AnnotationClassPoint> JAX_RS_POINT =
            new InstrumentationPoint<>(new AnnotationClassPoint(PATH_DESC), null, new MethodTracerFactory());

    /**
     * Refuses the classes that the JVM passes without a name, and the JDK's and the agent's own.
     */
    public static boolean shouldMatch(String internalClassName) {
        return internalClassName != null && !internalClassName.startsWith("java/") && !internalClassName.startsWith("javax/")
                && !internalClassName.startsWith("jdk/") && !internalClassName.startsWith("sun/") && !internalClassName.startsWith("com/sun/");
    }

    public static Map<InstrumentationPoint, String> checkJaxRs(byte[] clsBytes, String clsNameInternal) {
        final Map<InstrumentationPoint, String> pathMap = new HashMap<>();
        if (shouldMatch(clsNameInternal)) {
            // Class annotations are visited before any method.
            final String[] classPath = new String[1];
            new ClassReader(clsBytes).accept(new ClassVisitor(Opcodes.ASM5) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    return PATH_DESC.equals(desc) ? pathVisitor(classPath) : null;
                }

                @Override
                public MethodVisitor visitMethod(int access, final String name, final String desc, String signature, String[] exceptions) {
                    if (classPath[0] == null) {
                        return null;
                    }
                    // The method's own path, and whether it has an HTTP method annotation.
                    final String[] methodPath = new String[1];
                    final boolean[] resourceMethod = new boolean[1];
                    return new MethodVisitor(Opcodes.ASM5) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String annotationDesc, boolean visible) {
                            resourceMethod[0] |= HTTP_METHOD_DESCS.contains(annotationDesc);
                            return PATH_DESC.equals(annotationDesc) ? pathVisitor(methodPath) : null;
                        }

                        @Override
                        public void visitEnd() {
                            if (resourceMethod[0]) {
                                String path = "/" + classPath[0] + (methodPath[0] == null ? "" : "/" + methodPath[0]);
                                pathMap.put(new DelegatingIP(new MethodPoint(desc, name), JAX_RS_POINT), path.replaceAll("/+", "/"));
                            }
                        }
                    };
                }
            }, IPTransformer.FLAGS_CLASS_MATCHER_VISITOR);
        }
        return pathMap;
    }

    private static AnnotationVisitor pathVisitor(final String[] path) {
        return new AnnotationVisitor(Opcodes.ASM5) {
            @Override
            public void visit(String name, Object value) {
                path[0] = (String) value;
            }
        };
    }
}
