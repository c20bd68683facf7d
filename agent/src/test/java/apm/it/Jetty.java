/*
 * Starts embedded Jetty on a loopback port and sends GET requests to it, building each URL from
 * the port the first connector actually bound.
 */
package apm.it;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** Embedded Jetty 9.4 on a free loopback port, and GET requests to it. */
class Jetty {
    static Server start(ServletContextHandler context) throws Exception {
        // Port 0 asks the system for a free port; url reads the real port back after start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(context);
        server.start();
        return server;
    }

    static String url(Server server, String path) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
    }

    static int get(Server server, String path) throws Exception {
        // getResponseCode sends the request and returns the status without reading the body; a
        // servlet that throws gives 500.
        return ((HttpURLConnection) new URL(url(server, path)).openConnection()).getResponseCode();
    }
}
