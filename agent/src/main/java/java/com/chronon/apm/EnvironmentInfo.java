/*
 * Holds the app server's name and version. Both fields are volatile, so values set on one thread
 * are seen by readers on other threads.
 */
package java.com.chronon.apm;

public class EnvironmentInfo {
    private volatile String appServerName;
    private volatile String appServerVersion;

    public void setAppServerInfo(String name, String version) {
        this.appServerName = name;
        this.appServerVersion = version;
        Log.logger.info("App server: {} {}", name, version);
    }

    public String getAppServerName() {
        return appServerName;
    }

    public String getAppServerVersion() {
        return appServerVersion;
    }
}
