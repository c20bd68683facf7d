package java.com.chronon.apm.instrument.ip;

import java.com.chronon.apm.instrument.ip.clspoints.ClassPoint;
import java.com.chronon.apm.instrument.ip.methodpoints.MethodPoint;
import java.com.chronon.apm.txn.MethodTracerFactory;

/**
 * The methods to instrument, chosen by their class and by their name and descriptor, and the
 * factory that makes a tracer for each of their calls.
 */
public class InstrumentationPoint<C extends ClassPoint> {
    public final C classPoint;
    public final MethodPoint methodPoint;
    public final MethodTracerFactory methodTracerFactory;

    public InstrumentationPoint(C classPoint, MethodPoint methodPoint, MethodTracerFactory methodTracerFactory) {
        this.classPoint = classPoint;
        this.methodPoint = methodPoint;
        this.methodTracerFactory = methodTracerFactory;
    }
}
