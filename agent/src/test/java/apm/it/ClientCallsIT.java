/*
 * Runs Jetty with two servlets over an in-memory MongoDB server and checks the child metrics the
 * agent records for client calls made inside a request. The mongo servlet makes two Mongo calls,
 * and the rest servlet calls the mongo servlet through HttpClient. The tests then read the
 * aggregates from TxnStatsProcessService, keyed by servlet name as the transaction name. start
 * must run before the tests and stop after them, since every test shares the static server and
 * client.
 */
package apm.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.com.chronon.apm.txn.TxnHolder;
import java.com.chronon.apm.txn.TxnStatsProcessService;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.bson.Document;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class ClientCallsIT {
    private static MongoServer mongoServer;
    private static MongoClient mongoClient;
    private static Server server;

    /**
     * Looks up the same collection on each call, so both servlets and the tests share its
     * documents.
     */
    private static MongoCollection<Document> collection() {
        return mongoClient.getDatabase("apm").getCollection("items");
    }

    public static class MongoServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            collection().insertOne(new Document("name", "one"));
            resp.getWriter().print(collection().find().first());
        }
    }

    public static class RestServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                // Closing the response releases the connection before the client itself closes.
                client.execute(new HttpGet(Jetty.url(server, "/mongo"))).close();
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        mongoServer = new MongoServer(new MemoryBackend());
        // bind picks a free port, and the client connects to it on loopback.
        mongoClient = MongoClients.create("mongodb://127.0.0.1:" + mongoServer.bind().getPort());
        ServletContextHandler context = new ServletContextHandler();
        // The holder names "mongo" and "rest" become the transaction names that the tests look up.
        context.addServlet(new ServletHolder("mongo", MongoServlet.class), "/mongo");
        context.addServlet(new ServletHolder("rest", RestServlet.class), "/rest");
        server = Jetty.start(context);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        mongoClient.close();
        mongoServer.shutdown();
    }

    @Test
    void mongoCallsInARequestAreTimedOnceEach() throws Exception {
        assertEquals(200, Jetty.get(server, "/mongo"));
        // insertOne and find().first() are two calls, so the "mongo" transaction's Mongo/all
        // metric counts 2.
        assertEquals(2, TxnStatsProcessService.INSTANCE.getChildStats("mongo").get("Mongo/all").getCount());
        // A Mongo call made on the test thread, outside any request, must leave that thread's
        // transaction without child metrics.
        collection().countDocuments();
        assertTrue(TxnHolder.getTransaction().getChildStats().isEmpty());
    }

    @Test
    void anHttpClientCallInARequestIsTimedByItsHost() throws Exception {
        assertEquals(200, Jetty.get(server, "/rest"));
        assertEquals(1, TxnStatsProcessService.INSTANCE.getChildStats("rest").get("Rest/127.0.0.1/HttpClient").getCount());
    }
}
