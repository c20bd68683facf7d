/*
 * Finds servlet URL patterns declared on a class's annotations. For classes that pass
 * JaxRSMatcher.shouldMatch, it scans class-level annotations without reading method bodies. When
 * an annotation matches ServletAnnotationIP's class point, it reads the String elements of the
 * value or urlPatterns arrays and maps ServletAnnotationIP.INSTANCE to the name derived from each
 * element. The map is empty when the gate fails or nothing matches, and IPTransformer adds its
 * keys to the matched points.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.points.servlet.ServletAnnotationIP;
import java.com.chronon.apm.libs.org.objectweb.asm.AnnotationVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassReader;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.Opcodes;
import java.util.HashMap;
import java.util.Map;

public class ServletMatcher {


    public static Map<InstrumentationPoint,String> checkAnnotationMatch(final byte[] clsBytes,final String clsNameInternal) {
              final Map<InstrumentationPoint,String> matchToUrlMap=new HashMap<>();
              if(JaxRSMatcher.shouldMatch(clsNameInternal)) {
                  ClassReader classReader = new ClassReader(clsBytes);
                  classReader.accept(new ClassVisitor(Opcodes.ASM5, new EmptyVisitor()) {
                      @Override
                      public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                          AnnotationVisitor annotationVisitor = super.visitAnnotation(desc, visible);
                          if (ServletAnnotationIP.INSTANCE.classPoint.matchesAnnotation(desc)) {
                              return matchAnnotation(annotationVisitor, matchToUrlMap);
                          }
                          return annotationVisitor;
                      }
                  }, IPTransformer.FLAGS_CLASS_MATCHER_VISITOR);
              }
              return matchToUrlMap;
    }

    private static AnnotationVisitor matchAnnotation(final AnnotationVisitor annotationVisitor,final Map<InstrumentationPoint,String> matchToUrlMap) {


        return new AnnotationVisitor(Opcodes.ASM5, annotationVisitor) {
            @Override
            public AnnotationVisitor visitArray(final String name) {
                AnnotationVisitor annotationVisitor = super.visitArray(name);
                           // Only these two attribute names are read; other array attributes pass
                           // through without being recorded.
                           if (name.equals("value") || name.equals("urlPatterns")) {
                           // The name is kept here because the inner visit gets its own name
                           // argument, which ASM leaves null for array elements.
                           final String arrayName=name;
                               return new AnnotationVisitor(Opcodes.ASM5, annotationVisitor) {
                                   @Override
                                   public void visit(String name, Object value) {
                                       super.visit(name, value);
                                       if (value instanceof String) {
                                           ServletAnnotationIP point=ServletAnnotationIP.INSTANCE;
                                          // Every element writes under the same key, so for
                                          // urlPatterns {"/a", "/b"} only the value derived from
                                          // "/b" remains.
                                          matchToUrlMap.put(point,point.onClassAnnotationMatch(arrayName,(String) value));
                                       }
                                   }
                               };
                           }
                           return annotationVisitor;

            }
        };

    }
}
