/*
 * Times one traced method and works out its exclusive time, its own duration minus that of its
 * direct children. Each tracer links to the tracer that was current when it was built, so it must
 * be built before the transaction starts it; on finish it reports its duration to that parent.
 */
package java.com.chronon.apm.txn;

import javax.annotation.CheckForNull;

public class MethodTracer {
    @CheckForNull
    private MethodTracer parent;
    protected final Transaction transaction;
    private final long startTime = System.nanoTime();
    private long duration;
    /**
     * Lowered by each finishing child before this tracer finishes, then raised by its own
     * duration.
     */
    protected long exclusiveDuration;
    private final String classMethodSig;

    public MethodTracer(Transaction transaction, String classMethodSig) {
        this.classMethodSig = classMethodSig;
        this.transaction = transaction;
        this.parent = transaction.getCurrentMethodTracer();
    }

    @CheckForNull
    MethodTracer getParent() {
        return parent;
    }

    void finish() {
        // Negative elapsed time is clamped to zero.
        duration = Math.max(0, System.nanoTime() - startTime);
        // E.g. duration 100 with children totalling 30 leaves -30 + 100 = 70.
        exclusiveDuration += duration;
        // guard if exclusive duration is either negative or greater than duration: insane values should never be reported
        if (exclusiveDuration < 0 || exclusiveDuration > duration) {
            exclusiveDuration = duration;
        }

        if (parent != null) {
            // The parent is still open here, so its exclusive time is reduced before it finishes.
            parent.childTracerFinished(this);
        }
    }

    public void childTracerFinished(MethodTracer child) {
        exclusiveDuration -= child.getDuration();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "MethodTracer{" + classMethodSig.replace('/', '.') + '}';
    }
}
