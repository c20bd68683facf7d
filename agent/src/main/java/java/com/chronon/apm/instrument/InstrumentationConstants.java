/*
 * The declarations here must match the parameter and return types of InstrumentationCode exactly.
 * The emitted invokestatic is resolved only when a rewritten method first runs.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.libs.org.objectweb.asm.Type;
import java.com.chronon.apm.libs.org.objectweb.asm.commons.Method;
import java.com.chronon.apm.txn.MethodTracer;

/**
 * ASM types and method descriptors used when injecting instrumentation calls.
 */
public interface InstrumentationConstants {

    /**
     * This is the dotted fully qualified name, which Method.getMethod turns into a descriptor, so
     * the begin hooks return MethodTracer and the end hook takes one.
     */
    String MethodTracer_CLS_NAME = MethodTracer.class.getName();
    Type Type_MethodTracer = Type.getType(MethodTracer.class);
    Type Type_InstrumentationCode = Type.getType(InstrumentationCode.class);
    Method Method_ServerConfig = Method.getMethod("void serverConfig(Object)");
    Method Method_handleNettyIP = Method.getMethod("void handleNettyIP()");
    Method Method_onMethodBegin = Method.getMethod(MethodTracer_CLS_NAME + " onMethodBegin(Object, int, String, Object[])");
    Method Method_onMethodBeginWithTxnName=Method.getMethod(MethodTracer_CLS_NAME+ " onMethodBeginWithTxnName(Object, int, String, Object[],String)");
    Method Method_onMethodEnd = Method.getMethod("void onMethodEnd(" + MethodTracer_CLS_NAME + ")");

}
