/*
 * Wraps one method in try/finally-style tracing. At entry it calls InstrumentationCode to start a
 * tracer and saves the result in a new local. Normal returns call the end hook. A catch-all
 * handler placed after the original code also calls the end hook and then rethrows.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.points.DelegatingIP;
import java.com.chronon.apm.instrument.utils.InstrumentationHelper;
import java.com.chronon.apm.libs.org.objectweb.asm.Label;
import java.com.chronon.apm.libs.org.objectweb.asm.MethodVisitor;
import java.com.chronon.apm.libs.org.objectweb.asm.Type;
import java.com.chronon.apm.libs.org.objectweb.asm.commons.AdviceAdapter;
import java.com.chronon.apm.libs.org.objectweb.asm.commons.Method;

import javax.annotation.CheckForNull;

public class MethodInstrumentor extends AdviceAdapter {

    private final Label startFinally = new Label();
    private final Label endFinally = new Label();
    private final InstrumentationPoint matchingIp;
    private final boolean isStatic;
    private final String className;
    @CheckForNull
    private final String txnName;
    private final String methodName;

    /**
     * Index of the added local that holds the tracer, or null, between the entry and exit hooks.
     */
    private int localTracer;


    protected MethodInstrumentor(  MethodVisitor mv,
                                 int access,
                                 String name,
                                 String desc,
                                 InstrumentationPoint matchingIp,
                                 String className,
                                 String txnName) {
        super(ASM5, mv, access, name, desc);
        this.methodName = name;
        this.matchingIp = matchingIp;
        this.className = className;
        this.txnName=txnName;
        this.isStatic = InstrumentationHelper.isStatic(access);

    }


    /**
     * For constructors, AdviceAdapter invokes this only after the superclass or this constructor
     * call, so this can be loaded.
     */
    @Override
    public void onMethodEnter() {
        int ipId = getPointId();
        this.localTracer = newLocal(InstrumentationConstants.Type_MethodTracer);
        if (!this.isStatic) {
            loadThis();
        } else {
            // Static methods have no receiver, so null is passed as thisObj.
            push((Type) null);
        }
        push(ipId);
        // For example, com/acme/Shop, checkout and (I)V give com/acme/Shop:checkout:(I)V.
        String clsMethodSig = className+':'+this.methodName +':'+this.methodDesc;
        push(clsMethodSig);
        loadArgArray();
        Method method=InstrumentationConstants.Method_onMethodBegin;
        if(txnName!=null) {
            method=InstrumentationConstants.Method_onMethodBeginWithTxnName;
            push(txnName);
        }
        invokeStatic(InstrumentationConstants.Type_InstrumentationCode, method);
        storeLocal(this.localTracer);
        // A null exception type catches everything. The handler label endFinally is placed in
        // visitMaxs, after all of the original code.
        visitTryCatchBlock(startFinally, endFinally, endFinally, null);
        visitLabel(startFinally);
    }

    private int getPointId() {
        InstrumentationPoint point =this.matchingIp;
        if (matchingIp instanceof DelegatingIP) {
            // A delegating point is traced under the id of the point it delegates to.
            point = ((DelegatingIP) matchingIp).delegatingPoint;
        }
        return TracerFactoryTable.INSTANCE.getId(point);
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Throw paths are already covered by the catch-all handler; ending the trace here as well
        // would call onMethodEnd twice.
        if (opcode != ATHROW) {
            exitMethod(false);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        super.visitLabel(endFinally);
        exitMethod(true);
        super.visitMaxs(0, 0);
    }

    private void exitMethod(boolean throwing) {
        loadLocal(this.localTracer);
        invokeStatic(InstrumentationConstants.Type_InstrumentationCode, InstrumentationConstants.Method_onMethodEnd);
        if (throwing) {
            // This is sent to mv directly so that AdviceAdapter does not see another method exit
            // and call onMethodExit again.
            mv.visitInsn(ATHROW);
        }

    }


}
