package java.com.chronon.apm.instrument.ip.points.servlet;

import java.com.chronon.apm.instrument.ip.InstrumentationPoint;
import java.com.chronon.apm.instrument.ip.clspoints.AnnotationClassPoint;
import java.com.chronon.apm.instrument.ip.methodpoints.MethodPoint;
import java.com.chronon.apm.txn.MethodTracerFactory;

/**
 * The request methods of a servlet annotated with @WebServlet, whose transaction is named by the
 * annotation's URL pattern.
 */
public class ServletAnnotationIP extends InstrumentationPoint<AnnotationClassPoint> {
    public static final ServletAnnotationIP INSTANCE = new ServletAnnotationIP();

    private ServletAnnotationIP() {
        super(new AnnotationClassPoint("Ljavax/servlet/annotation/WebServlet;"),
                new MethodPoint(null, "service", "doGet", "doPost", "doPut", "doDelete", "doHead", "doOptions", "doTrace"),
                new MethodTracerFactory());
    }

    /**
     * The transaction name for a value of the annotation's value or urlPatterns element: the URL
     * pattern itself.
     */
    public String onClassAnnotationMatch(String elementName, String value) {
        return value;
    }
}
