/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): collects performance data while spans run; b(span) ends the collection for a finished span. */
package io.sentry;

public interface CompositePerformanceCollector {
    void b(x3 span);
}
