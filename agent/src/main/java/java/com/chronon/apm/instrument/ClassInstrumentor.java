/*
 * Rewrites a class's methods during an ASM visit, given the instrumentation points already matched
 * to the class. It records the class's internal name from visit. For each concrete method it keeps
 * the points whose method matcher accepts the name and descriptor, and picks one of them. It then
 * wraps the downstream method visitor in a MethodInstrumentor that carries that point and any
 * transaction name from the annotation map. Methods with no matching point pass through unchanged.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.clspoints.AnnotationClassPoint;
import java.com.chronon.apm.libs.com.google.common.collect.Sets;
import java.com.chronon.apm.libs.org.objectweb.asm.ClassVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.MethodVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.Opcodes;
import java.util.Map;
import java.util.Set;

public class ClassInstrumentor extends ClassVisitor {

    private final Set<InstrumentationPoint> matchedPoints;
    private final Map<InstrumentationPoint, String> annotationMatchToUrlMap;
    private String className;

    public ClassInstrumentor(ClassVisitor classVisitor,Set<InstrumentationPoint> matchPoints,Map<InstrumentationPoint,String> annotationMatchToUrlMap) {
        super(Opcodes.ASM5, classVisitor);
        this.matchedPoints= matchPoints;
        this.annotationMatchToUrlMap=annotationMatchToUrlMap;
    }


    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // ASM calls visit before any visitMethod, so the name is set by the time
        // MethodInstrumentor needs it.
        this.className=name;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        if (isAbstract(access)) { // No implementation to instrument
            return mv;
        }
        Set<InstrumentationPoint> currentMatches = Sets.newHashSet();
        for(InstrumentationPoint point:matchedPoints) {
            if(point.methodPoint.matches(name, desc)) {
                currentMatches.add(point);
            }
        }
        if (!currentMatches.isEmpty()) {
            InstrumentationPoint instrumentationPoint = chooseMostRelevantMatch(currentMatches);
            // Null when the point was matched by its class matcher rather than by an annotation;
            // the method then gets the plain begin call with no name.
            String txnName=this.annotationMatchToUrlMap.get(instrumentationPoint);
            return new MethodInstrumentor(mv, access, name, desc, instrumentationPoint,this.className,txnName);
        }
        return mv;
    }

    /**
     * Starts with the first point iterated and switches to any point whose class matcher is an
     * AnnotationClassPoint. When several points are, the last one in hash-set order wins.
     */
    private static InstrumentationPoint chooseMostRelevantMatch(Set<InstrumentationPoint> currentMatches) {
        InstrumentationPoint match=null;
        for(InstrumentationPoint currentMatch:currentMatches) {
            if(match==null){
                match=currentMatch;
            }
            if(currentMatch.classPoint instanceof AnnotationClassPoint){
                match=currentMatch;
            }
        }
        return match;
    }

    private static boolean isAbstract(int access) {
        return (access & Opcodes.ACC_ABSTRACT) != 0;
    }

}
