package java.com.chronon.apm;

import java.com.chronon.apm.instrument.InstrumentationService;
import java.lang.instrument.Instrumentation;

/**
 * The agent's start: the JVM calls premain, named in the jar's manifest, before the application's
 * main method.
 */
public class Agent {
    public static void premain(String agentArgs, Instrumentation instrumentation) {
        new InstrumentationService().init(instrumentation);
        Log.logger.info("APM agent started");
    }
}
