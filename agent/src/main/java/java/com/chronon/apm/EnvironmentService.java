package java.com.chronon.apm;

/**
 * Records the environment that the application runs in: its app server.
 */
public class EnvironmentService {
    private final EnvironmentInfo environmentInfo = new EnvironmentInfo();
    private volatile boolean serverInfoSet;

    public boolean isServerInfoSet() {
        return serverInfoSet;
    }

    /**
     * Takes a servlet container's server info, "name/version" such as "jetty/9.4.57.v20241219".
     */
    public void setServerInfo(String serverInfo) {
        String[] nameAndVersion = serverInfo.split("/", 2);
        environmentInfo.setAppServerInfo(nameAndVersion[0], nameAndVersion.length > 1 ? nameAndVersion[1] : null);
        serverInfoSet = true;
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return environmentInfo;
    }
}
