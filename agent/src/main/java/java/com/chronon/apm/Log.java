package java.com.chronon.apm;

import java.com.chronon.apm.libs.org.slf4j.Logger;
import java.com.chronon.apm.libs.org.slf4j.LoggerFactory;

/**
 * The agent's logger. It prints to standard error through the relocated slf4j-simple binding.
 */
public class Log {
    public static final Logger logger = LoggerFactory.getLogger("apm");
}
