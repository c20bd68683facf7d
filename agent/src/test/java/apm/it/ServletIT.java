/*
 * Runs Jetty with servlets and filters for plain, failing, annotated and forwarded requests. It
 * then checks the per-name transaction stats in TxnStatsProcessService, the recorded app server,
 * and the timing of nested metrics. Transaction names come from servlet names, or from a
 * @WebServlet URL pattern where there is one. Stats build up across the whole JVM, so each test
 * uses a servlet name of its own. Forwarded requests are read through awaitStats, because their
 * transaction may end after the response is sent.
 */
package apm.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.com.chronon.apm.EnvironmentInfo;
import java.com.chronon.apm.ServiceManager;
import java.com.chronon.apm.txn.MethodTracer;
import java.com.chronon.apm.txn.MetricMethodTracer;
import java.com.chronon.apm.txn.Stats;
import java.com.chronon.apm.txn.Transaction;
import java.com.chronon.apm.txn.TxnHolder;
import java.com.chronon.apm.txn.TxnStatsProcessService;
import java.io.IOException;
import java.util.EnumSet;
import java.util.concurrent.locks.LockSupport;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ServletIT {
    /**
     * 50 ms written in nanoseconds, the unit of the stats' totals.
     */
    private static final long FORWARD_NANOS = 50_000_000;
    private static Server server;

    public static class Hello extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("hello");
        }
    }

    public static class Failing extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
            throw new IllegalStateException("failing on purpose");
        }
    }

    @WebServlet("/annotated")
    public static class Annotated extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    public static class Forwarding extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            req.getRequestDispatcher("/inner").forward(req, resp);
        }
    }

    public static class ForwardingFilter implements Filter {
        public void init(FilterConfig filterConfig) {
        }

        public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
            // On the forward it parks, then passes on to the target servlet. On the original
            // request it forwards to /target and never reaches the chain.
            if (req.getDispatcherType() == DispatcherType.FORWARD) {
                // Time in the forward, outside the servlet.
                LockSupport.parkNanos(FORWARD_NANOS);
                chain.doFilter(req, resp);
            } else {
                req.getRequestDispatcher("/target").forward(req, resp);
            }
        }

        public void destroy() {
        }
    }

    @BeforeAll
    static void start() throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder hello = new ServletHolder("hello", Hello.class);
        // An init order makes Jetty initialise this servlet at startup, so GenericServlet.init
        // runs and the app server is recorded before any test reads it.
        hello.setInitOrder(1);
        context.addServlet(hello, "/hello");
        context.addServlet(new ServletHolder("failing", Failing.class), "/failing");
        // Its servlet name is annotatedServlet, but the @WebServlet pattern "/annotated" becomes
        // the transaction name.
        context.addServlet(new ServletHolder("annotatedServlet", Annotated.class), "/annotated");
        context.addServlet(new ServletHolder("target", Hello.class), "/target");
        // The filter on /filtered forwards before this servlet is reached, so no transaction is
        // ever named "unreached".
        context.addServlet(new ServletHolder("unreached", Hello.class), "/filtered");
        // The same filter class runs for REQUEST on /filtered, where it forwards to /target, and
        // for FORWARD on /target, where it adds the parked time. The forward starts outside any
        // servlet, so the transaction is named "target".
        context.addFilter(ForwardingFilter.class, "/filtered", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(ForwardingFilter.class, "/target", EnumSet.of(DispatcherType.FORWARD));
        context.addServlet(new ServletHolder("forwarding", Forwarding.class), "/forwarding");
        context.addServlet(new ServletHolder("inner", Hello.class), "/inner");
        server = Jetty.start(context);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static Stats stats(String txnName) {
        return TxnStatsProcessService.INSTANCE.getTxnStats(txnName);
    }

    /** A forward sends the response before its transaction ends. */
    private static Stats awaitStats(String txnName) throws InterruptedException {
        // Polls at most 100 times, 10 ms apart, for about one second, and returns null if the
        // stats never appear.
        for (int i = 0; i < 100 && stats(txnName) == null; i++) {
            Thread.sleep(10);
        }
        return stats(txnName);
    }

    @Test
    void requestsToAServletAreTransactionsNamedAfterIt() throws Exception {
        Jetty.get(server, "/hello");
        Jetty.get(server, "/hello");
        // Two requests to one servlet add to the same name, giving a count of 2.
        assertEquals(2, stats("hello").getCount());
    }

    @Test
    void aServletThatThrowsStillEndsItsTransaction() throws Exception {
        // Jetty answers 500 for the uncaught exception, and the transaction is still counted once.
        assertEquals(500, Jetty.get(server, "/failing"));
        assertEquals(1, stats("failing").getCount());
    }

    @Test
    void theWebServletUrlPatternOutranksTheServletName() throws Exception {
        Jetty.get(server, "/annotated");
        assertEquals(1, stats("/annotated").getCount());
        assertNull(stats("annotatedServlet"));
    }

    @Test
    void theAppServerIsRecordedWhenAServletIsInitialised() {
        EnvironmentInfo info = ServiceManager.INSTANCE.getEnvironmentService().getEnvironmentInfo();
        assertEquals("jetty", info.getAppServerName());
        // The version is the part after the slash in Jetty's server info, split at the first slash
        // only.
        assertEquals(Server.getVersion(), info.getAppServerVersion());
    }

    @Test
    void aForwardOutsideARequestStartsTheTransaction() throws Exception {
        Jetty.get(server, "/filtered");
        assertEquals(1, awaitStats("target").getCount());
        // The parked 50 ms falls inside the forward, so the transaction's total is at least that.
        assertTrue(stats("target").getTotal() >= FORWARD_NANOS);
        assertNull(stats("unreached"));
    }

    @Test
    void aForwardInsideARequestKeepsItsTransactionAndName() throws Exception {
        Jetty.get(server, "/forwarding");
        assertEquals(1, awaitStats("forwarding").getCount());
        // The servlet reached by the forward neither renames the transaction nor adds one of its
        // own.
        assertNull(stats("inner"));
    }

    @Test
    void aNestedMetricRecordsItsOwnTimeOnly() throws Exception {
        Transaction transaction = TxnHolder.getTransaction();
        MethodTracer root = new MethodTracer(transaction, "app/Root:run:()V");
        // Ending this root tracer ends the transaction; afterwards the thread has none, as the
        // last assertion checks.
        transaction.startMethodTrace(root);
        MethodTracer outer = new MetricMethodTracer(transaction, "app/Outer:run:()V", "outer");
        transaction.startMethodTrace(outer);
        MethodTracer inner = new MetricMethodTracer(transaction, "app/Inner:run:()V", "inner");
        transaction.startMethodTrace(inner);
        Thread.sleep(5);
        transaction.endMethodTrace(inner);
        transaction.endMethodTrace(outer);
        transaction.endMethodTrace(root);
        assertEquals(inner.getDuration(), transaction.getChildStats().get("inner").getTotal());
        // The outer metric keeps only its own time: outer 7 ms around an inner 5 ms records 2 ms
        // under "outer".
        assertEquals(outer.getDuration() - inner.getDuration(), transaction.getChildStats().get("outer").getTotal());
        assertNull(TxnHolder.getExistingTransaction());
    }
}
