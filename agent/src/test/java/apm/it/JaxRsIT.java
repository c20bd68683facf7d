/*
 * Checks that a JAX-RS resource method served through Jersey is named by its joined class and
 * method paths. Also checks that the transformer returns no bytes for classes it refuses.
 */
package apm.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.com.chronon.apm.instrument.IPTransformer;
import java.com.chronon.apm.instrument.ip.IPCollection;
import java.com.chronon.apm.txn.TxnStatsProcessService;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.Test;

public class JaxRsIT {

    @Path("items")
    public static class Items {
        @GET
        @Path("/{id}")
        public String get(@PathParam("id") String id) {
            return "item " + id;
        }
    }

    @Test
    void aResourceMethodNamesTheTransactionByItsPaths() throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder("jersey", new ServletContainer(new ResourceConfig(Items.class))), "/api/*");
        Server server = Jetty.start(context);
        try {
            assertEquals(200, Jetty.get(server, "/api/items/7"));
            // One request to /api/items/7 counts once under the templated name, not under the
            // concrete path.
            assertEquals(1, TxnStatsProcessService.INSTANCE.getTxnStats("/items/{id}").getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    void aRefusedClassIsLeftAsLoaded() throws Exception {
        byte[] bytes;
        try (InputStream in = Items.class.getResourceAsStream("JaxRsIT$Items.class")) {
            // available() is taken as the class file's full size, and the assertion checks that
            // one read filled the array.
            bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
        }
        IPTransformer transformer = new IPTransformer(new IPCollection());
        ClassLoader loader = Items.class.getClassLoader();
        // The matcher accepts this class, so transform returns bytes.
        assertNotNull(transformer.transform(loader, "apm/it/JaxRsIT$Items", null, null, bytes));
        // A name under java/ is refused, and a null result leaves the class as loaded.
        assertNull(transformer.transform(loader, "java/apm/Items", null, null, bytes));
        // A class the JVM passes without a name is refused in the same way.
        assertNull(transformer.transform(loader, null, null, null, bytes));
    }
}
