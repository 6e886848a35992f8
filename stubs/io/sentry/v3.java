/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a transaction tracer with its child spans. */
package io.sentry;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class v3 implements ITransaction {
    /** A finish asked for before the children were done: a is set, b is the status to finish with. */
    public static final class FinishStatus {
        public volatile boolean a;
        public volatile String b;
    }

    public final CompositePerformanceCollector q;
    public final TransactionOptions r;
    public final FinishStatus f = new FinishStatus();
    public final List<x3> c_2 = new CopyOnWriteArrayList<>();
    /** Status and time the tracer finished with; finishedAt is null while it runs. */
    public volatile String status;
    public volatile Date finishedAt;

    public v3(CompositePerformanceCollector q, TransactionOptions r) {
        this.q = q;
        this.r = r;
    }

    /** The idle wait is over: finishes with the status asked for, or ok. */
    public void p() {
        v(f.b != null ? f.b : "ok", null);
    }

    /** Finishes with the status at the given time, or now. */
    public synchronized void v(String status, Date timestamp) {
        if (finishedAt == null) {
            this.status = status;
            this.finishedAt = timestamp != null ? timestamp : new Date();
        }
    }
}
