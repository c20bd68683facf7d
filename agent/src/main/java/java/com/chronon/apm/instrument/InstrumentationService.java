/*
 * Builds the point collection and registers its ids and tracer factories, then installs the
 * transformer, so the table exists before any class is rewritten.
 */
package java.com.chronon.apm.instrument;

import java.com.chronon.apm.instrument.ip.IPCollection;
import java.lang.instrument.Instrumentation;

public class InstrumentationService {
    public void init(Instrumentation instrumentation) {
      IPCollection ipCollection = new IPCollection();
        TracerFactoryTable.INSTANCE.create(ipCollection);
      instrumentation.addTransformer(new IPTransformer(ipCollection));
    }
}
