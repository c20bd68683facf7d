/*
 * create numbers the points 0 to n-1 in iteration order and stores each factory at its id in the
 * array. Instrumentation emits these ids, and InstrumentationCode indexes the array with them at
 * run time.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.IPCollection;
import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.txn.MethodTracerFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Assigns each instrumentation point an id and holds the MethodTracerFactory table indexed by that id.
 */
public class TracerFactoryTable {
    public static TracerFactoryTable INSTANCE = new TracerFactoryTable();
    private final Map<InstrumentationPoint, Integer> ipToIdMap = new HashMap<InstrumentationPoint, Integer>();

    public static volatile MethodTracerFactory[] factoryTable;

    public void create(IPCollection ipCollection) {
        MethodTracerFactory[] methodTracerFactories = new MethodTracerFactory[ipCollection.points.size()];
        int counter = 0;
        for (InstrumentationPoint point : ipCollection.points) {
            methodTracerFactories[counter] = point.methodTracerFactory;
            ipToIdMap.put(point, counter);
            counter++;
        }
        // The array is published only after it is filled; the field is volatile, so reading
        // threads see the full array.
        factoryTable = methodTracerFactories;
    }

    public int getId(InstrumentationPoint point) {
        // Unboxing fails with NullPointerException for a point that create never registered.
        return ipToIdMap.get(point);
    }
}
