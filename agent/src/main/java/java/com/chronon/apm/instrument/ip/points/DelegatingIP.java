package java.com.chronon.apm.instrument.ip.points;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.clspoints.ClassPoint;
import java.com.chronon.apm.instrument.ip.methodpoints.MethodPoint;

/**
 * A point made for one method found by a scan. It is not registered itself: the injected code gets
 * the id, and so the tracer factory, of the registered point that it delegates to.
 */
public class DelegatingIP extends InstrumentationPoint<ClassPoint> {
    public final InstrumentationPoint<?> delegatingPoint;

    public DelegatingIP(MethodPoint methodPoint, InstrumentationPoint<?> delegatingPoint) {
        super(delegatingPoint.classPoint, methodPoint, delegatingPoint.methodTracerFactory);
        this.delegatingPoint = delegatingPoint;
    }
}
