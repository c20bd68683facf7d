/*
 * Holds the agent's instrumentation points in one list. Each point pairs a class point with a
 * method point and the factory for its tracers.
 */
package java.com.chronon.apm.instrument.ip;

import java.com.chronon.apm.instrument.JaxRSMatcher;
import java.com.chronon.apm.instrument.ip.clspoints.InterfaceClassPoint;
import java.com.chronon.apm.instrument.ip.clspoints.NameClassPoint;
import java.com.chronon.apm.instrument.ip.methodpoints.MethodPoint;
import java.com.chronon.apm.instrument.ip.points.servlet.ServletAnnotationIP;
import java.com.chronon.apm.instrument.tracers.HttpClientTracerFactory;
import java.com.chronon.apm.instrument.tracers.MongoTracerFactory;
import java.com.chronon.apm.instrument.tracers.NettyTracerFactory;
import java.com.chronon.apm.instrument.tracers.RequestDispatcherTracerFactory;
import java.com.chronon.apm.instrument.tracers.ServletConfigTracerFactory;
import java.com.chronon.apm.instrument.tracers.ServletMethodTracerFactory;
import java.util.Arrays;
import java.util.List;

/**
 * Every instrumentation point of the agent.
 */
public class IPCollection {
    /**
     * The descriptor of a method that takes a ServletRequest and a ServletResponse and returns
     * void. HttpServlet.service and RequestDispatcher's forward and include all share it.
     */
    private static final String SERVLET_REQUEST_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";

    /**
     * Name points match only the named class. Interface points match classes that list the
     * interface directly among their own interfaces. The servlet-annotation and JAX-RS points have
     * class points that never match by themselves; scans find their classes instead, and the
     * JAX-RS point has no method point at all. MongoCollection's point has no names and no
     * descriptor, so it matches every method except constructors and static initializers.
     * HttpClient's execute and Netty's init match any descriptor.
     */
    public final List<InstrumentationPoint<?>> points = Arrays.<InstrumentationPoint<?>>asList(
            new InstrumentationPoint<>(new NameClassPoint("javax/servlet/http/HttpServlet"),
                    new MethodPoint(SERVLET_REQUEST_DESC, "service"), new ServletMethodTracerFactory()),
            ServletAnnotationIP.INSTANCE,
            JaxRSMatcher.JAX_RS_POINT,
            new InstrumentationPoint<>(new NameClassPoint("javax/servlet/GenericServlet"),
                    new MethodPoint("(Ljavax/servlet/ServletConfig;)V", "init"), new ServletConfigTracerFactory()),
            new InstrumentationPoint<>(new InterfaceClassPoint("javax/servlet/RequestDispatcher"),
                    new MethodPoint(SERVLET_REQUEST_DESC, "forward", "include"), new RequestDispatcherTracerFactory()),
            new InstrumentationPoint<>(new InterfaceClassPoint("com/mongodb/client/MongoCollection"),
                    new MethodPoint(null), new MongoTracerFactory()),
            new InstrumentationPoint<>(new NameClassPoint("org/apache/http/impl/client/CloseableHttpClient"),
                    new MethodPoint(null, "execute"), new HttpClientTracerFactory()),
            new InstrumentationPoint<>(new NameClassPoint("io/netty/bootstrap/ServerBootstrap"),
                    new MethodPoint(null, "init"), new NettyTracerFactory()));
}
