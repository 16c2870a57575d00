// Stand-in: the trace-state holder of the AndroidX tracing library (renamed) that U_2 reads.
package tracing;

public final class TraceSupport {
    public static int traceState;
}
