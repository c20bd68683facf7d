/*
 * Its single shared instance gives every caller the same environment service, and so the same
 * recorded environment info.
 */
package java.com.chronon.apm;

public class ServiceManager {
    public static final ServiceManager INSTANCE = new ServiceManager();
    private final EnvironmentService environmentService = new EnvironmentService();

    public EnvironmentService getEnvironmentService() {
        return environmentService;
    }
}
